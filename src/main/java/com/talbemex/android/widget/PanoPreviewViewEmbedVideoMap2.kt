/*
 * Supplies a new empty String-to-Boolean hash map on every invocation.
 */
package com.talbemex.android.widget

object PanoPreviewViewEmbedVideoMap2 : () -> HashMap<String,Boolean> {
    override fun invoke(): HashMap<String, Boolean> {
        return hashMapOf()
    }
}
