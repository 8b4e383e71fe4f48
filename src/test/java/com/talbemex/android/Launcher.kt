package com.talbemex.android

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.talbemex.android.baselib.base.AppManager
import com.qmuiteam.qmui.widget.tab.QMUIBasicTabSegment
import com.talbemex.android.baselib.R
import com.talbemex.android.bean.AdvertisementBean
import com.youth.banner.Banner
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.io.FileOutputStream
import java.time.Duration

/**
 * The start command (README): starts the stand-in server, launches the app's launcher activity with the
 * MAIN/LAUNCHER intent as Android would, accepts the privacy dialog if it shows, follows the activities the app
 * starts, prints the texts the screen shows and writes target/screen.png.
 * Surefire's default includes don't match this name, so `mvn test` leaves it out:
 * `mvn -o -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false`.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Launcher {

    @Test
    fun launch() {
        println("[launcher] stand-in server at ${TestServer.server.baseUrl}")
        val context = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.packageName)
        val info = context.packageManager.queryIntentActivities(launch, 0).single().activityInfo
        launch.setClassName(info.packageName, info.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        var activity: Activity = start(launch)
        // Follows each activity the app starts until it rests on one.
        while (true) {
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing && activity.javaClass.simpleName == "LogoActivity") {
                println("[launcher] ${activity.javaClass.simpleName} shows a dialog; accepting it")
                print(dialog.window!!.decorView)
                idle(1)
                dialog.findViewById<View>(R.id.confirm_text).performClick()
            }
            idle(2)
            val next = shadowOf(activity).nextStartedActivity ?: break
            activity = start(next)
        }
        idle(3)
        println("== ${activity.javaClass.simpleName} (app: ${context.javaClass.simpleName}) ==")
        print(activity.window.decorView)
        val dialog = ShadowDialog.getLatestDialog()
        if (dialog != null && dialog.isShowing) {
            println("== dialog ==")
            print(dialog.window!!.decorView)
        }
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File(System.getProperty("launcher.png", "target/screen.png"))
        FileOutputStream(png).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("[launcher] ${bitmap.width}x${bitmap.height} screen written to $png; activities: " +
                AppManager.getInstance().activityStack.joinToString { it.javaClass.simpleName })
    }

    private val controllers = ArrayList<ActivityController<out Activity>>()

    private fun start(intent: Intent): Activity {
        // An activity that finished itself is destroyed, as Android would once the next one shows.
        controllers.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy() }
        val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
        println("[launcher] start ${cls.simpleName} ${intent.extras?.keySet() ?: ""}")
        return Robolectric.buildActivity(cls, intent).also { controllers.add(it) }.setup().visible().get()
    }

    /** Lets time pass on the main looper while the stand-in's answers come back. */
    private fun idle(seconds: Long) {
        repeat((seconds * 10).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
    }

    /** Prints the texts of the views on screen; tabs draw their own titles and the banner shows images, so those are read from their data. */
    private fun print(view: View) {
        if (!view.isShown || !view.getGlobalVisibleRect(Rect())) return
        when {
            view is TextView && view.text.isNotBlank() -> println("  ${view.javaClass.simpleName}: ${view.text}")
            view is Banner<*, *> -> println("  banner: " + (0 until view.realCount).joinToString(" | ") {
                (view.adapter.getData(it) as? AdvertisementBean)?.title.toString()
            })
            view is QMUIBasicTabSegment -> println("  tabs: " + (0 until view.tabCount).joinToString(" | ") {
                view.getTab(it).text.toString() + if (it == view.selectedIndex) " (selected)" else ""
            })
        }
        if (view is ViewGroup) for (i in 0 until view.childCount) print(view.getChildAt(i))
    }
}
