package com.talbemex.android.ext

import com.talbemex.android.baselib.common.Constants
import org.junit.Assert.assertEquals
import org.junit.Test

/** The pano ids a pasted, typed or scanned text gives (checkYunPano). */
class PanoExtTest {

    private val link = Constants.URL_PANO("")

    @Test
    fun commaListsKeepElevenCharacterIdsAndPanoLinksCutToTheirId() {
        // either comma, spaces around entries, a bare id and a link
        assertEquals("c3Hq9ZuY6dK,Lp4sN8rT2wE", " ${link}c3Hq9ZuY6dK ，Lp4sN8rT2wE".checkYunPano())
        // a link's longer last part is cut to the id; a shorter one and other short entries are dropped
        assertEquals("c3Hq9ZuY6dK", "${link}c3Hq9ZuY6dK?from=qr,${link}abc,https://example.com/x,12345".checkYunPano())
        assertEquals("", "  ".checkYunPano())
    }
}
