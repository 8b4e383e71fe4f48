/*
 * Wraps an HTML fragment in a complete page with a fixed viewport and inline CSS, then loads that
 * page into a com.tencent.smtt WebView. getArticleHtml and getVideoIframeHtml only build strings.
 * setUrl hands a built string to the WebView, using the load settings held in the private fields.
 * The article page scales media to the screen width. The video page centres a 16:9 frame and asks
 * the host to close the video when the page is tapped.
 */
package com.talbemex.android.util

import com.tencent.smtt.sdk.WebView

object HtmlUtil {

    private var CSS = "new_detail_style.css"

    /**
     * These fields, together with the html, are the arguments setUrl passes to
     * loadDataWithBaseURL.
     */
    private var BASEURL = ""

    private const val MIMETYPE = "text/html"

    /**
     * The built pages carry no charset meta tag, so this value is what tells the WebView how to
     * decode the string.
     */
    private var ENCODING = "utf-8"

    private var HISTORYURL = ""

    /**
     * The content is concatenated in as raw markup between the div tags, so it must already be an
     * HTML fragment; plain text containing < or & would be parsed as markup.
     */
    fun getArticleHtml(content: String): String {

        // The * rule zeroes every margin and padding, which is why ol and ul get padding-left:
        // 17px back to leave room for markers. The iframe height follows the viewport width: on a
        // 400px-wide screen it is (400 - 40) * 1.4 = 504px. Each ul li::before draws a 5px round
        // black dot 16px left of the item text, placed against the li because of its position:
        // relative.
        val cssString =
            "<!DOCTYPE html><html dir=\"ltr\" lang=\"zh\"><head><meta name=\"viewport\" content=\"width=100%; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\" /><style type=\"text/css\">\n" +
                    "\n" +
                    "    p{\n" +
                    "        line-height:25px;\n" +
                    "    }\n" +
                    "\n" +
                    "    *{\n" +
                    "        margin: 0px;\n" +
                    "        padding: 0px;\n" +
                    "        border: 0px;\n" +
                    "    }\n" +
                    "\n" +
                    "    p img{\n" +
                    "      width:100% !important;\n" +
                    "      height: auto;\n" +
                    "    }\n" +
                    "\n" +
                    "    div video{\n" +
                    "        width:100% !important;\n" +
                    "        height: auto;\n" +
                    "    }\n" +
                    "\n" +
                    "    iframe{\n" +
                    "        width:100% !important;\n" +
                    "        height:calc((100vw - 40px) * 1.4);\n" +
                    "    }\n" +
                    "\n" +
                    "    table{\n" +
                    "        table-layout: fixed;\n" +
                    "        width:100% !important;\n" +
                    "        height:auto !important;\n" +
                    "    }\n" +
                    "\n" +
                    "    ol,ul{\n" +
                    "        padding-left: 17px;\n" +
                    "    }\n" +
                    "    ol,ol li\n" +
                    "    {\n" +
                    "        list-style-type:decimal;\n" +
                    "    }\n" +
                    "    ol li\n" +
                    "    {\n" +
                    "        display: list-item;\n" +
                    "    }\n" +
                    "    ul li\n" +
                    "    {\n" +
                    "        position: relative;\n" +
                    "    }\n" +
                    "    ul li,ol li\n" +
                    "    {\n" +
                    "        line-height: 24px;\n" +
                    "    }\n" +
                    "    ul li::before\n" +
                    "    {\n" +
                    "        position: absolute;\n" +
                    "        top:9.5px;\n" +
                    "        left:-16px;\n" +
                    "        content:\"\";\n" +
                    "        width: 5px;\n" +
                    "        height: 5px;\n" +
                    "        background-color: #000;\n" +
                    "        border-radius: 50%;\n" +
                    "    }\n" +
                    "</style></head><body><div class=\"entry\">" + content + "</div></body></html>"

        return cssString

    }

    /**
     * The html and body heights of 100% give the absolutely positioned .video box the full
     * viewport, so margin: auto with all four offsets at 0 centres it.
     */
    fun getVideoIframeHtml(content: String): String {

        // padding-bottom: 56.25% with height 0 makes a 16:9 box, because percentage padding is
        // measured against the width: a 360px-wide box is 360 * 0.5625 = 202.5px tall. The script
        // calls window.videolistener.closeVideo() on any click in the body, so the WebView must
        // expose an object named videolistener with a closeVideo method, or the tap only raises a
        // script error.
        val cssString =
            "<!DOCTYPE html><html dir=\"ltr\" lang=\"zh\" style=\"height: 100%\"><head><meta name=\"viewport\" content=\"width=100%; initial-scale=1.0; maximum-scale=1.0; user-scalable=0;\" /><style type=\"text/css\">\n" +
                    "\n" +
                    "    *{\n" +
                    "        background-color:transparent;\n" +
                    "        margin: 0px;\n" +
                    "        padding: 0px;\n" +
                    "        border: 0px;\n" +
                    "    }\n" +
                    "\n" +
                    "    .video{\n" +
                    "        padding-bottom: 56.25%;\n" +
                    "        height: 0;\n" +
                    "        overflow: hidden;\n" +
                    "        position: absolute;\n" +
                    "        background-color:transparent;\n" +
                    "        top: 0;\n" +
                    "        bottom: 0;\n" +
                    "        right: 0;\n" +
                    "        left: 0;\n" +
                    "        margin: auto;\n" +
                    "    }\n" +
                    "    .video iframe,\n" +
                    "    .video object,\n" +
                    "    .video embed {\n" +
                    "        position: absolute;\n" +
                    "        top: 0;\n" +
                    "        left: 0;\n" +
                    "        width: 100%;\n" +
                    "        height: 100%;\n" +
                    "    }\n" +
                    "\n" +
                    "    iframe{\n" +
                    "        width:100% !important;\n" +
                    "        height: auto;\n" +
                    "        position: absolute;\n" +
                    "        background-color:transparent;\n" +
                    "        top: 0;\n" +
                    "        bottom: 0;\n" +
                    "        right: 0;\n" +
                    "        left: 0;\n" +
                    "        margin: auto;\n" +
                    "    }\n" +
                    "\n" +
                    "</style></head><body style=\"height: 100%\"><div class=\"video\">" + content + "</div><script type=\"text/javascript\">document.body.addEventListener(\"click\", function mes() {window.videolistener.closeVideo();})</script></body></html>"

        return cssString

    }

    fun setUrl(webView: WebView, html: String) {
        // Any exception thrown by the load is only printed, so the caller gets no signal that the
        // page failed to load.
        try {
            webView.loadDataWithBaseURL(BASEURL, html, MIMETYPE, ENCODING, HISTORYURL)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }

    }
}
