package com.talbemex.android.wxapi

import com.umeng.socialize.weixin.view.WXCallbackActivity

/**
 * Description:
 *   微信回调入口，处理逻辑由友盟 WXCallbackActivity 提供
 */
class WXEntryActivity : WXCallbackActivity()
