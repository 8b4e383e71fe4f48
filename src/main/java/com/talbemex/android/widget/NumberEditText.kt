/*
 * Replaces the paste action of a ClearEditText so that only what getNumber() returns from the
 * clipboard text gets inserted; other menu actions, and pastes that give blank results, go to the
 * default handling.
 */
package com.talbemex.android.widget

import android.content.Context
import android.text.Editable
import android.util.AttributeSet
import com.talbemex.android.baselib.ext.getClipboardText
import com.talbemex.android.baselib.widget.ClearEditText
import com.talbemex.android.ext.getNumber

class NumberEditText : ClearEditText {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    override fun onTextContextMenuItem(id: Int): Boolean {
        if (id == android.R.id.paste) { //粘贴时只插入剪贴板内容中的数字

            val clipboardText = getClipboardText(context)
            if (!clipboardText.isNullOrBlank()) {
                clipboardText.getNumber().run {
                    if (isNotBlank()) { //不允许粘贴过来的内容为空
                        //EditText默认有个Editable
                        // 对象，是该控件的内容的模型
                        (text as Editable).insert(selectionEnd, this)
                        // Moves the cursor to the end of all the text, not just past the inserted
                        // part.
                        setSelection(text.toString().length)
                        return true//数字已插入，不再交给系统处理粘贴
                    }
                }
            }
        }
        return super.onTextContextMenuItem(id)
    }
}
