/*
 * Shows and edits the signed-in customer's name, sex, mobile and email, and manages their profile
 * picture. onCreate fills the views from `customer`, and the toolbar's save button either lists
 * the missing required fields in a dialog or calls saveButtonClicked. For the picture, a context
 * menu offers camera, gallery or delete. The permission-checked camera or gallery call returns
 * through onActivityResult, which starts CropActivity; the cropped result is resized and uploaded
 * by saveImage. temporaryImageFile is shared by showCamera, onActivityResult, onSaveInstanceState
 * and onCreate, so the camera's target file survives activity recreation until the crop result is
 * handled.
 */
package no.welralor.fixit.activity.profile

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.ContextMenu
import android.view.MenuItem
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.webkit.MimeTypeMap
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.net.URI

import no.welralor.fixit.FixITCoreApplication
import no.welralor.fixit.R
import no.welralor.fixit.model.webservice.ImageRestClient
import no.welralor.fixit.model.webservice.handler.StoreImageResponseHandler
import no.welralor.fixit.util.ActionAnalyticType
import no.welralor.fixit.util.DialogUtil
import no.welralor.fixit.util.analytics
import no.welralor.fixit.util.initToolbar
import no.welralor.fixit.util.setSafeClickListener
import no.welralor.fixit.widget.StoredImageLoader
import no.welralor.fixit.widget.StoredImagePickerProfileView

import permissions.dispatcher.NeedsPermission
import permissions.dispatcher.RuntimePermissions

@RuntimePermissions
open class ProfileContactInfoActivity : AbstractProfileActivity() {

  /**
   * Item ids for the picture context menu. onContextItemSelected dispatches by comparing against
   * them, so the three values must stay distinct.
   */
  protected var CAMERA_MENU_ITEM: Int = 0
    private set

  protected val GALLERY_MENU_ITEM: Int = 1

  protected val DELETE_IMAGE_MENU_ITEM: Int = 2

  /**
   * The view fields are bound in onCreate after setContentView. They stay null if onCreate returns
   * early, which is why later code reaches them through safe calls.
   */
  var firstNameField: EditText? = null

  var lastNameField: EditText? = null

  var sexField: Spinner? = null

  var mobileField: EditText? = null

  var emailField: EditText? = null

  var imagePicker: StoredImagePickerProfileView? = null

  public override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    // Returning here, before setContentView, leaves the screen without a layout and every view
    // field null.
    if (customer == null) {
      return
    }

    // Keeps the soft keyboard closed when the screen first opens, even though edit fields are
    // present.
    window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    // Restores the camera target path written by onSaveInstanceState under the same "tempfile"
    // key. A photo taken while the activity was destroyed can then still be sent to cropping.
    if (savedInstanceState != null) {
      val savedpath = savedInstanceState.getString("tempfile")
      if (savedpath != null) {
        temporaryImageFile = File(savedpath)
      }
    }

    setContentView(R.layout.profile_contactinfo)

    // Toolbar
    val toolbar =
        initToolbar(
            findViewById<Toolbar>(com.belvoto.R.id.toolbar),
            this,
            true,
            false,
            false,
            true,
            title.toString(),
            null,
            "Neste")
    toolbar?.setNavigationOnClickListener { onBackPressed() }

    titleBarButtonRight = toolbar?.findViewById<TextView>(R.id.actionButtonRight)
    titleBarButtonRight.text = getString(R.string.profile_save_button)
    titleBarButtonRight.setSafeClickListener {

      // Collects the labels of empty required fields, joined by ", ". For example, an empty first
      // name and email give the first-name label followed by ", " and the mail label. Mobile is
      // not required, and the same four checks appear in isValid.
      var missingFields = ""

      // `?:` binds tighter than `<=`, so this reads as (length or 0) <= 0. A null field or null
      // text therefore counts as missing.
      if (firstNameField?.text?.length ?: 0 <= 0) {
        missingFields += getString(R.string.profile_contactview_option_firstname)
      }

      if (lastNameField?.text?.length ?: 0 <= 0) {
        if (!missingFields.isEmpty()) {
          missingFields += ", "
        }
        missingFields += getString(R.string.profile_contactview_option_lastname)
      }

      // The spinner has only null-free entries, so selectedItem is null only when nothing is
      // selected or the spinner is absent.
      if (sexField?.selectedItem == null) {
        if (!missingFields.isEmpty()) {
          missingFields += ", "
        }
        missingFields += getString(R.string.profile_contactview_option_sex)
      }

      if (emailField?.text?.length ?: 0 <= 0) {
        if (!missingFields.isEmpty()) {
          missingFields += ", "
        }
        missingFields += getString(R.string.profile_contactview_option_mail)
      }

      if (!missingFields.isEmpty()) {
        val dialogMessage = "Det mangler informasjon på din profil:\n$missingFields"

        DialogUtil.showDialog(this, dialogMessage, "Påkrevd informasjon mangler")
      } else {
        saveButtonClicked()
      }
    }

    // The image is loaded from the customer only when no camera capture is pending. With a
    // restored temporary file, the picker is left as it is until the crop result arrives.
    imagePicker = findViewById<View>(R.id.profile_contactview_image) as StoredImagePickerProfileView
    if (temporaryImageFile == null) {
      imagePicker?.setImageOwner(customer)
    }
    // The image and the button both open the same context menu on a plain tap, not only on a long
    // press. The button tap also sends an analytics event before opening the menu.
    registerForContextMenu(imagePicker?.imageView)
    imagePicker?.imageView?.setSafeClickListener { view -> openContextMenu(view) }
    registerForContextMenu(imagePicker?.button)
    imagePicker?.button?.setSafeClickListener { view ->
      analytics.send(ActionAnalyticType.registration_editProfile_view_pictureAdded, null, null)
      openContextMenu(view)
    }

    firstNameField = findViewById<View>(R.id.profile_contactinfo_firstname) as EditText
    lastNameField = findViewById<View>(R.id.profile_contactinfo_lastname) as EditText
    sexField = findViewById<View>(R.id.profile_contactinfo_sex) as Spinner
    mobileField = findViewById<View>(R.id.profile_contactinfo_mobile) as EditText
    emailField = findViewById<View>(R.id.profile_contactinfo_email) as EditText

    firstNameField?.setText(customer.firstName)
    lastNameField?.setText(customer.lastName)
    mobileField?.setText(customer.mobile)
    emailField?.setText(customer.email)

    if (intent != null && intent.hasExtra(EXTRA_FOCUS_ON_EMAIL)) {
      intent.getBooleanExtra(EXTRA_FOCUS_ON_EMAIL, false)
    }

    // The mobile field only shows an informational dialog when tapped; its text is not copied back
    // in setValuesInCustomerObject.
    mobileField?.setSafeClickListener {
      DialogUtil.showDialog(
          this,
          getString(R.string.profile_contact_mobile_alert_text),
          getString(R.string.profile_contact_mobile_alert_title))
    }

    // Spinner positions map to customer.sex: 0 is female and 1 is male. setSelection passes
    // customer.sex straight through as the index, and setValuesInCustomerObject writes the
    // position back the same way.
    val cats =
        arrayOf(
            getString(R.string.generic_sex_female), getString(R.string.generic_sex_male)
        )
    val dataAdapterGender =
        ArrayAdapter(this, R.layout.list_item_gender, cats)
    dataAdapterGender.setDropDownViewResource(R.layout.list_item_gender)
    sexField?.setAdapter(dataAdapterGender)
    sexField?.setSelection(customer.sex)

    val textWatcher = object : TextWatcher {
      override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

      }

      override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

      }

      override fun afterTextChanged(s: Editable) {
        validate()
      }
    }
    firstNameField?.addTextChangedListener(textWatcher)
    lastNameField?.addTextChangedListener(textWatcher)
    emailField?.addTextChangedListener(textWatcher)

    sexField?.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
      override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
        validate()
      }

      override fun onNothingSelected(parent: AdapterView<*>) {
        validate()
      }
    }

    validate()
    hideKeyboard(emailField)
  }

  /**
   * Closes the soft keyboard that belongs to the window holding the given view.
   */
  fun hideKeyboard(view: View?) {
    val inputMethodManager =
        getSystemService(Activity.INPUT_METHOD_SERVICE) as? InputMethodManager
    inputMethodManager?.hideSoftInputFromWindow(view?.windowToken, 0)
  }

  /**
   * The menu is rebuilt each time it opens. Camera appears only when the device has a camera and
   * external storage is mounted, because showCamera writes its file there. Delete appears only
   * while the image view currently shows a drawable.
   */
  override fun onCreateContextMenu(
      menu: ContextMenu?, v: View?,
      menuInfo: ContextMenu.ContextMenuInfo?
  ) {
    super.onCreateContextMenu(menu, v, menuInfo)

    menu?.setHeaderTitle("Profilbilde")

    val state = Environment.getExternalStorageState()

    if (hasCamera() && state == Environment.MEDIA_MOUNTED) {
      menu?.add(0, CAMERA_MENU_ITEM, 0, R.string.generic_imagepicker_photo)
    }

    menu?.add(0, GALLERY_MENU_ITEM, 0, R.string.generic_imagepicker_gallery)

    if (imagePicker?.imageView?.drawable != null) {
      menu?.add(0, DELETE_IMAGE_MENU_ITEM, 0, R.string.generic_imagepicker_delete)
    }
  }

  /**
   * True when the device reports any camera, or a front camera specifically.
   */
  private fun hasCamera(): Boolean {
    return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ||
        hasFrontCamera()
  }

  fun hasFrontCamera(): Boolean {
    return packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)
  }

  /**
   * Returns true for the three picture actions and false for anything else, so unrecognised items
   * are left for other handling.
   */
  override fun onContextItemSelected(item: MenuItem): Boolean {

    if (item.itemId == CAMERA_MENU_ITEM) {
      showCameraWithPermissionCheck()
    } else if (item.itemId == GALLERY_MENU_ITEM) {
      showGalleryWithPermissionCheck()
    } else if (item.itemId == DELETE_IMAGE_MENU_ITEM) {
      deleteImage()
    } else {
      return false
    }

    return true
  }

  /**
   * The file the camera app writes the photo into. showCamera sets it and onSaveInstanceState
   * persists it. It is deleted and cleared after a crop result has been processed.
   */
  protected var temporaryImageFile: File? = null

  /**
   * Runs only once both permissions are granted, when reached through the generated
   * showCameraWithPermissionCheck.
   */
  @NeedsPermission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
  public fun showCamera() {
    if (Environment.getExternalStorageState() != Environment.MEDIA_MOUNTED) {
      val builder = AlertDialog.Builder(this)
      builder.setMessage("Ekstern lagring (SD Card) kreves.").setCancelable(true).create()
          .show()
    } else {
      // Appending the current millisecond count gives each capture a fresh file name in the app's
      // external files directory.
      temporaryImageFile =
          File(
              FixITCoreApplication.getApp().getExternalFilesDir(null),
              "profile_temp_image" + System.currentTimeMillis().toString() + ".jpg")
      // An existing file is replaced by an empty one; otherwise the parent directories are created
      // first. Failures here are only logged, and the exists() check below decides whether capture
      // goes ahead.
      if (temporaryImageFile!!.exists()) {
        try {
          temporaryImageFile!!.delete()
          temporaryImageFile!!.createNewFile()
        } catch (ex: Exception) {
          ex.printStackTrace()
        }

      } else {
        try {
          temporaryImageFile!!.parentFile.mkdirs()
          temporaryImageFile!!.createNewFile()
        } catch (ex: Exception) {
          ex.printStackTrace()
          Log.e("fixit", "could not create temp image", ex)
        }

      }

      if (temporaryImageFile!!.exists()) {

        // The URI is passed as EXTRA_OUTPUT, so the camera app writes the full-size photo into
        // temporaryImageFile instead of returning a thumbnail in the result. The read-grant flag
        // gives the receiving app access to that URI.
        val photoUri = FixITCoreApplication.getUriFromFile(this, temporaryImageFile)
        val takePictureIntent =
            Intent(MediaStore.ACTION_IMAGE_CAPTURE, null)
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)

        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

        startActivityForResult(takePictureIntent, Companion.CAMERA_RESPONSE)
      } else {
        val builder = AlertDialog.Builder(this)
        builder
            .setMessage("Kunne ikke opprette fil. Sjekk at du har ledig plass på telefonen.")
            .setCancelable(true).create().show()
      }
    }
  }

  override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<String>,
      grantResults: IntArray
  ) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    onRequestPermissionsResult(requestCode, grantResults)
  }

  /**
   * Asks for any openable JPEG content. The picked URI comes back in onActivityResult with
   * GALLERY_RESPONSE.
   */
  @NeedsPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
  internal fun showGallery() {
    val intent = Intent(Intent.ACTION_GET_CONTENT)
    intent.type = "image/jpeg"
    intent.addCategory(Intent.CATEGORY_OPENABLE)
    startActivityForResult(intent, Companion.GALLERY_RESPONSE)
  }

  /**
   * Clears the shown image right away, then passes null to saveImage, which hands it to storeImage
   * as the customer's new image.
   */
  protected fun deleteImage() {
    imagePicker?.imageView?.setImageDrawable(null)
    saveImage(null)
  }

  /**
   * Clears the StoredImageLoader cache, then uploads with a handler. On success the picker is
   * pointed at the returned file and its owner is set again to reload the view. Both success and
   * failure hide the loading spinner, and failure also shows an error dialog. Exceptions thrown
   * while starting the upload are only logged.
   */
  protected open fun saveImage(bitmap: Bitmap?) {
    try {
      StoredImageLoader.clearCache()
      ImageRestClient.storeImage(
          customer, bitmap, object : StoreImageResponseHandler() {
        override fun onStart() {
        }

        override fun onSuccess(path: File) {
          // update widget
          imagePicker?.setPreferCachePath(path)
          imagePicker?.setImageOwner(customer) // force an update of the imageView
          try {
            imagePicker?.loadingSpinner?.visibility = View.GONE
          } catch (ex: Exception) {
            ex.printStackTrace()
          }

        }

        override fun onFailure(throwable: Throwable) {
          try {
            imagePicker?.loadingSpinner?.visibility = View.GONE
          } catch (ex: Exception) {
            ex.printStackTrace()
          }

          DialogUtil.showError(this@ProfileContactInfoActivity, throwable)
        }
      })
    } catch (ex: Exception) {
      ex.printStackTrace()
    }

  }

  /**
   * Copies the edited values into customer. isChanged is set as soon as any field differs and is
   * never reset here, so earlier changes are not lost. Mobile is not copied.
   */
  override fun setValuesInCustomerObject() {

    val newFirstName = firstNameField?.text.toString()
    if (!isChanged && newFirstName != customer.firstName) {
      isChanged = true
    }
    customer.firstName = newFirstName

    val newLastName = lastNameField?.text.toString()
    if (!isChanged && newLastName != customer.lastName) {
      isChanged = true
    }
    customer.lastName = newLastName

    // selectedItemPosition is null only when sexField is null. In that case sex is stored as 0 and
    // the female event is sent. Position 1 sends the male event and stores 1.
    val newSex = sexField?.selectedItemPosition
    if (!isChanged && (newSex == null || newSex != customer.sex)) {
      isChanged = true
    }

    if (newSex == null || newSex == 0) {
      analytics.send(ActionAnalyticType.registration_editGender_view_femaleSelected, null, null)
    } else {
      analytics.send(ActionAnalyticType.registration_editGender_view_maleSelected, null, null)
    }
    if (newSex != null) {
      customer.sex = newSex
    } else {
      customer.sex = 0
    }

    val newEmail = emailField?.text.toString()
    if (!isChanged && newEmail != customer.email) {
      isChanged = true
    }
    customer.email = newEmail
  }

  /**
   * Saving is the next step on this screen: it calls updateCustomer with a progress text.
   */
  public override fun loadNextStep() {
    updateCustomer("Lagrer profil...")
  }

  protected fun validate() {}

  /**
   * Requires the same four fields as the save button check. Thanks to the elvis defaults, a null
   * view counts as empty rather than throwing.
   */
  protected override fun isValid(): Boolean {

    return firstNameField?.text?.length ?: 0 > 0 &&
        lastNameField?.text?.length ?: 0 > 0 &&
        sexField?.selectedItem != null &&
        emailField?.text?.length ?: 0 > 0
  }

  /**
   * Decodes a bitmap from a read-only file descriptor opened through the content resolver, then
   * closes the descriptor.
   */
  @Throws(IOException::class)
  private fun getBitmapFromUri(uri: Uri): Bitmap {
    val parcelFileDescriptor = contentResolver.openFileDescriptor(uri, "r")
    val fileDescriptor = parcelFileDescriptor?.fileDescriptor
    val image = BitmapFactory.decodeFileDescriptor(fileDescriptor)
    parcelFileDescriptor?.close()
    return image
  }

  /**
   * Results arrive in two stages. A successful camera or gallery result starts CropActivity, and
   * the crop result is then resolved to a file, resized by the picker and uploaded. Results that
   * are not RESULT_OK are ignored.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)
    if (requestCode == CropActivity.REQUEST_CROP) {
      if (resultCode == Activity.RESULT_OK && data != null) {
        val uri = data.data
        if (uri != null) {
          try {
            // getRealPathFromURI throws IOException when no existing file can be found. The outer
            // catch only logs it, so temporaryImageFile is then neither deleted nor cleared.
            val imageFile = File(getRealPathFromURI(uri, this))

            val resizedBitmap =
                imagePicker?.getResizedBitmapFromPickedImage(
                    this, requestCode, data, imageFile)

            if (resizedBitmap != null) {
              saveImage(resizedBitmap)
            } else {
              Toast.makeText(this, "Intet bilde ble valgt", Toast.LENGTH_SHORT).show()
            }

            // The camera's temporary file is removed once the crop has been handled, whether or
            // not a bitmap was produced.
            try {
              val f = temporaryImageFile
              f?.delete()
            } catch (ex: Exception) {
              ex.printStackTrace()
            }

            temporaryImageFile = null
          } catch (ex: Exception) {
            ex.printStackTrace()
          }
        }
      }
    } else if (resultCode == Activity.RESULT_OK && (requestCode == Companion.CAMERA_RESPONSE || requestCode == Companion.GALLERY_RESPONSE)) {

      // The camera path hands CropActivity the temporary file path with true as the third
      // argument, and the gallery path hands it the content URI string with false. Without a
      // stored temporary file or returned data, nothing happens.
      if (requestCode == Companion.CAMERA_RESPONSE && temporaryImageFile != null) {
        CropActivity.start(this, temporaryImageFile?.path, true)
      } else if (requestCode == Companion.GALLERY_RESPONSE && data?.data != null) {
        CropActivity.start(this, data?.data?.toString(), false)
      }
    }
  }

  @Throws(IOException::class)
  fun getRealPathFromURI(contentUri: Uri, context: Context): String {
    var uri: String?
    val path = contentUri.toString()
    if (path.startsWith("file://")) {
      val file = File(URI.create(contentUri.toString()))
      if (file.exists()) {
        uri = file.absolutePath
        return uri
      } else {
        throw IOException("Path does not exist = " + file.absolutePath)
      }
    } else {
      uri = getRealPathFromURICamera(contentUri, context)
      if (uri == null) uri = getRealPathFromURIGallery(contentUri, context)

      if (uri != null) {
        val file = File(uri)
        if (file.exists()) {
          return uri
        } else {
          throw IOException("Path does not exist = " + file.absolutePath)
        }
      }

      throw IOException("Could not find path")
    }
  }

  /**
   * Expects a last path segment such as "image:42", which is split on ':' into ["image", "42"].
   * The second part is used as the _ID when querying the DATA column of the images table chosen by
   * getUri.
   */
  fun getRealPathFromURIGallery(contentUri: Uri, context: Context): String? {
    System.out.println("getRealPathFromURIGallery.contentUri = " + contentUri)
    val wholeID = contentUri.lastPathSegment
    val id = wholeID?.split(":".toRegex())?.dropLastWhile { it.isEmpty() }?.toTypedArray()
    // Segments without a colon, such as "42", yield one part, so the method returns null.
    if ((id?.size ?: 0) < 2) return null
    val imageId = id?.get(1)
    val column = arrayOf(MediaStore.Images.Media.DATA)
    val uri = getUri()
    val sel = MediaStore.Images.Media._ID + "=?"
    val cursor =
        context.contentResolver.query(uri, column, sel, arrayOf(imageId), null) ?: return null

    // The cursor is closed in finally on both the found and the not-found paths.
    try {
      if (cursor.moveToFirst()) {
        val columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA)
        return cursor.getString(columnIndex)
      }
      return null
    } finally {
      cursor.close()
    }
  }

  /**
   * Returns the text after the last '/' in the URI path. For example, "/a/b/photo.jpg" gives
   * "photo.jpg", a path without '/' gives null, and a path ending in '/' gives "".
   */
  fun getFileName(uri: Uri?): String? {
    var uri = uri ?: return null
    val uriString = uri.path ?: return null
    val i = uriString.lastIndexOf('/')
    return if (i != -1) uriString.substring(i + 1) else null
  }

  /**
   * The display name only gates the copy: any non-empty last segment causes the content to be
   * copied into a new temp file in cacheDir. The path of that copy is returned, not a path of the
   * original. This is why the gallery lookup runs only for URIs without such a segment.
   */
  @Throws(FileNotFoundException::class)
  fun getRealPathFromURICamera(contentUri: Uri, context: Context): String? {

    val displayName = getFileName(contentUri)

    if (!TextUtils.isEmpty(displayName)) {

      val cacheDir = context.cacheDir

      var cacheFile: File? = null

      try {
        cacheFile = File.createTempFile("tmp", "immg", cacheDir)
      } catch (e: IOException) {
        e.printStackTrace()
      }

      copy(context, contentUri, cacheFile)

      return cacheFile!!.absolutePath
    }

    return null
  }

  /**
   * `use` closes both streams even when copying throws. If the resolver returns no input stream,
   * the destination is created but left empty.
   */
  @Throws(FileNotFoundException::class)
  private fun copy(context: Context, srcUri: Uri, dstFile: File?) {
    context.contentResolver.openInputStream(srcUri).use { `is` ->
      FileOutputStream(dstFile).use { outS -> `is`?.copyTo(outS) }
    }
  }

  /**
   * Chooses the internal images table when external storage is not mounted, and the external one
   * otherwise. The state comparison ignores case.
   */
  fun getUri(): Uri {
    val state = Environment.getExternalStorageState()
    if (!state.equals(Environment.MEDIA_MOUNTED, ignoreCase = true)) {
      return MediaStore.Images.Media.INTERNAL_CONTENT_URI
    }

    return MediaStore.Images.Media.EXTERNAL_CONTENT_URI
  }

  /**
   * Maps the resolver's reported type to an extension through MimeTypeMap, and returns the literal
   * "image/png" when no mapping exists.
   */
  fun getMimeType(uri: Uri, context: Context): String {
    val cr = context.contentResolver
    val mimeType: String =
        MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri)) ?: "image/png"
    return mimeType
  }

  /**
   * Persists the camera target path under "tempfile", the key onCreate reads back, so a capture in
   * progress survives recreation.
   */
  protected override fun onSaveInstanceState(outState: Bundle) {
    super.onSaveInstanceState(outState)
    if (temporaryImageFile != null) {
      outState.putString("tempfile", temporaryImageFile!!.absolutePath)
    }
  }

  /**
   * onActivityResult checks CropActivity.REQUEST_CROP first and then these two codes, so the two
   * values must differ from each other and from that code.
   */
  companion object {

    val EXTRA_FOCUS_ON_EMAIL = "no.welralor.fixit.model.vo.EXTRA_FOCUS_ONEMAIL"

    private const val CAMERA_RESPONSE = 56
    private const val GALLERY_RESPONSE = 55
  }
}
