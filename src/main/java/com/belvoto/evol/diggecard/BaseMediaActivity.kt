/*
 * Lets a subclass screen pick or capture one image or video and show its thumbnail. A dialog click
 * is turned into a request number by ChooserHelper. After a permission check, that number starts a
 * gallery picker or a camera intent. Results come back through onActivityResult or the picker
 * callbacks, are wrapped in a Media held in mMedia, and are loaded with Picasso into the ImageView
 * the subclass returns from getThumbnailIv. The request number and capture URI go into the
 * saved-instance Bundle, so a result that arrives after the activity is recreated can still be
 * handled.
 */
package com.belvoto.evol.diggecard

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider

import com.belvoto.data.model.Media
import com.belvoto.data.model.ResourceType
import com.karumi.dexter.Dexter
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionDeniedResponse
import com.karumi.dexter.listener.PermissionGrantedResponse
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.single.PermissionListener
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.CameraVideoPicker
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

abstract class BaseMediaActivity : AppCompatActivity(), DialogInterface.OnClickListener {

    /**
     * Holds the last chosen or captured media. Each successful pick or capture replaces it; before
     * that, its three fields are null.
     */
    protected var mMedia: Media = Media(null, null, null)
    protected var mFilePath: String? = null
    /**
     * Set in onClick before any permission prompt, so chooseMedia can be run again when a grant
     * arrives later through onRequestPermissionsResult or the Dexter listener. It is saved in the
     * Bundle because the prompt can outlive this activity instance.
     */
    private var mRequestNumber: Int = 0

    internal lateinit var mPicasso: Picasso
    internal lateinit var mPermissionUtils: PermissionUtils
    internal lateinit var mPermissionListener: PermissionListener

    /**
     * Content URI given to the camera as EXTRA_OUTPUT. The camera writes the photo there, and
     * onActivityResult reads the image from this field, not from the result Intent.
     */
    internal var mCapturePhotoUri: Uri? = null
    internal lateinit var mCurrentPhotoPath: String
    /**
     * Kept as a field so onActivityResult can reuse it to submit the gallery result.
     */
    internal var mVideoPicker: VideoPicker? = null
    internal var mImagePicker: ImagePicker? = null
    internal var mCameraImagePicker: CameraImagePicker? = null

    internal var mCameraVideoPicker: CameraVideoPicker? = null
    internal var mOutputPath: String? = null

    open fun getChooser() : ChooserType{
        return ChooserType.VIDEO_AND_IMAGE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val builder = Picasso.Builder(this)
        builder.listener { picasso, uri, exception -> }
        mPicasso = builder.build()
        mPermissionUtils = PermissionUtils()

        // Must always check for null bundle
        if (savedInstanceState != null) {
            // mOutputPath is not read here; onRestoreInstanceState restores it.
            mFilePath = savedInstanceState.getString(SAVE_INSTANCE_MEDIA_FILE_PATH_KEY)
            mRequestNumber = savedInstanceState.getInt(SAVE_INSTANCE_REQUEST_NUMBER_KEY)
            mCapturePhotoUri = savedInstanceState.getParcelable(SAVE_INSTANCE_MEDIA_URI_KEY)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(SAVE_INSTANCE_OUTPUT_PATH_KEY, mOutputPath)
        outState.putString(SAVE_INSTANCE_MEDIA_FILE_PATH_KEY, mFilePath)
        outState.putInt(SAVE_INSTANCE_REQUEST_NUMBER_KEY, mRequestNumber)
        outState.putParcelable(SAVE_INSTANCE_MEDIA_URI_KEY, mCapturePhotoUri)
        super.onSaveInstanceState(outState)
    }


    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        // The containsKey check keeps the current mOutputPath when the Bundle has no entry for it,
        // instead of setting it to null.
        if (savedInstanceState != null && savedInstanceState.containsKey(
                SAVE_INSTANCE_OUTPUT_PATH_KEY
            )
        ) {
            mOutputPath = savedInstanceState.getString(SAVE_INSTANCE_OUTPUT_PATH_KEY)
        }
        super.onRestoreInstanceState(savedInstanceState)
    }



    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        // Cancelled or failed results are ignored, and mMedia keeps its previous value. Each
        // request code is tested separately, and a code matches at most one branch.
        if (resultCode == Activity.RESULT_OK) {
            // If the activity was recreated after pickVideoFromGallery, the field is null, so a
            // new picker is built before the result is submitted.
            if (requestCode == 5333) {
                if (mVideoPicker == null) {
                    mVideoPicker = VideoPicker(this)
                    mVideoPicker!!.setVideoPickerCallback(mVideoPickerCallBack)
                }
                mVideoPicker!!.submit(data)
            }
            // mImagePicker is assigned only here, so the first image result always builds it.
            // pickPhotoFromGallery uses a local picker instead.
            if (requestCode == 3111) {
                if (mImagePicker == null) {
                    mImagePicker = ImagePicker(this)

                    mImagePicker!!.setImagePickerCallback(mImagePickerCallBack)
                }
                mImagePicker!!.submit(data)
            }
            if (requestCode == REQUEST_IMAGE_CAPTURE) {
                // The photo is at the URI saved before the camera started, so that URI is both the
                // media and its thumbnail. If the URI is null, the result is dropped.
                if (mCapturePhotoUri != null) {
                    val cameraImageUri = mCapturePhotoUri
                    mMedia = Media(cameraImageUri, ResourceType.IMAGE, cameraImageUri!!)
                    loadThumbnail(mMedia)
                }
            }
            if (requestCode == DigConstants.REQUEST_VIDEO_CAPTURE) {
                // The video URI comes from the result Intent, which is asserted non-null. Its
                // thumbnail is made by getThumbnailPath.
                val mVideoUri = data!!.data
                mMedia = Media(mVideoUri, ResourceType.VIDEO, getThumbnailPath(mVideoUri)
                )
                loadThumbnail(mMedia)
            }
        }
    }

    /**
     * Creates a unique .jpg in the app's external Pictures directory. The name is JPEG_, then the
     * timestamp, then an underscore, then a random part added by createTempFile. The absolute path
     * is recorded in mCurrentPhotoPath.
     */
    @Throws(IOException::class)
    private fun createImageFile(): File {
        // Create an image file name
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        val imageFileName = "JPEG_" + timeStamp + "_"
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val image = File.createTempFile(
            imageFileName, /* prefix */
            ".jpg", /* suffix */
            storageDir      /* directory */
        )

        // Save a file: path for use with ACTION_VIEW intents
        mCurrentPhotoPath = image.absolutePath
        return image
    }

    /**
     * The camera starts only if some activity handles the intent and the file was created.
     * Otherwise nothing happens and no result is returned. getUriForFile throws
     * IllegalArgumentException if the file is not under a path configured for that authority.
     */
    private fun dispatchTakePictureIntent() {
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).also { takePictureIntent ->
            // Ensure that there's a camera activity to handle the intent
            takePictureIntent.resolveActivity(packageManager)?.also {
                // Create the File where the photo should go
                val photoFile: File? = try {
                    createImageFile()
                } catch (ex: IOException) {
                    // Error occurred while creating the File
                    null
                }
                // Continue only if the File was successfully created
                photoFile?.also {
                    mCapturePhotoUri = FileProvider.getUriForFile(
                        this,
                        "com.belvoto.provider",
                        it
                    )
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, mCapturePhotoUri)
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE)
                }
            }
        }
    }

    override fun onClick(
        dialog: DialogInterface,
        which: Int
    ) {

        // The index of the clicked item is mapped and stored first, because the permission grant
        // may arrive later.
        mRequestNumber = ChooserHelper.getChooserRequestNumber(which)

        // If the check returns true, media is chosen at once. Otherwise Dexter requests
        // WRITE_EXTERNAL_STORAGE, and media is chosen only when it is granted; a denial or a
        // rationale does nothing.
        if (mPermissionUtils.hasPermissionShowDialog(
                this, PermissionUtils.MY_PERMISSIONS_CAMERA_STORAGE,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)){
            chooseMedia(mRequestNumber)
        } else {

            Dexter.withActivity(this).withPermission(
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            ).withListener(
                object : PermissionListener {
                    override fun onPermissionRationaleShouldBeShown(
                        permission: PermissionRequest?,
                        token: PermissionToken?
                    ) {

                    }

                    override fun onPermissionDenied(response: PermissionDeniedResponse?) {

                    }

                    override fun onPermissionGranted(response: PermissionGrantedResponse?) {
                        chooseMedia(mRequestNumber)
                    }

                }
            ).check()
        }
    }

    /**
     * Request numbers outside these four are ignored.
     */
    private fun chooseMedia(mRequestNumber: Int) {
        when (mRequestNumber) {
            ChooserHelper.REQUEST_PICK_PICTURE -> pickPhotoFromGallery()
            ChooserHelper.REQUEST_CAPTURE_VIDEO -> shootVideo()
            ChooserHelper.REQUEST_PICK_VIDEO -> pickVideoFromGallery()
            ChooserHelper.REQUEST_CAPTURE_PICTURE -> dispatchTakePictureIntent()
        }
    }

    /**
     * If no app handles video capture, nothing happens.
     */
    private fun shootVideo() {
        val intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
        val cameraAvailable = intent.resolveActivity(packageManager) != null
        when {
            cameraAvailable -> {
                startActivityForResult(intent, DigConstants.REQUEST_VIDEO_CAPTURE)
            }
        }
    }

    private fun pickVideoFromGallery() {
        // Stored in the field so a later onActivityResult can reuse it.
        mVideoPicker = VideoPicker(this)
        mVideoPicker!!.setVideoPickerCallback(mVideoPickerCallBack)

        mVideoPicker!!.pickVideo()
    }

    private fun pickPhotoFromGallery() {
        val imagePicker = ImagePicker(this)
        imagePicker.setImagePickerCallback(mImagePickerCallBack)
        imagePicker.pickImage()
    }
    internal var mVideoPickerCallBack: VideoPickerCallback = object : VideoPickerCallback {
        override fun onVideosChosen(list: List<ChosenVideo>) {
            // Only the first chosen video is used, and picker errors are ignored.
            val chosenVideo = list[0]
            this@BaseMediaActivity.onMediaChosen(chosenVideo)
        }

        override fun onError(s: String) {}
    }
    internal var mImagePickerCallBack: ImagePickerCallback = object : ImagePickerCallback {

        override fun onImagesChosen(images: List<ChosenImage>) {
            this@BaseMediaActivity.onMediaChosen(images[0])
        }

        override fun onError(message: String) {

        }
    }

    /**
     * A ChosenFile of any other type leaves mMedia unchanged, but the thumbnail is still reloaded
     * from the previous mMedia.
     */
    private fun onMediaChosen(chosenFile: ChosenFile) {
        if (chosenFile is ChosenVideo) {
            mMedia = buildMediaFromChosenVideo(chosenFile)
        } else if (chosenFile is ChosenImage) {
            mMedia = buildMediaFromChosenImage(chosenFile)
        }
        loadThumbnail(mMedia)
    }

    private fun buildMediaFromChosenVideo(chosenVideo: ChosenVideo): Media {

        // Builds file URIs from the picker's local paths. The preview thumbnail path is passed
        // both as a URI and as the raw string.
        return Media(
            Uri.fromFile(File(chosenVideo.originalPath)), ResourceType.VIDEO, Uri.fromFile(
                File(chosenVideo.previewThumbnail)
            ), chosenVideo.previewThumbnail
        )

    }

    private fun buildMediaFromChosenImage(chosenImage: ChosenImage): Media {

        // Like buildMediaFromChosenVideo, but uses the image's thumbnailPath.
        return Media(
            Uri.fromFile(File(chosenImage.originalPath)), ResourceType.IMAGE, Uri.fromFile(
                File(chosenImage.thumbnailPath)
            ), chosenImage.thumbnailPath
        )
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        when (requestCode) {
            // Resumes the saved request only if every requested permission was granted.
            PermissionUtils.MY_PERMISSIONS_CAMERA_STORAGE -> {
                if (mPermissionUtils.isAllGranted(grantResults)) {
                    chooseMedia(mRequestNumber)
                }

            }
        }
    }

    /**
     * For null media nothing is loaded and the hook gets false. Picasso loads asynchronously, so
     * true means the request was started, not that the image is already shown.
     */
    protected fun loadThumbnail(media: Media?){
        media?.run {  thumbnailConfigs(thumbnailUri).into(getThumbnailIv()) }
        postThumbSetHook(media != null)

    }


    protected abstract fun getThumbnailIv(): ImageView


    /**
     * This can be used if you need to run code after a thumbnail ImageView has been set (Or not)
     * @param success is true if thumbnail was set otherwise false
     */
    protected open fun postThumbSetHook(success: Boolean) {}

    /**
     * Default request: the image is scaled to fit within 150x150 with its aspect ratio kept. For
     * example, a 600x300 image becomes 150x75.
     */
    protected open fun thumbnailConfigs(thumbnailUri: Uri?): RequestCreator {
        return mPicasso.load(thumbnailUri).resize(150, 150)
            .centerInside()
    }


    /**
     * Finds the video's file path in the DATA column, makes a MINI_KIND frame thumbnail, and
     * stores it in the shared image collection. It returns Uri.EMPTY if the cursor is null or
     * empty, the path is null, or no thumbnail can be made.
     */
    fun getThumbnailPath(contentURI: Uri?): Uri {
        val projection = arrayOf(MediaStore.Images.Media.DATA)
        // managedQuery ties the cursor to this activity's lifecycle, so it is not closed here.
        val cursor = managedQuery(contentURI, projection, null, null, null)
        if (cursor == null) return Uri.EMPTY
        val column_index = cursor
            .getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
        if (!cursor.moveToFirst()) return Uri.EMPTY
        val videoPath = cursor.getString(column_index) ?: return Uri.EMPTY
        val thumbnail = ThumbnailUtils.createVideoThumbnail(
            videoPath,
            MediaStore.Images.Thumbnails.MINI_KIND
        ) ?: return Uri.EMPTY
        val tempUri = getImageUri(thumbnail)
        return tempUri
    }

    fun getImageUri(inImage: Bitmap): Uri {
        val bytes = ByteArrayOutputStream()
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes)
        // insertImage adds the bitmap as a new row titled "Title" and returns that row's URI as a
        // string, which is parsed into the result.
        val path = MediaStore.Images.Media.insertImage(
            contentResolver,
            inImage,
            "Title",
            null
        )
        return Uri.parse(path)
    }

    companion object {
        /**
         * Keys for the saved-instance Bundle.
         */
        val SAVE_INSTANCE_MEDIA_URI_KEY = "mediaUriKey"
        val SAVE_INSTANCE_MEDIA_FILE_PATH_KEY = "filePathKey"
        val SAVE_INSTANCE_REQUEST_NUMBER_KEY = "requestNumberKey"
        val SAVE_INSTANCE_OUTPUT_PATH_KEY = "OutputPathKey"
        /**
         * Request code for camera photos, matched in onActivityResult.
         */
        val REQUEST_IMAGE_CAPTURE = 20001
    }
}
