/*
 * Builds a photo by layering sticker images over either the live camera preview or a chosen
 * background, then saves the result as a JPEG and opens it in a viewer. The preview starts from
 * the texture-surface callback or from onResume. Both go through openCamera, which asks for camera
 * permission first and retries from onRequestPermissionsResult. Picker taps arrive in onItemClick:
 * a background choice closes the camera and sets isCameraMode to false, and a sticker choice goes
 * to imageHolderView. capture merges and saves off the main thread, then stores the result in
 * captureUri, whose setter persists it and refreshes the gallery thumbnail.
 */
package com.zentalor.brawlercollection.ui.camera

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.RectF
import android.graphics.SurfaceTexture
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.TextureView
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.AdapterView

import androidx.annotation.RequiresApi
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.zentalor.brawlercollection.R
import com.zentalor.brawlercollection.data.Brawler
import com.zentalor.brawlercollection.data.Reward
import com.zentalor.brawlercollection.kotlin.getResourceId
import com.zentalor.brawlercollection.kotlin.hideSpinner
import com.zentalor.brawlercollection.kotlin.second
import com.zentalor.brawlercollection.kotlin.showSpinner
import com.zentalor.brawlercollection.kotlin.toast
import com.zentalor.brawlercollection.manager.SoundManager
import com.zentalor.brawlercollection.ui.BaseActivity
import com.zentalor.brawlercollection.util.AppPreferences
import com.zentalor.brawlercollection.util.BitmapHelper

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.util.Locale

import kotlinx.android.synthetic.main.activity_camera.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CameraActivity : BaseActivity(), AdapterView.OnItemClickListener, TextureView.SurfaceTextureListener {

    override val bgmId: Int? = null

    /**
     * The setter runs on every assignment, including the restore in onCreate and each capture. It
     * writes the URI string to preferences and shows it in the gallery thumbnail.
     */
    private var captureUri: Uri? = null
        set(value) {
            field = value
            // A null URI is stored as an empty string, which onCreate treats as no earlier
            // capture.
            AppPreferences.LAST_CAPTURE.value = value?.toString() ?: ""
            // runOnUiThread keeps the image view update on the UI thread whatever thread assigns
            // the field. When called from the UI thread it runs at once.
            runOnUiThread {
                galleryImageView.setImageURI(value)
            }
        }

    /**
     * Each toast flag makes its hint show only on the first opening of that picker per activity
     * instance.
     */
    private var isShownBrawlerToast = false
    private var isShownRewardToast = false
    /**
     * Chooses the background source in mergeBitmaps, and whether onResume and onPause open and
     * close the camera.
     */
    private var isCameraMode = true
    /**
     * Assigned in onCreate after setContentView, because it needs textureView.
     */
    private lateinit var camera2: Camera2

    private val slideFromRight by lazy { AnimationUtils.loadAnimation(this, R.anim.slide_from_right) }
    private val slideToRight by lazy { AnimationUtils.loadAnimation(this, R.anim.slide_to_right) }

    /**
     * Built on first use. For every brawler and each skin index where hasSkin is true, it looks up
     * a drawable named sticker_<lowercased name>_<index>. For example, a constant FOO at skin 2
     * gives sticker_foo_2. Ids of 0 or less are skipped, so skins without a sticker drawable do
     * not appear.
     */
    private val brawlerAdapter: BrawlerStickerAdapter by lazy {
        val images = mutableListOf<Int>()
        Brawler.values().forEach { brawler ->
            for (i in 0 until brawler.getSkinCount(this)) {
                if (brawler.hasSkin(i)) {
                    val resourceId =
                        getResourceId("drawable", "sticker_${brawler.name.toLowerCase(Locale.US)}_${i}")
                    if (resourceId > 0) images.add(resourceId)
                }
            }
        }
        BrawlerStickerAdapter(images, this)
    }
    private val wallpaperAdapter = BrawlerStickerAdapter(Wallpaper.list, this)
    private val rewardAdapter = BrawlerStickerAdapter(Reward.getList(), this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_camera)

        backImageView.setOnClickListener { finish() }
        captureImageView.setOnClickListener { capture(it) }
        galleryImageView.setOnClickListener { startGallery(it) }
        switchImageView.setOnClickListener { switchCamera(it) }
        wallpaperImageView.setOnClickListener { showWallpaperList() }
        rewardImageView.setOnClickListener { showRewardList() }
        selectImageView.setOnClickListener { showBrawlerList() }
        textureView.setOnClickListener { hidePicker() }

        // Restores the last saved capture so the gallery thumbnail shows it after a restart.
        val uri = AppPreferences.LAST_CAPTURE.value as String
        if (uri.isNotEmpty()) {
            captureUri = Uri.parse(uri)
        }

        // camera2 must exist before the listener is set, because onSurfaceTextureAvailable calls
        // openCamera, which uses it.
        camera2 = Camera2(this, textureView)
        textureView.surfaceTextureListener = this
    }

    /**
     * The preview opens only with permission granted. A spinner shows while it opens, and a lambda
     * that hides it is passed to open. On success the UI returns to camera mode and clears any
     * wallpaper background. On failure the activity finishes.
     */
    private fun openCamera() {
        // Without the permission, onRequestPermissionsResult opens the camera once it is granted.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), REQUEST_CAMERA)
            return
        }
        showSpinner(false)
        if (camera2.open { hideSpinner() }) {
            isCameraMode = true
            imageHolderView.setBackgroundResource(0)
            captureImageView.setImageResource(R.drawable.ic_capture)
            switchImageView.setImageResource(R.drawable.arrows_switch_original)

        } else {
            finish()
        }
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        openCamera()
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {}

    /**
     * Returning false leaves releasing the SurfaceTexture to its owner rather than to the
     * TextureView.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean = false

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}

    /**
     * Every picker hides the three picker buttons, puts its adapter on the shared recyclerView and
     * slides it in. hidePicker reverses this.
     */
    private fun showWallpaperList() {
        wallpaperImageView.visibility = View.GONE
        rewardImageView.visibility = View.GONE
        selectImageView.visibility = View.GONE
        recyclerView.adapter = wallpaperAdapter
        recyclerView.visibility = View.VISIBLE
        recyclerView.startAnimation(slideFromRight)
    }

    private fun showRewardList() {
        if (!isShownRewardToast) {
            isShownRewardToast = true
            toast(R.string.get_trophy)
        }
        wallpaperImageView.visibility = View.GONE
        rewardImageView.visibility = View.GONE
        selectImageView.visibility = View.GONE
        recyclerView.adapter = rewardAdapter
        recyclerView.visibility = View.VISIBLE
        recyclerView.startAnimation(slideFromRight)
    }

    private fun showBrawlerList() {
        if (!isShownBrawlerToast) {
            isShownBrawlerToast = true
            toast(R.string.take_more_brawlers)
        }
        wallpaperImageView.visibility = View.GONE
        rewardImageView.visibility = View.GONE
        selectImageView.visibility = View.GONE
        recyclerView.adapter = brawlerAdapter
        recyclerView.visibility = View.VISIBLE
        recyclerView.startAnimation(slideFromRight)
    }


    /**
     * The button is disabled while the viewer launches and for delay(1.second()) afterwards, which
     * blocks repeated taps. If no app handles the intent, the error is logged and the button is
     * re-enabled at once.
     */
    private fun startGallery(view: View) {
        GlobalScope.launch(Dispatchers.Main) {
            view.isEnabled = false
            try {
                startActivity(Intent(Intent.ACTION_VIEW).apply {
                    type = "image/*"
                })

                withContext(Dispatchers.Default) { delay(1.second()) }
            } catch (e: ActivityNotFoundException) {
                Log.e(TAG, "ActivityNotFoundException")
            }
            view.isEnabled = true
        }
    }

    /**
     * Nothing happens until the preview surface exists. At least one sticker is required,
     * otherwise only a hint toast shows. Merging and saving run on Dispatchers.Default, and the
     * result is assigned back on Main.
     */
    private fun capture(view: View) {
        if (!textureView.isAvailable) return
        val images = imageHolderView.getImages()
        if (images.isEmpty()) {
            toast(R.string.take_picture_with_brawler)
        } else {
            view.isEnabled = false
            SoundManager.playSound(R.raw.supercell_jingle)

            GlobalScope.launch(Dispatchers.Main) {
                captureUri = withContext(Dispatchers.Default) {
                    saveImage(mergeBitmaps(images))
                }
                try {
                    startActivity(Intent(Intent.ACTION_VIEW).apply {
                        // The grant flags let the viewer read a URI from either the MediaStore or
                        // the FileProvider save path.
                        flags = Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        setDataAndType(captureUri, MIME_TYPE)
                    })
                } catch (e: ActivityNotFoundException) {
                    Log.e(TAG, "ActivityNotFoundException")
                }
                view.isEnabled = true
            }
        }
    }

    /**
     * Outside camera mode this button shows the capture icon and returns to the preview through
     * openCamera. In camera mode it flips the lens and stays disabled for delay(3.second()). If
     * the switch fails, the activity backs out.
     */
    private fun switchCamera(view: View) {
        if (!isCameraMode) {
            openCamera()
        } else if (textureView.isAvailable) {
            GlobalScope.launch(Dispatchers.Main) {
                view.isEnabled = false
                if (camera2.switch()) {
                    withContext(Dispatchers.Default) { delay(3.second()) }
                    view.isEnabled = true
                } else {
                    onBackPressed()
                }
            }
        }
    }

    /**
     * Only acts while a picker is shown. The slide-out animation starts before the view is set to
     * GONE.
     */
    private fun hidePicker() {
        if (recyclerView.visibility == View.VISIBLE) {
            recyclerView.startAnimation(slideToRight)
            wallpaperImageView.visibility = View.VISIBLE
            rewardImageView.visibility = View.VISIBLE
            selectImageView.visibility = View.VISIBLE
            recyclerView.visibility = View.GONE
        }
    }

    /**
     * The item id is used as a drawable resource id. The wallpaper icon is tested before
     * Wallpaper.list, so it always opens the system picker. A Wallpaper.list entry becomes the
     * background and closes the camera. Any other id is added as a sticker, and a refused sticker
     * shows a limit toast with the number 6.
     */
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        when (id.toInt()) {
            R.drawable.ic_baseline_wallpaper -> {
                try {
                    val intent = Intent(Intent.ACTION_GET_CONTENT).apply { type = "image/*" }
                    startActivityForResult(Intent.createChooser(intent, ""), REQUEST_GET_CONTENT)
                } catch (e: ActivityNotFoundException) {
                    Log.e(TAG, "ActivityNotFoundException")
                }
            }
            in Wallpaper.list -> {
                isCameraMode = false
                imageHolderView.setBackgroundResource(id.toInt())
                captureImageView.setImageResource(R.drawable.ic_baseline_save)
                switchImageView.setImageResource(R.drawable.ic_capture)
                camera2.close()
            }
            else -> {
                if (!imageHolderView.addImage(id.toInt())) {
                    toast(getString(R.string.sticker_only, 6))
                }
            }
        }
        // Runs after every branch, so any tap closes the picker.
        hidePicker()
    }

    /**
     * Handles any request code whose result is RESULT_OK and carries a data URI. The decoded image
     * becomes the background, and the UI switches out of camera mode. A URI that cannot be opened
     * is logged and leaves the current state unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && data != null) {
            val uri = data.data ?: return
            try {
                val inputStream = contentResolver.openInputStream(uri)
                imageHolderView.background = Drawable.createFromStream(inputStream, uri.toString())
                inputStream?.close()
                isCameraMode = false
                captureImageView.setImageResource(R.drawable.ic_baseline_save)
                switchImageView.setImageResource(R.drawable.ic_capture)
                camera2.close()
            } catch (e: FileNotFoundException) {
                Log.e(TAG, "FileNotFoundException")
            }
        }
    }

    /**
     * The output is exactly the size of textureView. In camera mode the background is the current
     * preview frame. Otherwise the background drawable is resized to the view, and the cast
     * requires that drawable to be a BitmapDrawable. RGB_565 stores no alpha and uses 2 bytes per
     * pixel, so a 1080×1920 view takes about 4 MB.
     */
    private fun mergeBitmaps(images: List<Pair<Bitmap?, RectF>>): Bitmap {
        val viewWidth = textureView.width
        val viewHeight = textureView.height

        val backgroundBitmap =
            if (isCameraMode) textureView.bitmap
            else BitmapHelper.getResizedBitmap(
                (imageHolderView.background as BitmapDrawable).bitmap, viewWidth, viewHeight
            )

        val mergedBitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.RGB_565)
        val canvas = Canvas(mergedBitmap)

        backgroundBitmap?.let {
            // The identity Matrix draws the background unscaled from the top-left corner.
            canvas.drawBitmap(it, Matrix(), null)
            // Every source bitmap is recycled right after it is drawn. The sticker bitmaps are
            // fresh copies from imageHolderView.getImages(), so the stickers on screen stay.
            it.recycle()
        }

        // Each sticker is scaled into its whole positionRect, since the null source rect means the
        // full bitmap. Null sticker bitmaps are skipped.
        images.forEach { (bitmap, positionRect) ->
            bitmap?.let {
                canvas.drawBitmap(it, null, positionRect, null)
                it.recycle()
            }
        }
        return mergedBitmap
    }

    /**
     * With write permission, Android Q and later use the MediaStore pending-entry path and older
     * versions write to public Pictures. Without permission, including on Q and later, the image
     * goes to the cache through FileProvider. The finally block recycles the merged bitmap even if
     * saving throws.
     */
    private fun saveImage(bitmap: Bitmap): Uri? = try {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            == PackageManager.PERMISSION_GRANTED
        ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                saveImageWithPermissionOnQ(bitmap)
            } else {
                saveImageWithPermission(bitmap)
            }
        } else {
            saveImageWithoutPermission(bitmap)
        }
    } finally {
        bitmap.recycle()
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun saveImageWithPermissionOnQ(bitmap: Bitmap): Uri? {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The name is unique per millisecond, from the digits of currentTimeMillis.
            val fileName = "BrawlCam${System.currentTimeMillis()}.jpg"
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/$RELATIVE_PATH")
                put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                put(MediaStore.MediaColumns.MIME_TYPE, MIME_TYPE)
                put(MediaStore.MediaColumns.IS_PENDING, 1)
            }
            val collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
            // If insert returns null, no file is written and the function returns null.
            contentResolver.insert(collection, contentValues)?.let { uri ->
                contentResolver.openFileDescriptor(uri, "w", null).use { pfd ->
                    FileOutputStream(pfd!!.fileDescriptor).use { fos ->
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
                        fos.flush()
                    }
                }
                contentValues.clear()
                contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
                contentResolver.update(uri, contentValues, null, null)
                return uri
            }
        }
        return null
    }

    private fun saveImageWithPermission(bitmap: Bitmap): Uri? {
        val fileName = "BrawlCam${System.currentTimeMillis()}.jpg"
        // mkdir creates only one level, so Pictures is created before its BrawlerCollection
        // subfolder.
        val root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).apply {
            if (!exists()) mkdir()
        }
        val dir = File(root, RELATIVE_PATH).apply {
            if (!exists()) mkdir()
        }
        val file = File(dir, fileName)
        FileOutputStream(file).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
            fos.flush()
        }
        // Registers the written file through the DATA column. The function returns the MediaStore
        // URI from insert, which is null if the insert fails.
        return ContentValues().run {
            put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
            put(MediaStore.MediaColumns.MIME_TYPE, MIME_TYPE)
            put(MediaStore.MediaColumns.DATA, file.absolutePath)
            contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, this)
        }
    }

    private fun saveImageWithoutPermission(bitmap: Bitmap): Uri? {
        val fileName = "BrawlCam${System.currentTimeMillis()}.jpg"
        val file = File(cacheDir, fileName)
        FileOutputStream(file).use { fos ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)
            fos.flush()
        }
        // The authority string must equal the one declared for the app's FileProvider. Otherwise
        // getUriForFile throws.
        return FileProvider.getUriForFile(this, "com.zentalor.brawlercollection", file)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first CAMERA entry is acted on. A grant opens the preview, a denial shows a
        // toast, and the method then returns.
        permissions.forEachIndexed { index, permission ->
            if (permission == Manifest.permission.CAMERA) {
                if (grantResults[index] == PackageManager.PERMISSION_GRANTED) {
                    openCamera()
                } else {
                    toast(R.string.need_permission_of_camera)
                }
                return
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reopens the camera when returning to the foreground. On the first resume the surface is
        // usually not ready yet, so the surface callback does the opening instead.
        if (isCameraMode && textureView.isAvailable) {
            openCamera()
        }
    }

    override fun onPause() {
        super.onPause()
        // In background mode the camera was already closed when the background was chosen.
        if (isCameraMode) {
            camera2.close()
        }
        // imageHolderView is released only when the activity is finishing, so stickers survive an
        // ordinary pause.
        if (isFinishing) {
            imageHolderView.release()
        }
    }

    companion object {
        private val TAG: String = CameraActivity::class.java.simpleName
        private const val RELATIVE_PATH = "BrawlerCollection"
        private const val MIME_TYPE = "image/jpeg"
        /**
         * The request code passed with the system image picker. onActivityResult does not compare
         * against it.
         */
        private const val REQUEST_GET_CONTENT = 1234
        /**
         * The request code for the camera permission prompt.
         */
        private const val REQUEST_CAMERA = 1
    }
}
