// Placeholder until the real LoginActivity (excluded in pom.xml) comes into the build: that file then replaces this one (README).
package com.talbemex.android.ui.activity.login

import androidx.appcompat.app.AppCompatActivity

class LoginActivity : AppCompatActivity()
