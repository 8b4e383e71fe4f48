package com.talbemex.android.ui.fragment.mine

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ImageView
import androidx.test.core.app.ApplicationProvider
import com.orhanobut.hawk.Hawk
import com.talbemex.android.R
import com.talbemex.android.TestServer
import com.talbemex.android.baselib.base.AppManager
import com.talbemex.android.ui.activity.main.MainActivity
import com.talbemex.android.ui.fragment.mine.MineTestKit.logIn
import com.talbemex.android.ui.fragment.mine.MineTestKit.openMine
import com.talbemex.android.ui.fragment.mine.MineTestKit.serverUser
import com.talbemex.android.ui.fragment.mine.MineTestKit.tap
import com.talbemex.android.ui.fragment.mine.MineTestKit.waitUntil
import com.talbemex.android.util.UserUtil
import com.yalantis.ucrop.UCrop
import com.yalantis.ucrop.UCropActivity
import com.yalantis.ucrop.view.UCropView
import okhttp3.OkHttpClient
import okhttp3.Request
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AvatarTest {

    private val controllers = ArrayList<ActivityController<MainActivity>>()
    private val crops = ArrayList<ActivityController<UCropActivity>>()

    @Before
    fun setUp() {
        TestServer.server
        Hawk.deleteAll()
        AppManager.getInstance().activityStack.clear()
    }

    @After
    fun tearDown() {
        crops.forEach { it.pause().stop().destroy() }
        controllers.forEach { it.pause().stop().destroy() }
    }

    /** 相册里的一张照片(600×400) */
    private fun photo(): Uri {
        val bitmap = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).drawColor(Color.rgb(47, 111, 214))
        val file = File(ApplicationProvider.getApplicationContext<Application>().filesDir, "photo.jpg")
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
        return Uri.fromFile(file)
    }

    @Test
    fun aPickedPhotoIsCroppedUploadedAndShownAsTheAvatar() {
        val user = logIn()
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        val mine = openMine(controllers)
        val main = mine.requireActivity()

        tap(mine.requireView().findViewById(R.id.avatar_layout))
        val pick = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_PICK, pick.action)
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.data)
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, Intent().setData(photo()))

        // 裁剪页：1:1，点右上角的裁剪
        val cropRequest = shadowOf(main).nextStartedActivity
        val controller = Robolectric.buildActivity(UCropActivity::class.java, cropRequest).also { crops.add(it) }.setup().visible()
        val crop = controller.get()
        val image = crop.findViewById<UCropView>(com.yalantis.ucrop.R.id.ucrop).cropImageView
        waitUntil("the photo loaded") { image.drawable != null }
        shadowOf(crop).clickMenuItem(com.yalantis.ucrop.R.id.menu_crop)
        waitUntil("the crop saved") { crop.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(crop).resultCode)
        val output = UCrop.getOutput(shadowOf(crop).resultIntent)!!
        val cropped = BitmapFactory.decodeFile(output.path)
        assertEquals(cropped.width, cropped.height)
        assertTrue(cropped.width <= 300)

        // 裁剪结果交回“我的”页：上传到七牛(替身)，再存为服务器上的头像
        shadowOf(main).receiveResult(cropRequest, Activity.RESULT_OK, shadowOf(crop).resultIntent)
        waitUntil("the avatar saved") { UserUtil.getAvatar().isNotBlank() }
        val key = UserUtil.getAvatar()
        assertTrue(key, key.matches(Regex("avatar/[0-9a-f]{32}\\.jpg")))
        assertEquals(key, serverUser(user.mobile).getString("avatar"))
        val uploaded = OkHttpClient().newCall(Request.Builder().url(TestServer.server.baseUrl + "media/" + key).build()).execute()
        assertArrayEquals(File(output.path!!).readBytes(), uploaded.use { it.body!!.bytes() })
        // 头像图显示出来，昵称字样不再盖在上面
        assertEquals(View.GONE, mine.requireView().findViewById<View>(R.id.avatar_text).visibility)
        assertTrue(glideModel(mine.requireView().findViewById(R.id.avatar_img)).contains(key))
    }

    /** Glide给这个ImageView加载的地址 */
    private fun glideModel(view: ImageView): String {
        val request = view.getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag)!!
        return request.javaClass.getDeclaredField("model").apply { isAccessible = true }.get(request).toString()
    }

    @Test
    fun aDeniedStoragePermissionShowsItsToast() {
        logIn()
        val mine = openMine(controllers)
        val main = mine.requireActivity()

        tap(mine.requireView().findViewById(R.id.avatar_layout))
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.READ_EXTERNAL_STORAGE), asked.requestedPermissions.toList())
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))

        assertEquals("需要读取权限", ShadowToast.getTextOfLatestToast())
        // 没有打开相册
        assertTrue(generateSequence { shadowOf(main).nextStartedActivity }.none { it.action == Intent.ACTION_PICK })
    }
}
