// Placeholder until the real ProductContentActivity (excluded in pom.xml) comes into the build: that file then replaces this one (README).
package com.talbemex.android.ui.activity.product

import androidx.appcompat.app.AppCompatActivity

class ProductContentActivity : AppCompatActivity()
