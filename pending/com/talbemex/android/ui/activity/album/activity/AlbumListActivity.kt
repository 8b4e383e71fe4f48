// Placeholder until the real AlbumListActivity (excluded in pom.xml) comes into the build: that file then replaces this one (README).
package com.talbemex.android.ui.activity.album.activity

import androidx.appcompat.app.AppCompatActivity

class AlbumListActivity : AppCompatActivity()
