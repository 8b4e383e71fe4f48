/*
 * Runnable that, when run, calls showContentView(false) on the fragment held by its provider.
 */
package com.talbemex.android.ui.fragment.room

class ContentRunnable(val provider : ContentRunnableProvider) : Runnable {

                            override fun run() {
                                provider.fragment.showContentView(false)
                            }
                    }
