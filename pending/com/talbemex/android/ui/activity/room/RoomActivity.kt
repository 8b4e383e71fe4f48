// Placeholder until the real RoomActivity (excluded in pom.xml) comes into the build: that file then replaces this one (README).
package com.talbemex.android.ui.activity.room

import androidx.appcompat.app.AppCompatActivity

class RoomActivity : AppCompatActivity()
