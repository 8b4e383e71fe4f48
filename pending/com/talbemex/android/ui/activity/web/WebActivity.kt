// Placeholder until the real WebActivity (excluded in pom.xml) comes into the build: that file then replaces this one (README).
package com.talbemex.android.ui.activity.web

import androidx.appcompat.app.AppCompatActivity

class WebActivity : AppCompatActivity()
