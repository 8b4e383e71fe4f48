/*
 * Customizes the JzvdStd player with its own layout, keeps the bottom progress bar hidden on every
 * visibility update, and switches the content area's background between transparent in normal mode
 * and black in fullscreen. Controls auto-dismiss only while playback is in a state other than
 * normal, error or auto-complete.
 */
package com.talbemex.android.baselib.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import cn.jzvd.JzvdStd
import com.talbemex.android.baselib.R

class VideoPlayer : JzvdStd {
    /**
     * Assigned in each constructor after super returns; setScreenNormal and setScreenFullscreen
     * read it.
     */
    private lateinit var mContentView: RelativeLayout
    constructor(context: Context) : super(context) {
        mContentView = findViewById(R.id.jz_content_layout)
    }


    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        mContentView = findViewById(R.id.jz_content_layout)
    }

    override fun getLayoutId(): Int {
        return R.layout.jz_layout_std;
    }

    override fun setAllControlsVisiblity(
        topCon: Int,
        bottomCon: Int,
        startBtn: Int,
        loadingPro: Int,
        posterImg: Int,
        bottomPro: Int,
        retryLayout: Int
    ) {
        topContainer.visibility = topCon
        bottomContainer.visibility = bottomCon
        startButton.visibility = startBtn
        loadingProgressBar.visibility = loadingPro
        posterImageView.visibility = posterImg
        // The bottomPro argument is ignored, so the thin bottom progress bar stays GONE whatever
        // the caller asks for.
        bottomProgressBar.visibility = View.GONE
        mRetryLayout.visibility = retryLayout
    }


    override fun dissmissControlView() {
        // Normal, error and auto-complete states keep their controls visible. Other states hide
        // them in a posted runnable, which runs on the UI thread after the current pass.
        if (state != STATE_NORMAL
            && state != STATE_ERROR
            && state != STATE_AUTO_COMPLETE
        ) {
            post {
                bottomContainer.visibility = View.INVISIBLE
                topContainer.visibility = View.INVISIBLE
                startButton.visibility = View.INVISIBLE
                // In tiny-screen mode the bottom progress bar's visibility is left unchanged.
                if (screen != SCREEN_TINY) {
                    bottomProgressBar.visibility = View.GONE
                }
            }
        }
    }



    override fun setScreenNormal() {
        super.setScreenNormal()
        // Both screen modes set the same full-screen icon; only the background color differs.
        fullscreenButton.setImageResource(R.mipmap.ic_video_full_screen)
        mContentView.setBackgroundColor(ContextCompat.getColor(context, R.color.transparent))
    }

    override fun setScreenFullscreen() {
        super.setScreenFullscreen()
        fullscreenButton.setImageResource(R.mipmap.ic_video_full_screen)
        mContentView.setBackgroundColor(ContextCompat.getColor(context, R.color.black))
    }

}
