package com.talbemex.android

import com.talbemex.stubserver.StubServer

/**
 * 测试用替身服务器：首次访问时启动(每个JVM/沙箱一次)，并把系统属性"talbemex.server"指向它。
 * 须在任何代码读取Constants之前访问(例如在@Before里调用TestServer.server)。
 */
object TestServer {

    @JvmStatic
    val server: StubServer = StubServer.start(0).also { System.setProperty("talbemex.server", it.baseUrl) }
}
