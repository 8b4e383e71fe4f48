// Placeholder until the real ArticleActivity (excluded in pom.xml) comes into the build: that file then replaces this one (README).
package com.talbemex.android.ui.activity.article

import androidx.appcompat.app.AppCompatActivity

class ArticleActivity : AppCompatActivity()
