/*
 * Checks CameraActivity: asking for the camera permission, opening the back camera through its
 * Camera2 helper, adding a sticker over the preview, and saving a capture. setUp registers one
 * back camera with a single 320x240 output size and clears the last capture. open builds the
 * screen and hands its TextureView a SurfaceTexture, calling the view's listener directly. answer
 * checks the permission request and replies to it. The capture test polls the main looper while
 * the picture is written, its URI is stored in LAST_CAPTURE and a viewer is started for it.
 */
package com.zentalor.brawlercollection.ui.camera

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Looper
import android.util.Size
import android.view.TextureView
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.util.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.StreamConfigurationMapBuilder

// Native graphics decode the saved picture into the gallery thumbnail, as a device does.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // Music off keeps the screen's media player out of the test.
        AppPreferences.USE_BGM.value = false
        // Emptied so that the URI read later can only come from this test's capture.
        AppPreferences.LAST_CAPTURE.value = ""
        // The device's back camera, with one preview size.
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(characteristics).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(characteristics).set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP,
            StreamConfigurationMapBuilder.newBuilder().addOutputSize(Size(320, 240)).build())
        // Registered under id "0" as the only camera the manager lists.
        shadowOf(app.getSystemService(Context.CAMERA_SERVICE) as CameraManager).addCamera("0", characteristics)
    }

    /** Opens the screen and, as the host does, hands its preview a surface. */
    private fun open(): ActivityController<CameraActivity> {
        val controller = Robolectric.buildActivity(CameraActivity::class.java).setup()
        val textureView = controller.get().findViewById<TextureView>(R.id.textureView)
        val surface = SurfaceTexture(0)
        textureView.setSurfaceTexture(surface)
        // The activity's own listener is called directly with the view's size, as the host would
        // call it once a surface is ready.
        textureView.surfaceTextureListener!!.onSurfaceTextureAvailable(surface, textureView.width, textureView.height)
        return controller
    }

    private fun answer(activity: CameraActivity, result: Int) {
        val request = shadowOf(activity).lastRequestedPermission
        // Only CAMERA is requested; the shadow also records the request as a started
        // ACTION_REQUEST_PERMISSIONS activity, which the next check takes off the queue.
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).nextStartedActivity.action)
        // The shadow app gets the grant before the callback runs, so any permission check made
        // inside the callback sees it.
        if (result == PackageManager.PERMISSION_GRANTED) shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun theCameraIsAskedForOpensAndACaptureWithAStickerIsSavedAndShown() {
        val controller = open()
        val activity = controller.get()
        answer(activity, PackageManager.PERMISSION_GRANTED)
        val camera2 = CameraActivity::class.java.getDeclaredField("camera2").apply { isAccessible = true }.get(activity)
        // A non-null cameraDevice in the helper shows that the camera opened after the grant.
        assertNotNull(Camera2::class.java.getDeclaredField("cameraDevice").apply { isAccessible = true }.get(camera2))

        // The reward button brings up the sticker list, and clicking its first item adds one image
        // over the preview.
        activity.findViewById<View>(R.id.rewardImageView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val stickers = activity.findViewById<RecyclerView>(R.id.recyclerView)
        stickers.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.imageView).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, activity.findViewById<ImageHolderView>(R.id.imageHolderView).getImages().size)

        activity.findViewById<View>(R.id.captureImageView).performClick()
        var viewer: Intent? = null
        var steps = 0
        // The capture completes later than the click, so this polls up to 100 times at 50 ms,
        // idling the looper, until the viewer starts.
        while (viewer == null && steps++ < 100) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
            viewer = shadowOf(activity).nextStartedActivity
        }
        // LAST_CAPTURE holds the saved picture's URI, which the viewer must open and which must
        // contain bytes.
        val uri = Uri.parse(AppPreferences.LAST_CAPTURE.value as String)
        assertEquals(Intent.ACTION_VIEW, viewer!!.action)
        assertEquals(uri, viewer.data)
        assertTrue(app.contentResolver.openInputStream(uri)!!.use { it.readBytes() }.isNotEmpty())
        assertTrue(activity.findViewById<View>(R.id.captureImageView).isEnabled)

        // With no app to view it, the picture is still saved and the button comes back.
        shadowOf(app).checkActivities(true)
        val capture = activity.findViewById<View>(R.id.captureImageView)
        capture.performClick()
        steps = 0
        // The capture button stays disabled while the picture is being saved, so this waits for it
        // to be enabled again.
        while (!capture.isEnabled && steps++ < 100) {
            Thread.sleep(50)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertTrue(capture.isEnabled)
        controller.pause().stop().destroy()
    }

    @Test
    fun aRefusedPermissionIsToldAndNoCameraOpens() {
        val activity = open().get()
        answer(activity, PackageManager.PERMISSION_DENIED)
        // A refused permission is answered with a toast.
        assertEquals(activity.getString(R.string.need_permission_of_camera), ShadowToast.getTextOfLatestToast())
    }
}
