/*
 * Holds the nested result of a login: the outer level has a success code and message, Data adds a
 * captcha flag, token and new-user marker, and Member nests a Property profile that in turn nests
 * Config and Cover. Every field has a default, so each level can be built with no arguments and no
 * nested object starts out null.
 */
package com.talbemex.android.bean

class LoginResultBean {
    var success: Int = 0
    val message: String = ""
    val data: Data = Data()

    class Data {
        var needCaptcha: Int = 0
        val token: String = ""
        var member: Member = Member()
        // Defaults to -1 rather than 0, so an unset value differs from a 0 flag.
        var isNew: Int = -1

        class Member {
            var cert: Int = 0
            var expired: Int = 0
            var popularity: Int = 0
                /**
                 * The private setters on popularity, productCount, type and status let code
                 * outside Member read these values but not assign them.
                 */
                private set
            /**
             * Typed as Any, so callers must check its runtime type before use.
             */
            val expireDate: Any = Any()
            var productCount: Int = 0
                private set
            var type: Int = 0
                private set
            var status: Int = 0
                private set
            var property: Property = Property()

            class Property {
                var createDate: Long = 0
                var id: Int = 0
                    private set
                val qq: String = ""
                val wechat: String = ""
                var mobile: String = ""
                val remark: String = ""
                val avatar: String = ""
                var cityId: String = ""
                var jobId: String = ""
                val uid: String = ""
                var cityName: String = ""
                var jobName: String = ""
                val modHashId: String = ""
                var wxUnionid: String = ""
                val contact: String = ""
                val nickname: String = ""
                val config: Config = Config()
                var email: String = ""
                var sex: String = ""
                var birthday: String = ""

                class Config {
                    val cover: Cover = Cover()

                    class Cover {
                        var type: Int = 0
                        var pid: String = ""
                        var enabled: String = ""
                    }
                }
            }
        }
    }
}
