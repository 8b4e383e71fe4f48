// Placeholder until the real NickNameActivity (excluded in pom.xml) comes into the build: that file then replaces this one (README).
package com.talbemex.android.ui.activity.set

import androidx.appcompat.app.AppCompatActivity

class NickNameActivity : AppCompatActivity()
