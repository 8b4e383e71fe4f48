package com.talbemex.android.ui.activity.album

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.ListView
import androidx.test.core.app.ApplicationProvider
import android.widget.TextView
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.orhanobut.hawk.Hawk
import com.talbemex.android.App
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.UiDriver
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.widget.EditView
import com.talbemex.android.bean.AssetBean
import com.talbemex.android.bean.ProductBean
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.bean.UserBean
import com.talbemex.android.ui.activity.album.activity.AlbumListActivity
import com.talbemex.android.ui.activity.album.view.SelectRoomDialog
import com.talbemex.android.ui.activity.product.ProductContentActivity
import com.talbemex.android.util.HawkUtil
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowDialog
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.lang.reflect.Type
import java.time.Duration
import javax.imageio.ImageIO

/**
 * 图册测试的公共操作：登录的用户、替身服务器上的房间/图册/照片(像运营或别的设备那样直接调接口准备)、点击、等待与弹框
 */
object AlbumFixture {

    private val http = OkHttpClient()
    private val gson = Gson()
    lateinit var token: String

    /** 清掉上一个测试留下的全局状态，登录一个新用户 */
    fun logIn() {
        TestServer.server
        Hawk.deleteAll()
        AppManager.getInstance().activityStack.clear()
        App.mPhotoController.reset()
        Constants.IS_CREAT_ROOM = false
        Constants.IS_CREAT_ALBUM = false
        val mobile = "137" + (10_000_000..99_999_999).random()
        token = TestServer.server.addUser(mobile, "secret1", "小王")
        Hawk.put(HawkUtil.KEY_LOCAL_USER, UserBean(0, "小王", mobile, 0, 1, null, token))
        // 不弹"添加示例全景"的提示
        Hawk.put("key_product_content_first_open", true)
    }

    private fun <T> call(method: String, path: String, body: RequestBody?, type: Type): T {
        val request = Request.Builder().url(Constants.URL_TALBEMEX_BASE + path).header("Authorization", token)
            .method(method, body).build()
        http.newCall(request).execute().use {
            val json = gson.fromJson(it.body!!.string(), JsonObject::class.java)
            check(json["success"].asInt == 1) { "$method $path: $json" }
            return gson.fromJson(json["data"], type)
        }
    }

    private val empty = ByteArray(0).toRequestBody()

    fun room(name: String): RoomBean = call("POST", "rooms?name=$name&presenter=小王", empty, RoomBean::class.java)

    fun album(roomId: Int, name: String): ProductBean =
        call("POST", "products?name=$name&type=1&dataHash=&roomId=$roomId", empty, ProductBean::class.java)

    fun assets(albumId: Int): List<AssetBean> =
        call("GET", "assets?productId=$albumId", null, object : TypeToken<List<AssetBean>>() {}.type)

    fun products(roomId: Int): List<ProductBean> =
        call("GET", "products?roomId=$roomId", null, object : TypeToken<List<ProductBean>>() {}.type)

    /** 一张已上传到七牛(替身)并加进图册的照片 */
    fun photo(albumId: Int, name: String): AssetBean {
        val key = "0/$albumId-$name"
        val tokens: List<JsonObject> = call("GET", "assets/uptoken?keys=$key", null, object : TypeToken<List<JsonObject>>() {}.type)
        val form = MultipartBody.Builder().setType(MultipartBody.FORM)
            .addFormDataPart("token", tokens[0]["token"].asString)
            .addFormDataPart("key", key)
            .addFormDataPart("file", name, PHOTO.toRequestBody("image/png".toMediaType()))
            .build()
        http.newCall(Request.Builder().url(Constants.URL_TALBEMEX_BASE + "upload").post(form).build()).execute().use {
            check(it.isSuccessful) { it.body!!.string() }
        }
        return call("POST", "assets?productId=$albumId&name=$name&url=$key&width=40&height=30&size=${PHOTO.size}", empty, AssetBean::class.java)
    }

    /** 照片的颜色：40x30的纯色PNG */
    const val PHOTO_COLOR = 0xFF3366CC.toInt()

    private val PHOTO = ByteArrayOutputStream().also { out ->
        val image = BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)
        for (x in 0 until 40) for (y in 0 until 30) image.setRGB(x, y, PHOTO_COLOR)
        ImageIO.write(image, "png", out)
    }.toByteArray()

    /** 这个ImageView显示的图正中是照片的颜色 */
    fun showsPhoto(view: ImageView): Boolean {
        val bitmap = (view.drawable as? BitmapDrawable)?.bitmap ?: return false
        return bitmap.getPixel(bitmap.width / 2, bitmap.height / 2) == PHOTO_COLOR
    }

    fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** 替身服务器的回调经主线程到达：空转主线程直到条件成立(最多15秒) */
    fun waitUntil(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            idle()
            Thread.sleep(5)
        }
    }

    /** QMUI的onClick会丢弃200ms内的连续点击，所以先让时间前进 */
    fun tap(view: View) = UiDriver.tap(view)

    /** 最近弹出的BaseDialog的标题 */
    fun dialogTitle(): String? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
        ?.findViewById<TextView>(R.id.title_text)?.text?.toString()

    /** 点最近弹出的BaseDialog的确认键 */
    fun confirmDialog() = tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_text))

    fun cancelDialog() = tap(ShadowDialog.getLatestDialog().findViewById(R.id.cancel_text))

    /**
     * 像ProductContentActivity点开一个图册那样：它在页面栈里(房间room)，图册页在它上面，等照片加载完
     */
    fun openAlbum(screens: Screens, room: RoomBean, album: ProductBean): AlbumListActivity {
        val context = ApplicationProvider.getApplicationContext<Context>()
        screens.open(ProductContentActivity::class.java, Intent(context, ProductContentActivity::class.java).putExtra("key_room_info", room))
        Constants.IS_CREAT_ALBUM = false
        Hawk.put("key_room_id", room.id)
        Hawk.put("key_album_id", album.id)
        val product = products(room.id).first { it.id == album.id }
        val list = screens.open(
            AlbumListActivity::class.java,
            Intent(context, AlbumListActivity::class.java).putExtra("productBean", product).putExtra("type", 0)
        )
        waitUntil("the photos") { list.datas.size == product.assets.size }
        return list
    }

    /** 房间选择框(SelectRoomDialog)里点名为name的房间 */
    fun pickRoom(name: String) {
        val dialog = ShadowDialog.getLatestDialog() as SelectRoomDialog
        val rooms = dialog.findViewById<ListView>(R.id.lv_selectLocalAlbum)
        waitUntil("the rooms") { rooms.adapter != null }
        shadowOf(rooms).performItemClick(dialog.mBeans.indexOfFirst { it.name == name })
        idle()
    }

    /** 下一个启动的页面的Intent */
    fun Activity.next(): Intent = shadowOf(this).nextStartedActivity!!

    /** 软键盘弹出或收起：屏幕上可见的区域让出(或收回)下半部分，然后重新布局 */
    fun keyboard(activity: Activity, shown: Boolean) {
        val root = activity.window.decorView
        val display = shadowOf(ShadowDisplay.getDefaultDisplay())
        if (shown) keyboardFrom = root.height
        display.setHeight(if (shown) keyboardFrom / 2 else keyboardFrom)
        root.requestLayout()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    private var keyboardFrom = 0

    /** 在输入框里打字 */
    fun type(edit: EditView, text: String) = edit.findViewById<EditText>(R.id.edit_text).setText(text)
}

/** 测试里打开的页面：按Intent建起来；结束了的页面要走完销毁(Robolectric不会自己做)，AppManager的页面栈才对 */
class Screens {
    private val controllers = mutableListOf<ActivityController<out Activity>>()

    fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        val controller = Robolectric.buildActivity(cls, intent).setup()
        controllers += controller
        AlbumFixture.idle()
        return controller.get()
    }

    /** 打开from刚启动的页面 */
    inline fun <reified T : Activity> follow(from: Activity): T {
        val intent = shadowOf(from).nextStartedActivity
        check(intent?.component?.className == T::class.java.name) { "started ${intent?.component}" }
        return open(T::class.java, intent)
    }

    /** done已结束：销毁它，把它的结果交给打开它的requester(像系统那样) */
    fun returnTo(requester: Activity, done: Activity) {
        check(done.isFinishing) { "${done.javaClass.simpleName} is still open" }
        settle()
        shadowOf(requester).receiveResult(done.intent, shadowOf(done).resultCode, shadowOf(done).resultIntent)
        AlbumFixture.idle()
    }

    fun settle() {
        controllers.filter { it.get().isFinishing && !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        AlbumFixture.idle()
    }
}
