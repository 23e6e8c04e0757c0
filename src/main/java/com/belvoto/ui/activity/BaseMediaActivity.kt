/*
 * Lets a subclass screen pick or capture a single image or video and shows a thumbnail of it.
 * chooseMediaType opens a dialog, and onClick saves the request number and checks permissions.
 * chooseMedia then starts the camera or a gallery picker. Results come back through
 * onActivityResult or the picker callbacks and are turned into a Media held in mMedia.
 * loadThumbnail draws that media with Picasso, rotated and fitted to 750x550, then calls
 * postThumbSetHook. The pending camera URI and the request number are saved across activity
 * recreation, so a capture or permission grant that finishes later still resolves.
 */
package com.belvoto.ui.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.FileProvider
import com.belvoto.R
import com.belvoto.data.model.Media
import com.belvoto.data.model.ResourceType
import com.belvoto.evol.diggecard.ChooserHelper
import com.belvoto.evol.diggecard.ChooserType
import com.belvoto.evol.diggecard.DigConstants
import com.belvoto.evol.diggecard.PermissionUtils
import com.belvoto.utils.ContactTransformation
import com.belvoto.utils.ImageUtils
import com.belvoto.utils.PicassoUtils
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.VideoPicker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.callbacks.VideoPickerCallback
import com.kbeanie.multipicker.api.entity.ChosenFile
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.kbeanie.multipicker.api.entity.ChosenVideo
import com.squareup.picasso.Picasso
import com.squareup.picasso.RequestCreator
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date

/**
 * Subclasses provide the thumbnail ImageView, a root view for permission snackbars and the
 * activity. The base class handles the dialog, permissions, pickers, capture intents and thumbnail
 * loading.
 */
abstract class BaseMediaActivity : BaseDCActivity(), DialogInterface.OnClickListener, PermissionListener {

    /**
     * The currently selected media. It is null until the first successful pick or capture and is
     * replaced by each later one.
     */
    protected var mMedia: Media? = null
    private lateinit var mPicasso: Picasso
    internal lateinit var mPicassoUtils: PicassoUtils
    /**
     * Chooser request number taken from the dialog choice. It is kept and saved in the instance
     * state so that onRequestPermissionsResult can replay the same action after a grant.
     */
    private var mRequestNumber: Int = 0
    internal lateinit var mPermissionUtils: PermissionUtils
    internal lateinit var mPermissionListener: PermissionListener
    private var mVideoPicker: VideoPicker? = null
    private var mImagePicker: ImagePicker? = null
    /**
     * FileProvider URI handed to the camera as EXTRA_OUTPUT. When it is non-null, a photo capture
     * is pending or is the media being shown. A picked item or captured video sets it to null so
     * that a restore does not rebuild a photo.
     */
    private var mCapturePhotoUri: Uri? = null
    private var mOutputPath: String? = null

    protected abstract fun getThumbnailIv(): ImageView

    abstract fun getRootView(): ViewGroup

    abstract override fun getActivity(): Activity

    val chooser: ChooserType
        get() = ChooserType.VIDEO_AND_IMAGE

    /**
     * Absolute path of the last temp file made for a camera capture.
     */
    private var mCurrentPhotoPath: String? = null

    /**
     * Picasso is wrapped in PicassoUtils with a ContactTransformation. The request number is read
     * back here, while the capture URI is restored in onRestoreInstanceState.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val builder = Picasso.Builder(this)
        builder.listener { picasso, uri, exception -> }

        mPicasso = builder.build()

        val imageUtils = ImageUtils(this)
        val transformation = ContactTransformation(imageUtils)

        mPicassoUtils = PicassoUtils(mPicasso, transformation)

        mPermissionUtils = PermissionUtils()

        if (savedInstanceState != null) {
            mRequestNumber = savedInstanceState.getInt(SAVE_INSTANCE_REQUEST_NUMBER_KEY)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The capture URI is written only when set, so the containsKey check on restore tells
        // whether a capture was pending.
        if (mCapturePhotoUri != null) {
            outState.putString(SAVE_INSTANCE_MEDIA_URI_KEY, mCapturePhotoUri.toString())
        }
        outState.putString(SAVE_INSTANCE_OUTPUT_PATH_KEY, mOutputPath)
        outState.putInt(SAVE_INSTANCE_REQUEST_NUMBER_KEY, mRequestNumber)
        super.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        if (savedInstanceState != null) {

            if (savedInstanceState.containsKey(SAVE_INSTANCE_OUTPUT_PATH_KEY)) {
                mOutputPath = savedInstanceState.getString(SAVE_INSTANCE_OUTPUT_PATH_KEY)
            }

            // A saved capture URI is rebuilt as image media, with the same URI used as both source
            // and thumbnail, so the thumbnail reappears after recreation.
            if (savedInstanceState.containsKey(SAVE_INSTANCE_MEDIA_URI_KEY)) {
                val uriS = savedInstanceState.getString(SAVE_INSTANCE_MEDIA_URI_KEY)

                mCapturePhotoUri = Uri.parse(uriS)
                mMedia = Media(mCapturePhotoUri, ResourceType.IMAGE, mCapturePhotoUri)
                loadThumbnail(mMedia)
            }
        }
        super.onRestoreInstanceState(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Cancelled or failed results are ignored and the previous mMedia stays as it was.
        if (resultCode != Activity.RESULT_OK) return

        // Video picked from the device by the multipicker
        if (requestCode == 5333) {
            // The picker field is null after recreation or after an image pick, because
            // pickPhotoFromGallery uses a local picker. The callback must be attached before
            // submit so that the result reaches onMediaChosen.
            if (mVideoPicker == null) {
                mVideoPicker = VideoPicker(this)
                mVideoPicker!!.setVideoPickerCallback(mVideoPickerCallBack)
            }

            mVideoPicker!!.submit(data)
        }

        // Image picked from the device by the multipicker
        if (requestCode == 3111) {
            if (mImagePicker == null) {
                mImagePicker = ImagePicker(this)
                mImagePicker!!.setImagePickerCallback(mImagePickerCallBack)
            }

            mImagePicker!!.submit(data)
        }

        // The camera writes straight into the file behind mCapturePhotoUri, so the returned intent
        // is not read for a photo.
        if (requestCode == REQUEST_IMAGE_CAPTURE && mCapturePhotoUri != null) {
            mMedia = Media(mCapturePhotoUri, ResourceType.IMAGE, mCapturePhotoUri)
            loadThumbnail(mMedia)
        }

        if (requestCode == DigConstants.REQUEST_VIDEO_CAPTURE) {
            // For a video, the URI comes from the result intent. getThumbnailPath then stores a
            // frame thumbnail in MediaStore and returns its URI for display.
            val videoUri = data!!.data!!
            println("videoUri + $videoUri")
            mMedia = Media(videoUri, ResourceType.VIDEO, getThumbnailPath(videoUri))
            mCapturePhotoUri = null
            loadThumbnail(mMedia)
        }
    }

    @Throws(IOException::class)
    private fun createImageFile(): File {
        // The prefix is JPEG_ followed by the yyyyMMdd_HHmmss timestamp and an underscore.
        // createTempFile adds a unique part before .jpg, so repeated captures within one second do
        // not collide.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName,  /* prefix */
            ".jpg",         /* suffix */
            storageDir      /* directory */
        )

        mCurrentPhotoPath = image.absolutePath
        return image
    }

    /**
     * Launches only when some activity handles ACTION_IMAGE_CAPTURE. If the temp file cannot be
     * created, nothing is started and the user sees no message.
     */
    private fun dispatchTakePictureIntent() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        if (takePictureIntent.resolveActivity(packageManager) != null) {
            var photoFile: File? = null
            try {
                photoFile = createImageFile()
            } catch (ex: IOException) {
                // Error occurred while creating the File

            }

            if (photoFile != null) {
                // getUriForFile needs an authority that matches a declared FileProvider that
                // covers this directory, otherwise it throws IllegalArgumentException.
                mCapturePhotoUri = FileProvider.getUriForFile(
                    this,
                    "com.belvoto.fileprovider",
                    photoFile
                )
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturePhotoUri)
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
            }
        }
    }

    /**
     * The items come from ChooserHelper for VIDEO_AND_IMAGE. This activity is the click listener,
     * so the tapped index arrives in onClick.
     */
    fun chooseMediaType() {
        AlertDialog.Builder(this)
            .setTitle(R.string.fragment_dialog_choose_media_choose_media)
            .setItems(ChooserHelper.getMediaChoosers(applicationContext, chooser), this)
            .show()
    }

    override fun onPermissionDenied(response: PermissionDeniedResponse) {
        PermissionUtils.onPermissionDenied(response)
    }

    override fun onPermissionGranted(response: PermissionGrantedResponse) {
    }

    override fun onPermissionRationaleShouldBeShown(permission: PermissionRequest, token: PermissionToken) {
        PermissionUtils.onPermissionRationalReadPhoneState(this, token)
    }

    override fun onClick(dialog: DialogInterface, which: Int) {
        // The index is turned into a request number before the permission check, so the choice
        // survives the asynchronous permission flow.
        mRequestNumber = ChooserHelper.getChooserRequestNumber(which)

        if (mPermissionUtils.hasPermissionShowDialog(
                this,
                PermissionUtils.MY_PERMISSIONS_CAMERA_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
                      chooseMedia(mRequestNumber)
        } else {
            // This branch checks only WRITE_EXTERNAL_STORAGE through Dexter, using a snackbar
            // listener, and does not start the chosen action itself.
            mPermissionListener = PermissionUtils.buildSnackbarOnDeniedPermissionListener(this, getRootView())
            Dexter.withActivity(this).withPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(mPermissionListener)
                .check()
        }
    }

    /**
     * Any request number that matches none of the four constants does nothing.
     */
    private fun chooseMedia(number: Int) {
        if (number == ChooserHelper.REQUEST_PICK_PICTURE) {
            pickPhotoFromGallery()
        } else if (number == ChooserHelper.REQUEST_CAPTURE_VIDEO) {
            shootVideo()
        } else if (number == ChooserHelper.REQUEST_PICK_VIDEO) {
            pickVideoFromGallery()
        } else if (number == ChooserHelper.REQUEST_CAPTURE_PICTURE) {
            dispatchTakePictureIntent()
        }
    }

    /**
     * The result comes back under REQUEST_VIDEO_CAPTURE, with the recorded video's URI in the
     * intent data.
     */
    private fun shootVideo() {
        val takeVideoIntent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        if (takeVideoIntent.resolveActivity(packageManager) != null)
            startActivityForResult(takeVideoIntent, DigConstants.REQUEST_VIDEO_CAPTURE)

    }

    /**
     * The picker is kept in the field so that onActivityResult can submit to the same instance and
     * callback.
     */
    private fun pickVideoFromGallery() {
        mVideoPicker = VideoPicker(this)
        mVideoPicker!!.setVideoPickerCallback(mVideoPickerCallBack)
        mVideoPicker!!.pickVideo()
    }

    private fun pickPhotoFromGallery() {
        val picker = ImagePicker(this) // Create instance
        picker.setImagePickerCallback(mImagePickerCallBack) // Set listeners
        picker.pickImage() // Pick image
    }

    /**
     * Any other ChosenFile type leaves mMedia unchanged, but the previous media's thumbnail is
     * still reloaded.
     */
    private fun onMediaChosen(media: ChosenFile) {
        if (media is ChosenVideo) {
            mMedia = buildMediaFromChosenVideo(media)
            mCapturePhotoUri = null
        } else if (media is ChosenImage) {
            mMedia = buildMediaFromChosenImage(media)
            mCapturePhotoUri = null
        }

        loadThumbnail(mMedia)
    }

    /**
     * The Media holds the original file URI, the type, the preview thumbnail URI and the raw
     * thumbnail path.
     */
    private fun buildMediaFromChosenVideo(video: ChosenVideo): Media {
        return Media(
            Uri.fromFile(File(video.originalPath)),
            ResourceType.VIDEO,
            Uri.fromFile(File(video.previewThumbnail)),
            video.previewThumbnail
        )
    }

    private fun buildMediaFromChosenImage(image: ChosenImage): Media {
        return Media(
            Uri.fromFile(File(image.originalPath)),
            ResourceType.IMAGE,
            Uri.fromFile(File(image.thumbnailPath)),
            image.thumbnailPath
        )
    }

    /**
     * Only the combined camera and storage request is handled. Every result must be granted before
     * the saved choice is replayed, otherwise a toast is shown.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        if (requestCode == PermissionUtils.MY_PERMISSIONS_CAMERA_STORAGE) {
            if (mPermissionUtils.isAllGranted(grantResults)) {
                chooseMedia(mRequestNumber)
            } else {
                mToastUtils.showToast(R.string.activity_base_media_permission_not_granted)
            }
        }
    }

    /**
     * The hook always runs and receives false only when there is no media to draw.
     */
    protected fun loadThumbnail(media: Media?) {
        if (media != null) {
            println(media.toString())
            thumbnailConfigs(media.thumbnailUri).into(getThumbnailIv())
        }

        postThumbSetHook(media != null)
    }

    protected open fun postThumbSetHook(success: Boolean) {}

    /**
     * Content URIs read the MediaStore ORIENTATION column, which is already in degrees. File URIs
     * map the EXIF orientation to 90, 180 or 270. If there is no row or no rotation tag, the input
     * bitmap itself is returned.
     */
    @Throws(IOException::class)
    fun rotateImageIfRequired(img: Bitmap, context: Context, selectedImage: Uri): Bitmap {

        if (selectedImage.scheme == "content") {
            val projection = arrayOf(MediaStore.Images.ImageColumns.ORIENTATION)
            val c = context.contentResolver.query(selectedImage, projection, null, null, null)
            return c!!.use {
                if (c.moveToFirst()) {
                    val rotation = c.getInt(0)
                    c.close()
                    rotateImage(img, rotation.toFloat())
                } else img
            }

        } else {
            val ei = ExifInterface(selectedImage.path!!)
            return when (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> rotateImage(img, 90F)

                ExifInterface.ORIENTATION_ROTATE_180 -> rotateImage(img, 180F)

                ExifInterface.ORIENTATION_ROTATE_270 -> rotateImage(img, 270F)

                else -> img
            }
        }
    }

    /**
     * Applies the same rule as rotateImageIfRequired but returns degrees instead of a bitmap. Any
     * exception on the content branch is caught and gives 0.
     */
    fun getRotation(context: Context, selectedImage: Uri?): Float {

        return if (selectedImage?.scheme == "content") {
            val projection = arrayOf(MediaStore.Images.ImageColumns.ORIENTATION)
            try {
                val c = context.contentResolver.query(selectedImage, projection, null, null, null)
                val rotation: Float
                rotation = c!!.use {
                    if (c.moveToFirst()) {
                        val rotationInt = c.getInt(0)
                        c.close()
                        rotationInt.toFloat()
                    } else 0F
                }
                return rotation
            } catch (e: Exception) {
                e.printStackTrace()
                0F
            }
        } else {
            val ei = ExifInterface(selectedImage?.path!!)
            when (ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90F

                ExifInterface.ORIENTATION_ROTATE_180 -> 180F

                ExifInterface.ORIENTATION_ROTATE_270 -> 270F

                else -> 0F
            }
        }
    }

    /**
     * The full bitmap is rotated with filtering into a new bitmap. For 90 or 270 degrees the width
     * and height swap, so a 400x300 input becomes 300x400.
     */
    private fun rotateImage(img: Bitmap, degree: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree)
        return Bitmap.createBitmap(img, 0, 0, img.width, img.height, matrix, true)
    }

    /**
     * Rotation is applied before resizing, and centerInside keeps the aspect ratio within 750x550.
     * For example, 2000x1000 is scaled by min(0.375, 0.55) to 750x375. This is open so subclasses
     * can change the request.
     */
    protected open fun thumbnailConfigs(uri: Uri?): RequestCreator {
        return mPicasso.load(uri)
            .rotate(getRotation(this, uri))
            .resize(750, 550)
            .centerInside() // Scale image down to fit into 750x550 bounding box.
    }

    /**
     * Reads the video's file path from the DATA column of the first cursor row and decodes a
     * MINI_KIND frame from it. It then saves that frame through getImageUri and returns the new
     * image URI. managedQuery ties the cursor to the activity lifecycle.
     */
    fun getThumbnailPath(contentUri: Uri): Uri {
        val projection = arrayOf(MediaStore.Video.Media.DATA)
        val cursor = managedQuery(contentUri, projection, null, null, null)
        val column_index_data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)

        cursor.moveToFirst()

        val thumbnail = ThumbnailUtils.createVideoThumbnail(
            cursor.getString(column_index_data), MediaStore.Images.Thumbnails.MINI_KIND
        )
        val thumbNail = getImageUri(thumbnail!!)
        return thumbNail
    }

    fun getImageUri(inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage saves a copy of the bitmap titled "Title" into the shared image store and
        // returns its content URI as a string.
        val path = MediaStore.Images.Media.insertImage(contentResolver, inImage, "Title", null)
        return Uri.parse(path)
    }

    /**
     * Bundle keys for the saved instance state, plus the request code used for camera photo
     * capture.
     */
    companion object {
        val SAVE_INSTANCE_MEDIA_URI_KEY = "mediaUriKey"
        val SAVE_INSTANCE_MEDIA_FILE_PATH_KEY = "filePathKey"
        val SAVE_INSTANCE_REQUEST_NUMBER_KEY = "requestNumberKey"
        val SAVE_INSTANCE_OUTPUT_PATH_KEY = "OutputPathKey"

        val REQUEST_IMAGE_CAPTURE = 20001
    }

    /**
     * Only the first chosen video is used, and picker errors are ignored.
     */
    var mVideoPickerCallBack: VideoPickerCallback = object : VideoPickerCallback {
        override fun onVideosChosen(videos: List<ChosenVideo>) {
            onMediaChosen(videos[0])
        }

        override fun onError(message: String) {
        }
    }

    /**
     * Only the first chosen image is used, and errors leave the current media unchanged.
     */
    private var mImagePickerCallBack: ImagePickerCallback = object : ImagePickerCallback {
        override fun onImagesChosen(images: List<ChosenImage>) {
            // Display images

            onMediaChosen(images[0])
        }

        override fun onError(message: String) {
        }
    }
}
