/*
 * Builds the sharing UI for live rooms, articles and web pages. Each public entry point works out
 * a title, a description or a clipboard text and passes it to a private sheet or dialog builder.
 * Each builder offers three choices keyed by integer tags: WeChat friend or WeChat moments through
 * Umeng ShareAction with the supplied UMWeb, or copying text to the clipboard followed by a
 * confirmation dialog. The editable sheet lets the user change the title and description, writes
 * them back into an optional RoomBean and the UMWeb, then notifies the sheet's share-click
 * listener. initRoomShareUmWeb builds the UMWeb these functions share, and showShareQrCode shows a
 * QR code for the room URL that can be saved to the gallery.
 */
package com.talbemex.android.ext

import android.app.Activity
import android.graphics.Bitmap
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.king.zxing.util.CodeUtils
import com.talbemex.android.R
import com.talbemex.android.baselib.common.Constants
import com.talbemex.android.baselib.ext.setClipboardText
import com.talbemex.android.baselib.ext.showNoActionCustomDialog
import com.talbemex.android.baselib.ext.showOneActionCustomDialogToDismiss
import com.talbemex.android.baselib.ext.showOneActionDialog
import com.talbemex.android.baselib.widget.GridBottomSheet
import com.talbemex.android.bean.RoomBean
import com.talbemex.android.widget.share.ShareGridBottomSheet
import com.qmuiteam.qmui.kotlin.onClick
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundLinearLayout
import com.umeng.socialize.ShareAction
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

/** 微信好友. */
const val TAG_SHARE_WX_FRIEND = 1

/** 微信朋友圈. */
const val TAG_SHARE_WX_CIRCLE = 2

/** 复制链接. */
const val TAG_SHARE_COPY_LINK = 3

/** 分享直播间. */
fun Activity.shareRoom(umWeb: UMWeb, presenter: String, name: String, liveId: Int,
                         sharedTitle: String?, sharedDescription: String?) {

    // If the sharedTitle is empty, the default text is assigned
    val title = if (sharedTitle.isNullOrBlank()) {
        // A null or blank title falls back to the share_room_message string formatted with the
        // presenter's name.
        getString(R.string.share_room_message, presenter)
    } else {
        sharedTitle
    }

    // If the sharedDescription is empty, the default text is assigned
    val description = if (sharedDescription.isNullOrBlank()) {
        // The default is two lines: the room name, then the room_number string holding liveId as
        // text passed through getSpaceText.
        name + "\n" + getString(R.string.room_number, liveId.toString().getSpaceText())
    } else {
        sharedDescription
    }

    // The clipboard text is three lines: title, description and the room URL built from liveId.
    val copyText = (title + "\n" + description + "\n" + Constants.URL_ROOM(liveId))
    val copySuccessPrompt = getString(R.string.copy_room_link_success)

    // The UMWeb is passed on untouched, so the title and description resolved here reach only the
    // copied text and not the WeChat share.
    showShareBottomSheet(umWeb, copyText, copySuccessPrompt)
}


/** 分享帖子. */
fun Activity.shareArticle(umWeb: UMWeb, title: String, url: String) {

    // For example, title "Hello" gives "Hello-" plus the app name, then a newline and the url.
    val copyText = "$title-${getString(R.string.app_name)}" + "\n" + url
    val copySuccessPrompt = getString(R.string.article_copy_success_prompt)

    showShareBottomSheet(umWeb, copyText, copySuccessPrompt)
}

/** 分享网页. */
fun Activity.shareWeb(umWeb: UMWeb, title: String, url: String) {

    // No prompt is passed, so the copy dialog uses the default copy-success title.
    showShareBottomSheet(umWeb, "$title\n$url")
}


/** 显示分享的底部弹出窗口. */
private fun Activity.showShareBottomSheet(umWeb: UMWeb, copyText: String,
                                          copySuccessPrompt: String = getString(R.string.text_copy_link_success_title)) {
    // Each item's tag is one of the TAG_SHARE_* constants, which the click listener reads back
    // from itemView.tag to pick the action.
    GridBottomSheet(this)
        .addItem(R.mipmap.ic_wx_friend, getString(R.string.text_wx_friend), TAG_SHARE_WX_FRIEND)
        .addItem(R.mipmap.ic_wx_circle, getString(R.string.text_wx_circle), TAG_SHARE_WX_CIRCLE)
        .addItem(R.mipmap.ic_copy_link, getString(R.string.text_copy_link), TAG_SHARE_COPY_LINK)
        .setOnItemClickListener(object : GridBottomSheet.OnItemClickListener {
            override fun onClick(dialog: GridBottomSheet, itemView: View) {
                // The tag is cast straight to Int, so every item must carry an Int tag. A tag that
                // matches no branch does nothing except dismiss the sheet.
                when (itemView.tag as Int) {
                    TAG_SHARE_WX_FRIEND -> {
                        // The share sends whatever title, description and thumbnail the caller
                        // already set on umWeb, for example through initRoomShareUmWeb.
                        ShareAction(this@showShareBottomSheet).setPlatform(SHARE_MEDIA.WEIXIN)
                            .withMedia(umWeb)
                            .share()
                    }
                    TAG_SHARE_WX_CIRCLE -> {
                        ShareAction(this@showShareBottomSheet).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                            .withMedia(umWeb)
                            .share()
                    }
                    TAG_SHARE_COPY_LINK -> {
                        // The text is copied first, and only then is the confirmation dialog
                        // shown.
                        setClipboardText(copyText)
                        showOneActionDialog(copySuccessPrompt
                            , getString(R.string.text_copy_link_success_message))
                    }
                }
                // Runs after every branch, including an unmatched tag, so the sheet always closes
                // after a tap.
                dialog.dismiss()

            }
        })
        .show()
}

/** 显示分享的底部弹出窗口. */
private fun Activity.showShareEditBottomSheet(umWeb: UMWeb, copyText: String,
                                          copySuccessPrompt: String = getString(R.string.text_copy_link_success_title),
                                          presenter: String, name: String, liveId: Int,
                                              item: RoomBean? = null) : ShareGridBottomSheet{

    // With no room, isNullOrBlank is true, so the default title is always used. With a room, its
    // own title is kept when it is not blank.
    val title = if (item?.sharedTitle.isNullOrBlank()) {
        getString(R.string.share_room_message, presenter)
    } else {
        item?.sharedTitle
    }

    val description = if (item?.sharedDescription.isNullOrBlank()) {
        name + "\n" + getString(R.string.room_number, liveId.toString().getSpaceText())
    } else {
        item?.sharedDescription
    }

    // Both branches produce a non-null value, so the !! holds. A room therefore starts with
    // non-blank fields before the sheet opens.
    item?.sharedTitle = title!!
    item?.sharedDescription = description!!

    // The sheet opens pre-filled with the resolved title and description. The user's edits are
    // read back later through dialog.title and dialog.content.
    return ShareGridBottomSheet(this)
            .addItem(R.mipmap.ic_wx_friend, getString(R.string.text_wx_friend), TAG_SHARE_WX_FRIEND)
            .addItem(R.mipmap.ic_wx_circle, getString(R.string.text_wx_circle), TAG_SHARE_WX_CIRCLE)
            .addItem(R.mipmap.ic_copy_link, getString(R.string.text_copy_link), TAG_SHARE_COPY_LINK)
            .setTitle(title).setContent(description)
            .setOnItemClickListener(object : ShareGridBottomSheet.OnItemClickListener {
                override fun onClick(dialog: ShareGridBottomSheet, itemView: View) {
                    // With a room these are its fields as set below; without one, the sheet's
                    // edits or else the defaults the sheet opened with.
                    fun sharedTitle() = item?.sharedTitle ?: dialog.title.takeUnless { it.isNullOrBlank() } ?: title
                    fun sharedDescription() = item?.sharedDescription ?: dialog.content.takeUnless { it.isNullOrBlank() } ?: description

                    // All three branches first copy the sheet's text into the room, then put back
                    // defaults for any blank field.
                    when (itemView.tag as Int) {
                        TAG_SHARE_WX_FRIEND -> {
                            // For example, if the user clears the title, the room first gets a
                            // blank title, and the check below replaces it with share_room_message
                            // for the presenter.
                            item?.sharedTitle = dialog.title
                            item?.sharedDescription = dialog.content
                            if (item?.sharedTitle.isNullOrBlank()) {
                                item?.sharedTitle = getString(R.string.share_room_message, presenter)
                            }
                            if (item?.sharedDescription.isNullOrBlank()) {
                                item?.sharedDescription = name + "\n" + getString(R.string.room_number, liveId.toString().getSpaceText())
                            }
                            // This changes the shared UMWeb before sharing, so any later share
                            // using the same object carries these texts too.
                            umWeb.setTitle(sharedTitle())

                            umWeb.setDescription(sharedDescription())

                            ShareAction(this@showShareEditBottomSheet).setPlatform(SHARE_MEDIA.WEIXIN)
                                .withMedia(umWeb)
                                .share()
                            //通知分享点击的回调接口
                            item?.let { onShareClick(dialog, it) }
                        }
                        TAG_SHARE_WX_CIRCLE -> {
                            // Same order as the friend branch: take the edits, restore blank
                            // fields to defaults, update umWeb, then share to moments.
                            item?.sharedTitle = dialog.title
                            item?.sharedDescription = dialog.content
                            if (item?.sharedTitle.isNullOrBlank()) {
                                item?.sharedTitle = getString(R.string.share_room_message, presenter)
                            }
                            if (item?.sharedDescription.isNullOrBlank()) {
                                item?.sharedDescription = name + "\n" + getString(R.string.room_number, liveId.toString().getSpaceText())
                            }
                            umWeb.setTitle(sharedTitle())

                            umWeb.setDescription(sharedDescription())

                            ShareAction(this@showShareEditBottomSheet).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                                .withMedia(umWeb)
                                .share()
                            //通知分享点击的回调接口
                            item?.let { onShareClick(dialog, it) }
                        }
                        TAG_SHARE_COPY_LINK -> {
                            item?.sharedTitle = dialog.title
                            item?.sharedDescription = dialog.content
                            if (item?.sharedTitle.isNullOrBlank()) {
                                item?.sharedTitle = getString(R.string.share_room_message, presenter)
                            }
                            if (item?.sharedDescription.isNullOrBlank()) {
                                item?.sharedDescription = name + "\n" + getString(R.string.room_number, liveId.toString().getSpaceText())
                            }

                            // The copied text is title, a blank line, description, then the room
                            // URL. Both texts come from the helpers, which by now return the
                            // room's non-blank fields, or the sheet's text or the defaults when
                            // there is no room.
                            val copyText = "${sharedTitle()}\n\n${sharedDescription()}\n${Constants.URL_ROOM(liveId)}"

                            setClipboardText(copyText)
                            showOneActionDialog(copySuccessPrompt
                                    , getString(R.string.text_copy_link_success_message))

                            item?.sharedTitle = dialog.title
                            item?.sharedDescription = dialog.content

                            umWeb.setTitle(item?.sharedTitle)

                            umWeb.setDescription(item?.sharedDescription)

                            //通知分享点击的回调接口
                            item?.let { onShareClick(dialog, it) }
                        }
                    }

                    // Dismisses after any branch, once the room and UMWeb updates and the listener
                    // call are done.
                    dialog.dismiss()
                }
            })
            .apply {
                // The sheet is shown before it is returned, so a caller can still attach
                // mOnShareClickListener, which onShareClick reads only at tap time.
                show()
            }
}

/**
 * 分享点击事件
 */
fun onShareClick(dialog: ShareGridBottomSheet, roomBean: RoomBean) {
    // The listener is looked up when a share is tapped. If it is null, nothing happens. It is
    // passed the sheet's own itemView.
    val shareClickListener = dialog.mOnShareClickListener
    if (shareClickListener != null) {
        shareClickListener.onClick(dialog, dialog.itemView)
    }
}

/** 显示分享直播间的底部弹出窗口. */
fun Activity.shareRoomDialog(umWeb: UMWeb, presenter: String, name: String,
                        liveId: Int, roomBean: RoomBean? = null) : ShareGridBottomSheet{

    // The string resource is formatted with the presenter, the spaced liveId, the room name and
    // the room URL, in that order.
    val copyText = getString(R.string.share_room_copy_link, presenter
            , liveId.toString().getSpaceText(), name, Constants.URL_ROOM(liveId))

    val copySuccessPrompt = getString(R.string.copy_room_link_success)

    // Returns the sheet, already shown, so the caller can register a share-click listener on it.
    return showShareEditBottomSheet(umWeb, copyText, copySuccessPrompt,
        presenter, name, liveId, roomBean)
}

/** 显示分享直播间的弹出窗口. */
fun Activity.shareFindRoomDialog(umWeb: UMWeb, presenter: String,
                             name: String, liveId: Int, roomBean: RoomBean? = null) {

    val copyText = getString(R.string.share_room_copy_link, presenter
        , liveId.toString().getSpaceText(), name, Constants.URL_ROOM(liveId))

    val copySuccessPrompt = getString(R.string.copy_room_link_success)

    // The default copy-success title is replaced by the room-specific prompt.
    showShareRoomDialog(umWeb, copyText, copySuccessPrompt)
}



/** 显示分享直播间的弹出窗口. */
private fun Activity.showShareRoomDialog(umWeb: UMWeb, copyText: String,
                                          copySuccessPrompt: String = getString(R.string.text_copy_link_success_title)) {

    // Inflated with no parent, and then used as the body of the dialog.
    val customView = View.inflate(this, R.layout.dialog_find_share, null)

    // The dialog has empty title and message. It is kept so each button can close it after acting.
    val baseDialog = showNoActionCustomDialog("", "", customView)

    // wx friend
    customView.findViewById<QMUIRoundLinearLayout>(R.id.ll_wx_friend).onClick {
        ShareAction(this@showShareRoomDialog).setPlatform(SHARE_MEDIA.WEIXIN)
                .withMedia(umWeb)
                .share()
        // Closes the dialog as soon as the share is started.
        baseDialog.dismiss()
    }

    // wx circle
    customView.findViewById<QMUIRoundLinearLayout>(R.id.ll_wx_circle).onClick {
        ShareAction(this@showShareRoomDialog).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .withMedia(umWeb)
                .share()
        baseDialog.dismiss()
    }

    // copy link
    customView.findViewById<QMUIRoundLinearLayout>(R.id.ll_copy_link).onClick {
        // Copies the text and shows the confirmation, then closes the share dialog.
        setClipboardText(copyText)
        showOneActionDialog(copySuccessPrompt
                , getString(R.string.text_copy_link_success_message))
        baseDialog.dismiss()
    }
}

/** 显示直播间二维码, 可保存到相册. */
fun Activity.showShareQrCode(liveId: Int, sharedTitle: String, presenter: String) {
    val view = View.inflate(this, R.layout.dialog_qr, null)
    // The code encodes the room URL, and its size is 275dp converted to pixels, so it has the same
    // physical size on screens of any density.
    val mBitmap = CodeUtils.createQRCode(Constants.URL_ROOM(liveId), QMUIDisplayHelper.dp2px(this, 275))
    view.findViewById<ImageView>(R.id.iv_qr).setImageBitmap(mBitmap)
    // A blank title falls back to the presenter's default share message, the same fallback as the
    // share functions.
    view.findViewById<TextView>(R.id.tv_title).text = if (sharedTitle.isBlank()) {
        getString(R.string.share_room_message, presenter)
    } else {
        sharedTitle
    }
    showOneActionCustomDialogToDismiss(""
            , ""
            , view
            , "保存到相册")
    {
        // insertImage returns null when saving fails. The toast is shown only on success, and a
        // failure shows nothing.
        if (MediaStore.Images.Media.insertImage(contentResolver,mBitmap, "", "") != null) {
            Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
        }
    }
}



/** 初始化直播间分享. */
fun Activity.initRoomShareUmWeb(url: String, nickname: String, name: String,
                                thumbUrl: String?, liveId: Int,
                                sharedTitle: String?, sharedDescription: String?) : UMWeb {

    // The fallbacks match shareRoom, but the default title here is formatted with nickname.
    val title = if (sharedTitle.isNullOrBlank()) {
        getString(R.string.share_room_message, nickname)
    } else {
        sharedTitle
    }

    val description = if (sharedDescription.isNullOrBlank()) {
        // For example, name "Music" and liveId 123456 give "Music", a newline, then room_number
        // with "123456" passed through getSpaceText.
        name + "\n" + getString(R.string.room_number, liveId.toString().getSpaceText())
    } else {
        sharedDescription
    }

    // The UMWeb built here is the one later passed to the share functions and changed by the
    // editable sheet.
    return UMWeb(url).apply {
        setTitle(title)
        // A null or blank thumbUrl uses the app logo resource instead of the remote image. Either
        // way the thumbnail is compressed as PNG.
        setThumb((if (thumbUrl.isNullOrBlank()) UMImage(this@initRoomShareUmWeb, R.mipmap.logo) else UMImage(this@initRoomShareUmWeb, thumbUrl)).apply {
            compressFormat = Bitmap.CompressFormat.PNG
        })
        setDescription(description)
    }
}
