/*
 * Shows a camera preview in a TextureView and toggles between a back and a front camera. The
 * constructor picks the camera ids once. open() requests the current camera, and
 * stateCallback.onOpened stores the device and calls startPreview. startPreview targets the
 * TextureView's surface and creates a session, whose onConfigured hands off to updatePreview to
 * start repeating frames. cameraDevice, previewBuilder, previewSession and previewSize carry state
 * between these callbacks, so the TextureView must be available when the camera opens.
 */
package com.zentalor.brawlercollection.ui.camera

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Handler
import android.os.HandlerThread
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.TextureView
import androidx.core.content.ContextCompat
import com.zentalor.brawlercollection.kotlin.toast
import java.util.concurrent.Semaphore

class Camera2(private val context: Context, private val textureView: TextureView): Thread() {
    companion object {
        private val TAG = Camera2::class.java.simpleName
    }

    private lateinit var backFacingCameraId: String
    private lateinit var frontFacingCameraId: String
    private var currentCameraId: String = ""

    private var cameraDevice: CameraDevice? = null
    private var previewBuilder: CaptureRequest.Builder? = null
    private var previewSession: CameraCaptureSession? = null
    private var previewSize: Size? = null
    private var previewThread: HandlerThread? = null

    /**
     * On disconnect or error the device is closed and the field cleared, so a later updatePreview
     * finds no device and returns early.
     */
    private val stateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(camera: CameraDevice) {
            Log.d(TAG, "onOpened")
            cameraDevice = camera
            startPreview()
        }

        override fun onDisconnected(camera: CameraDevice) {
            Log.d(TAG, "onDisconnected")
            camera.close()
            cameraDevice = null
        }

        override fun onError(camera: CameraDevice, error: Int) {
            Log.d(TAG, "onError : $error")
            camera.close()
            cameraDevice = null
        }
    }

    private val cameraOpenCloseLock = Semaphore(1)

    init {
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        // A camera counts only if it can output to a SurfaceTexture. If several face the same way,
        // the last one in cameraIdList wins.
        for (cameraId in cameraManager.cameraIdList) {
            val characteristics = cameraManager.getCameraCharacteristics(cameraId)
            val configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
            val facing = characteristics.get(CameraCharacteristics.LENS_FACING)
            if (facing == CameraCharacteristics.LENS_FACING_BACK) {
                Log.i(TAG, "cameraId($cameraId) : LENS_FACING_BACK")
                val outputSizes = configurationMap?.getOutputSizes(SurfaceTexture::class.java)
                if (configurationMap != null && outputSizes != null && outputSizes.isNotEmpty()) {
                    Log.i(TAG, "backFacingCameraId = $cameraId")
                    backFacingCameraId = cameraId
                }
            } else if (facing == CameraCharacteristics.LENS_FACING_FRONT) {
                Log.i(TAG, "cameraId($cameraId) : LENS_FACING_FRONT")
                val outputSizes = configurationMap?.getOutputSizes(SurfaceTexture::class.java)
                if (configurationMap != null && outputSizes != null && outputSizes.isNotEmpty()) {
                    Log.i(TAG, "frontFacingCameraId = $cameraId")
                    frontFacingCameraId = cameraId
                }
            }
        }
        // Without a usable back camera this lateinit field is unset and reading it throws, so
        // construction requires one.
        currentCameraId = backFacingCameraId
    }

    /**
     * From back it goes to front, and from front it goes back. frontFacingCameraId must have been
     * set in init, or reading it throws. Calling open() without a listener clears any pending
     * ready callback.
     */
    fun switch() : Boolean{
        close()
        currentCameraId = if (currentCameraId == frontFacingCameraId) {
            backFacingCameraId
        } else {
            frontFacingCameraId
        }
        return open()
    }

    private var onPreviewReadyListener: (() -> Unit)? = null

    /**
     * True means no exception was thrown, not that the camera is open. The device arrives later in
     * onOpened, and without CAMERA permission openCamera is never called. The listener fires once,
     * when the first session is configured.
     */
    fun open(listener: (() -> Unit)? = null) : Boolean {
        Log.d(TAG, "openCamera")
        onPreviewReadyListener = listener
        val cameraManager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        try {
            val characteristics = cameraManager.getCameraCharacteristics(currentCameraId)
            val configurationMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)!!
            // The first listed size is used as is. The !! above turns a missing map into an
            // exception, so open returns false.
            previewSize = configurationMap.getOutputSizes(SurfaceTexture::class.java)[0]
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                cameraManager.openCamera(currentCameraId, stateCallback, null)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    private fun startPreview() {
        // Local copies let Kotlin smart-cast these mutable fields to non-null after the check
        // below.
        @Suppress("NAME_SHADOWING")
        val surfaceTexture = textureView.surfaceTexture
        @Suppress("NAME_SHADOWING")
        val cameraDevice = cameraDevice
        @Suppress("NAME_SHADOWING")
        val previewSize = previewSize

        if (null == cameraDevice || !textureView.isAvailable || null == previewSize || surfaceTexture == null) {
            Log.e(TAG, "startPreview fail, return")
            return
        }
        surfaceTexture.setDefaultBufferSize(previewSize.width, previewSize.height)
        val previewSurface = Surface(surfaceTexture)
        try {
            // If this throws, previewBuilder keeps its previous value (null on the first call),
            // and the safe calls below skip it.
            previewBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        previewBuilder?.addTarget(previewSurface)

        try {
            cameraDevice.createCaptureSession(listOf(previewSurface), object : CameraCaptureSession.StateCallback() {
                override fun onConfigured(session: CameraCaptureSession) {
                    // Cleared after one call so a later session does not fire it again.
                    onPreviewReadyListener?.invoke()
                    onPreviewReadyListener = null
                    previewSession = session
                    updatePreview()
                }

                override fun onConfigureFailed(session: CameraCaptureSession) {
                    context.toast("onConfigureFailed")
                }
            }, null)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun updatePreview() {
        if (cameraDevice == null) {
            Log.e(TAG, "updatePreview error, return")
            return
        }

        previewBuilder?.run {
            set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE)
            // A new handler thread is started on each call, and the previous one is stopped.
            previewThread?.quitSafely()
            val thread = HandlerThread("CameraPreview")
            previewThread = thread
            thread.start()
            val backgroundHandler = Handler(thread.looper)
            try {
                // The request repeats until it is replaced or the session closes. With a null
                // capture callback, nothing is reported per frame.
                previewSession?.setRepeatingRequest(build(), null, backgroundHandler)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Closing is done under cameraOpenCloseLock. Any failure, including interruption while
     * waiting, becomes a RuntimeException, and the permit is released in finally.
     */
    fun close() {
        Log.d(TAG, "onPause")
        try {
            cameraOpenCloseLock.acquire()
            cameraDevice?.close()
            cameraDevice = null
            Log.d(TAG, "CameraDevice Close")
        } catch (e: Exception) {
            throw RuntimeException("Interrupted while trying to lock camera closing.")
        } finally {
            cameraOpenCloseLock.release()
        }
    }
}
