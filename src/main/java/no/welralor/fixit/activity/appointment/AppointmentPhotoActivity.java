/*
 * Lets the user view, capture, pick, rotate, delete and save a before photo and an after photo of
 * one appointment, shown one at a time behind two tabs. onCreate reads the appointment and
 * starting tab from the intent, restores pending-pick state, and installs load listeners that
 * reapply a pan/zoom matrix and rotation kept in app settings. The photo button opens a context
 * menu whose camera and gallery items go through the permissions dispatcher to showCamera or
 * showGallery. Those start another activity, and onActivityResult hands the decoded bitmap to
 * saveOriginalImage for upload, local backup and reload. The toolbar save button stores both
 * layouts, then uploads composite renderings before and then after, ending with RESULT_OK. The
 * field currentImage decides which of the two images every tab, menu, rotate, delete and result
 * step acts on.
 */
package no.welralor.fixit.activity.appointment;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.StringTokenizer;

import no.welralor.fixit.FixITCoreApplication;
import no.welralor.fixit.R;
import no.welralor.fixit.activity.FixITCoreActivity;
import no.welralor.fixit.model.vo.Appointment;
import no.welralor.fixit.model.vo.ImageOwner;
import no.welralor.fixit.model.webservice.ImageRestClient;
import no.welralor.fixit.model.webservice.handler.StoreImageResponseHandler;
import no.welralor.fixit.util.BitmapUtil;
import no.welralor.fixit.util.DialogUtil;
import no.welralor.fixit.util.ViewUtilKt;
import no.welralor.fixit.widget.RotatableBitmapDrawable;
import no.welralor.fixit.widget.StoredImageLoader;
import no.welralor.fixit.widget.StoredImageView;
import no.welralor.fixit.widget.StoredTouchImagePickerView;

public class AppointmentPhotoActivity extends FixITCoreActivity {
    
    /**
     * Intent extra key for the Appointment parcelable. onCreate and nearly every method
     * dereference the appointment, so callers must supply it.
     */
    public static final String EXTRA_APPOINTMENT =
            "no.welralor.fixit.activity.appointment.AppointmentPhotoActivity.EXTRA_APPOINTMENT";
    /**
     * Intent extra key for the first image to show. When it is missing the value is IMAGE_BOTH,
     * which onCreate resolves to one tab.
     */
    public static final String EXTRA_CURRENT_IMAGE =
            "no.welralor.fixit.activity.appointment.AppointmentPhotoActivity.EXTRA_CURRENT_IMAGE";
    
    /**
     * Values for currentImage and selectingImage. IMAGE_BOTH is only meaningful as the incoming
     * extra, and _getCachePathForImage treats every value other than IMAGE_AFTER as the before
     * image.
     */
    public static final int IMAGE_BEFORE = 0;
    public static final int IMAGE_AFTER = 1;
    public static final int IMAGE_BOTH = 2;
    
    /**
     * Appointment read from the intent; it supplies the ID used in every settings key and file
     * name, the history flag and the photo permissions.
     */
    Appointment appointment;
    
    /**
     * The two image containers are shown one at a time by showBeforeImage and showAfterImage. The
     * button container holds the overlapping tabs.
     */
    RelativeLayout afterImageContainer, beforeImageContainer, buttonContainer;
    
    Button beforeTab;
    Button afterTab;
    
    ImageButton rotateButton;
    ImageButton photoButton;
    
    /**
     * Picker views for each image. Each exposes a StoredImageView, a hidden button used only as a
     * context-menu anchor, and rotate and pick-decoding helpers.
     */
    StoredTouchImagePickerView beforeImage;
    StoredTouchImagePickerView afterImage;
    
    /**
     * Tab currently shown, IMAGE_BEFORE or IMAGE_AFTER once onCreate finishes. It is set by
     * showBeforeImage, showAfterImage and the placeholder clicks, and is saved across recreation.
     */
    protected int currentImage;
    /**
     * When true, onResume opens the photo menu once after the first layout. It is cleared on
     * restore, when the extra was IMAGE_BOTH, and by the layout listener itself.
     */
    boolean showSheet = true;
    
    /**
     * Image whose new picture is being chosen, or -1 when no pick is pending. While it matches,
     * setupBeforeImageOwner and setupAfterImageOwner skip rebinding that view to the stored image.
     */
    protected int selectingImage = -1;
    
    /**
     * Item ids shared by onCreateContextMenu and onContextItemSelected, so they must stay
     * distinct.
     */
    protected final int CAMERA_MENU_ITEM = 0;
    protected final int GALLERY_MENU_ITEM = 1;
    protected final int DELETE_IMAGE_MENU_ITEM = 2;
    
    /**
     * Camera output file. It survives recreation through saved state and is deleted and set to
     * null once a result is handled.
     */
    protected File temporaryImageFile;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.appointment_photo);
        
        // Default IMAGE_BOTH marks that the caller did not ask for a specific image.
        currentImage = getIntent().getIntExtra(EXTRA_CURRENT_IMAGE, IMAGE_BOTH);
        appointment = getIntent().getParcelableExtra(EXTRA_APPOINTMENT);
        
        // On recreation the pending camera file, tab and selection are restored. The value -1
        // means nothing was stored, so the defaults above stay in place.
        if (savedInstanceState != null) {
            String tempFile = savedInstanceState.getString("tempfile");
            if (tempFile != null) {
                temporaryImageFile = new File(tempFile);
            }
            
            int currentImageState = savedInstanceState.getInt("currentimage", -1);
            if (currentImageState != -1) {
                currentImage = currentImageState;
            }
            
            int selectingImageState = savedInstanceState.getInt("selectingimage", -1);
            if (selectingImageState != -1) {
                selectingImage = selectingImageState;
            }
            
            // A restored activity already had its chance to show the menu, so onResume must not
            // open it again.
            showSheet = false;
        }
    
        Toolbar toolbar = ViewUtilKt.initToolbar(findViewById(com.belvoto.R.id.toolbar), this,
                true, false, false, true, getString(R.string.appointment_photo_title),
                null,
                getString(R.string.profile_save_button));
    
        // The toolbar's navigation arrow behaves like the system back button and does not save.
        toolbar.setNavigationOnClickListener(clicked -> onBackPressed());
        
        TextView rightActionButton = toolbar.findViewById(R.id.actionButtonRight);
        
        rightActionButton.setText(getString(R.string.profile_save_button));
        rightActionButton.setEnabled(true);
        
        // The right action button is the only entry to the full save chain in clickedSaveButton.
        rightActionButton.setOnClickListener(clicked -> clickedSaveButton());
        
        afterImageContainer = (RelativeLayout) findViewById(R.id.appointment_photo_after_container);
        beforeImageContainer = (RelativeLayout) findViewById(R.id.appointment_photo_before_container);
        
        beforeImage = (StoredTouchImagePickerView) findViewById(R.id.appointment_photo_before);
        beforeImage.getImageView().setFixedMaxSize(0);
        
        afterImage = (StoredTouchImagePickerView) findViewById(R.id.appointment_photo_after);
        afterImage.getImageView().setFixedMaxSize(0);
        
        buttonContainer = (RelativeLayout) findViewById(R.id.appointment_photo_button_container);
        beforeTab = (Button) findViewById(R.id.appointment_photo_before_tab);
        afterTab = (Button) findViewById(R.id.appointment_photo_after_tab);
        
        rotateButton = (ImageButton) findViewById(R.id.appointment_photo_rotate_button);
        photoButton = (ImageButton) findViewById(R.id.appointment_photo_image_button);
        
        // After-image load listener. A null bitmap shows the placeholder. Otherwise the
        // placeholder is hidden and the saved layout is reapplied on a later UI pass, once the
        // view can take it.
        afterImage.getImageView().setStoredImageViewListener(new StoredImageView.StoredImageViewListener() {
            @Override
            public void onImageUpdated(final Bitmap bitmap) {
                if (bitmap == null) {
                    setupAfterNoImage();
                } else {
                    Button noImage = (Button) findViewById(R.id.appointment_photo_after_no_image);
                    noImage.setVisibility(View.GONE);
                    
                    afterImage.getImageView().getImageView().post(new Runnable() {
                        public void run() {
                            // loadMatrix returns null when no layout was ever stored for this
                            // appointment, and that null is passed on unchanged.
                            Matrix matrix = loadMatrix("AppointmentImageLayout_after_" + appointment.getAppointmentID());
                        
                            int rotation = FixITCoreApplication.getSettings()
                                    .getInt("AppointmentImageLayout_after_rotation_" +
                                            appointment.getAppointmentID(), 0);
    
                            RotatableBitmapDrawable drawable = new RotatableBitmapDrawable(bitmap, rotation);
    
                            String storedSize = FixITCoreApplication.getSettings()
                                    .getString("AppointmentImageLayout_after_size_" +
                                            appointment.getAppointmentID(), null);
    
                            String currentSize = drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
                            // The saved matrix and rotation only apply when the stored "WxH"
                            // string matches the new drawable. For example, stored "1200x900" and
                            // a new 1200x900 drawable restore the layout, while a 900x1200
                            // drawable leaves the image as the loader set it.
                            if (!(storedSize != null && storedSize.equals(currentSize))) {
                                // Image has changed size, reset rotate
                                drawable.setRotation(0);
                            } else {
                                afterImage.getImageView().getImageView().setImageDrawable(drawable, true, matrix, 5);
                            }
                        }
                    });
                }
            }
        });
    
        // Binds the stored after image only for history appointments. Otherwise it shows the
        // not-yet-done placeholder.
        setupAfterImageOwner();
        
        // Before-image counterpart of the listener above, reading the before keys from settings.
        beforeImage.getImageView().setStoredImageViewListener(new StoredImageView.StoredImageViewListener() {
            @Override
            public void onImageUpdated(final Bitmap bitmap) {
                if (bitmap == null) {
                    setupBeforeNoImage();
                } else {
                    Button noImage = (Button) findViewById(R.id.appointment_photo_before_no_image);
                    noImage.setVisibility(View.GONE);
                    
                    beforeImage.getImageView().post(new Runnable() {
                        @Override
                        public void run() {
                            Matrix matrix = loadMatrix("AppointmentImageLayout_before_" + appointment.getAppointmentID());
                            int rotation = FixITCoreApplication.getSettings()
                                    .getInt("AppointmentImageLayout_before_rotation_" +
                                            appointment.getAppointmentID(), 0);
    
                            RotatableBitmapDrawable drawable = new RotatableBitmapDrawable(bitmap, rotation);
    
                            String storedSize = FixITCoreApplication.getSettings()
                                    .getString("AppointmentImageLayout_before_size_" +
                                            appointment.getAppointmentID(), null);
    
                            String currentSize = drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight();
                            if (!(storedSize != null && storedSize.equals(currentSize))) {
                                // Image has changed size, reset rotate
                                drawable.setRotation(0);
                            } else {
                                beforeImage.getImageView().getImageView().setImageDrawable(drawable, true, matrix, 5);
                            }
                        }
                    });
                }
            }
        });
    
        // The before image is bound for every appointment, unless its pick is pending after
        // recreation.
        setupBeforeImageOwner();
        
        // Context menus hang off hidden buttons and are opened from code in clickedPhotoButton.
        // The photo button and the placeholders are therefore the only ways to reach them.
        registerForContextMenu(beforeImage.button);
        beforeImage.button.setVisibility(View.GONE);
        
        registerForContextMenu(afterImage.button);
        afterImage.button.setVisibility(View.GONE);
        
        beforeTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showBeforeImage();
            }
        });
        
        afterTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAfterImage();
            }
        });
        
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickedPhotoButton();
            }
        });
        
        rotateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rotation acts on the visible tab, and any value other than IMAGE_BEFORE goes to
                // the after image.
                if (currentImage == IMAGE_BEFORE) {
                    beforeImage.rotate();
                } else {
                    afterImage.rotate();
                }
            }
        });
        
        if (currentImage == IMAGE_BOTH) {
            // Show the after image once the appointment is history, otherwise the before image
            currentImage = appointment.getHistory() ? IMAGE_AFTER : IMAGE_BEFORE;
            // No automatic menu when the caller left the choice of image open.
            showSheet = false;
        }
        
        // Applies tab selection and container visibility for the resolved image, and sets
        // currentImage again.
        if (currentImage == IMAGE_BEFORE) {
            showBeforeImage();
        } else {
            showAfterImage();
        }
    }
    
    /**
     * Overrides the base hook so that no window features are requested.
     */
    @Override
    public void initWindowFeature() {
        
    }
    
    /**
     * Returns true only when the after view was bound to the appointment's stored image.
     * Non-history appointments get a text-only placeholder instead, and a pending after pick
     * leaves the view untouched.
     */
    protected boolean setupAfterImageOwner() {
        boolean values;
        if (appointment.getHistory()) {
            if (selectingImage != IMAGE_AFTER) {
                // The local original copy is offered as the view's preferred cache file for this
                // image.
                File file = AppointmentPhotoActivity.getOriginalPathForImage(IMAGE_AFTER, appointment);
                afterImage.getImageView().setPreferCachePath(file);
                afterImage.getImageView().setImageOwner(appointment);
                
                values = true;
            } else {
                values = false;
            }
        } else {
            Button noImage = (Button) findViewById(R.id.appointment_photo_after_no_image);
            noImage.setVisibility(View.VISIBLE);
            noImage.setCompoundDrawables(null, null, null, null);
            noImage.setText(getString(R.string.appointment_photo_after_not_history));
            values = false;
        }
        return values;
    }
    
    /**
     * Shows the after placeholder, marked selected when the appointment allows an after photo. A
     * tap targets the after image and runs the same path as the photo button.
     */
    protected void setupAfterNoImage() {
        Button noImage = (Button) findViewById(R.id.appointment_photo_after_no_image);
        noImage.setVisibility(View.VISIBLE);
        noImage.setSelected(appointment.canPhotoAfterImage());
        
        noImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentImage = IMAGE_AFTER;
                clickedPhotoButton();
            }
        });
    }
    
    /**
     * Binds the before view with the owner from getTimebokBesokImageOwner, the same owner used for
     * before uploads and backups. It returns false only while a before pick is pending.
     */
    protected boolean setupBeforeImageOwner() {
        if (selectingImage != IMAGE_BEFORE) {
            File file = AppointmentPhotoActivity.getOriginalPathForImage(IMAGE_BEFORE, appointment);
            beforeImage.getImageView().setPreferCachePath(file);
            beforeImage.getImageView().setImageOwner(appointment.getTimebokBesokImageOwner());
            
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Before counterpart of setupAfterNoImage, using canPhotoBeforeImage for the selected state.
     */
    protected void setupBeforeNoImage() {
        Button noImage = (Button) findViewById(R.id.appointment_photo_before_no_image);
        noImage.setVisibility(View.VISIBLE);
        noImage.setSelected(appointment.canPhotoBeforeImage());
        
        noImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                currentImage = IMAGE_BEFORE;
                clickedPhotoButton();
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        // Waits for a global layout so the anchor views exist on screen before openContextMenu
        // runs. The listener clears showSheet and removes itself, so the menu opens once.
        if (showSheet) {
            photoButton.getViewTreeObserver()
                    .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            showSheet = false;
                            clickedPhotoButton();
                            
                            photoButton.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    });
        }
    }
    
    /**
     * Renders the view into a composite bitmap and compresses it as JPEG at quality 100 in memory,
     * then writes the bytes to the target file. It returns true only when the write succeeds. A
     * failed render or compression deletes the target file and returns false.
     */
    public static boolean saveScaledBitmap(View view, final File to) {
        byte[] data = null;
        Bitmap bitmap = BitmapUtil.createCompositeImage(view);
        if (bitmap != null) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            boolean success = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
            // The bytes are already held in the stream, so the bitmap is released at once and any
            // error from recycling is ignored.
            try {
                bitmap.recycle();
            } catch (Throwable e) {
    
            }
            if (success) {
                data = bytes.toByteArray();
            }
        }
        
        // Deleting here means a failed render leaves no file at that path.
        if (data == null) {
            to.delete();
            return false;
        }
        
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(to);
            stream.write(data);
            stream.flush();
            return true;
        } catch (Throwable e) {
            Log.e("fixit", "error image", e);
        } finally {
            try {
                stream.close();
            } catch (Exception e) {
                Log.e("fixit", "error writing image", e);
            }
        }
        return false;
    }
    
    /**
     * Callback type with a no-op onSaved, meant to be overridden by callers that want the saved
     * file.
     */
    public static class CompositeImageSavedHandler {
        public void onSaved(File path) {
            
        }
    }
    
    /**
     * Local file holding the untouched original of an image. It serves as the preferred cache path
     * and as the backup target before uploads.
     */
    public static File getOriginalPathForImage(int image, Appointment appointment) {
        return _getCachePathForImage("original", image, appointment);
    }
    
    /**
     * Builds a name in the app's external files directory from the prefix, the side and the hash
     * of the appointment ID. For example, "original", IMAGE_AFTER and hash 12345 give
     * original_after_12345, and a negative hash keeps its minus sign.
     */
    public static File _getCachePathForImage(String prefix, int image, Appointment appointment) {
        int id = appointment.getAppointmentID().hashCode();
        String filename = prefix + "_" + (image == IMAGE_AFTER ? "after" : "before") + "_" + id;
        File output = new File(FixITCoreApplication.getApp().getExternalFilesDir(null), filename);
        // Creates the directory when it is missing. Failures are logged and the path is still
        // returned.
        if (output.getParentFile() == null || !output.getParentFile().exists()) {
            try {
                output.getParentFile().mkdirs();
            } catch (Exception e) {
                Log.e("fixit", "could not create temp image", e);
            }
        }
        return output;
    }
    
    /**
     * Serialises the 3x3 matrix as nine comma-separated floats in row order. The identity gives
     * "1.0,0.0,0.0,0.0,1.0,0.0,0.0,0.0,1.0". commit writes synchronously.
     */
    protected void storeMatrix(String key, Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        
        String str = "";
        for (int i = 0; i < 9; i++) {
            str += values[i];
            if (i != 8) {
                str += ",";
            }
        }
        
        FixITCoreApplication.getSettings().edit().putString(key, str).commit();
    }
    
    /**
     * Inverse of storeMatrix, returning null when the key is absent. The value must hold exactly
     * the nine-value format that storeMatrix writes.
     */
    protected Matrix loadMatrix(String key) {
        String values = FixITCoreApplication.getSettings().getString(key, null);
        if (values != null) {
            StringTokenizer tokens = new StringTokenizer(values, ",");
            float[] floats = new float[9];
            int pos = 0;
            while (tokens.hasMoreElements()) {
                String tok = tokens.nextToken();
                floats[pos] = Float.parseFloat(tok);
                pos++;
            }
            Matrix m = new Matrix();
            m.setValues(floats);
            return m;
        }
        return null;
    }
    
    /**
     * Only runs when an image is shown. Stores the matrix, the rotation and the "WxH" size that
     * the load listener in onCreate compares before restoring the layout. The cast expects the
     * shown drawable to be a RotatableBitmapDrawable.
     */
    protected void saveBeforeMatrix() {
        if (beforeImage.getImageView().hasImage()) {
            Matrix matrix = beforeImage.getImageView().getImageView().getDisplayMatrix();
            storeMatrix("AppointmentImageLayout_before_" + appointment.getAppointmentID(), matrix);
    
            RotatableBitmapDrawable drawable = (RotatableBitmapDrawable) beforeImage.getImageView()
                    .getImageView().getDrawable();
            int rotation = drawable.getRotation();
    
            // One editor writes rotation and size together, so both always match the same
            // drawable.
            FixITCoreApplication.getSettings().edit()
                    .putInt("AppointmentImageLayout_before_rotation_" +
                            appointment.getAppointmentID(), rotation)
                    .putString("AppointmentImageLayout_before_size_" +
                            appointment.getAppointmentID(), drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight())
                    .commit();
        }
    }
    
    /**
     * After-image mirror of saveBeforeMatrix, writing the after keys that the onCreate listener
     * reads.
     */
    protected void saveAfterMatrix() {
        if (afterImage.getImageView().hasImage()) {
            Matrix matrix = afterImage.getImageView().getImageView().getDisplayMatrix();
            storeMatrix("AppointmentImageLayout_after_" + appointment.getAppointmentID(), matrix);
    
            RotatableBitmapDrawable drawable = (RotatableBitmapDrawable) afterImage.getImageView()
                    .getImageView().getDrawable();
            int rotation = drawable.getRotation();
    
            FixITCoreApplication.getSettings().edit()
                    .putInt("AppointmentImageLayout_after_rotation_" +
                            appointment.getAppointmentID(), rotation)
                    .putString("AppointmentImageLayout_after_size_" +
                            appointment.getAppointmentID(), drawable.getIntrinsicWidth() + "x" + drawable.getIntrinsicHeight())
                    .commit();
        }
    }
    
    protected void clickedSaveButton() {
        // Makes the before view visible before it is rendered into a composite.
        // saveScaledAfterImage switches to the after view the same way before rendering it.
        showBeforeImage();
        // Both layouts are persisted before any upload, so they survive even if an upload fails.
        saveBeforeMatrix();
    
        saveAfterMatrix();
    
        StoredImageLoader.clearCache();
    
        
        // Starts the chain: before upload, then on success the after upload, then
        // onFinishedSaving. A failure shows an error and stops the chain, leaving the activity
        // open.
        saveScaledBeforeImage();
    }
    
    /**
     * When a before image is shown, it first backs up the owner's image to the original path, but
     * only when no local original exists yet. It then uploads a composite of the whole picker
     * view, so pan, zoom and rotation are part of the stored image.
     */
    protected void saveScaledBeforeImage() {
        if (beforeImage.getImageView().hasImage()) {
            File prefFile = getOriginalPathForImage(IMAGE_BEFORE, appointment);
            if (!prefFile.exists()) {
                Log.i("fixit", "should backup before");
                ImageRestClient.backupImage(appointment.getTimebokBesokImageOwner(), prefFile);
            } else {
                Log.i("fixit", "has backup before");
            }
            
            ImageRestClient.storeImage(appointment.getTimebokBesokImageOwner(),
                    BitmapUtil.createCompositeImage(beforeImage),
                    new StoreImageResponseHandler() {
                        @Override
                        public void onStart() {
                            // The progress dialog opens when the upload starts. Neither callback
                            // here dismisses it before the chain continues or an error is shown.
                            showProgressDialog(AppointmentPhotoActivity.this,
                                    "Lagrer før-bilde...");
                        }
                        
                        @Override
                        public void onSuccess(File file) {
                            saveScaledAfterImage();
                        }
                        
                        @Override
                        public void onFailure(Throwable error) {
                            DialogUtil.showError(AppointmentPhotoActivity.this, error);
                        }
                    });
        } else {
            saveScaledAfterImage();
        }
    }
    
    /**
     * Same steps as saveScaledBeforeImage for the after image, with the appointment itself as
     * owner. With no after image it finishes straight away.
     */
    protected void saveScaledAfterImage() {
        showAfterImage();
    
        if (afterImage.getImageView().hasImage()) {
            File prefFile = getOriginalPathForImage(IMAGE_AFTER, appointment);
            if (!prefFile.exists()) {
                Log.i("fixit", "should backup after");
                ImageRestClient.backupImage(appointment, prefFile);
            } else {
                Log.i("fixit", "has backup after");
            }
        
            ImageRestClient.storeImage(appointment,
                    BitmapUtil.createCompositeImage(afterImage),
                    new StoreImageResponseHandler() {
                        @Override
                        public void onStart() {
                            showProgressDialog(AppointmentPhotoActivity.this,
                                    "Lagrer etter-bilde...");
                        }
                    
                        @Override
                        public void onSuccess(File file) {
                            onFinishedSaving();
                        }
                    
                        @Override
                        public void onFailure(Throwable error) {
                            DialogUtil.showError(AppointmentPhotoActivity.this, error);
                        }
                    });
        } else {
            onFinishedSaving();
        }
    }
    
    /**
     * Returns the incoming intent as the result, so the caller gets its own extras back with
     * RESULT_OK.
     */
    protected void onFinishedSaving() {
        setResult(RESULT_OK, getIntent());
        finish();
    }
    
    /**
     * Opens the menu for the visible image. For the after image this needs a history appointment;
     * otherwise only a warning dialog is shown.
     */
    protected void clickedPhotoButton() {
        if (currentImage == IMAGE_BEFORE) {
            // Allow taking or choosing before image for all
            openContextMenu(beforeImage.button);
        } else if (appointment.getHistory()) {
            openContextMenu(afterImage.button);
        } else {
            // Warn that appointment has not been done yet
            DialogUtil.showDialog(this,
                    "Etter-bilde kan legges til etter at besøket er gjennomført.",
                    null);
        }
    }
    
    /**
     * Switches to the before tab. bringChildToFront draws the selected tab above its overlapping
     * neighbour, and invalidate repaints the container.
     */
    protected void showBeforeImage() {
        logUsedMemory("showBeforeImage");
        
        currentImage = IMAGE_BEFORE;
        
        beforeTab.setSelected(true);
        afterTab.setSelected(false);
        
        buttonContainer.bringChildToFront(beforeTab);
        buttonContainer.invalidate();
        
        beforeImageContainer.setVisibility(View.VISIBLE);
        afterImageContainer.setVisibility(View.GONE);
    }
    
    /**
     * After-tab mirror of showBeforeImage.
     */
    protected void showAfterImage() {
        logUsedMemory("showAfterImage");
        
        currentImage = IMAGE_AFTER;
        
        beforeTab.setSelected(false);
        afterTab.setSelected(true);
        
        buttonContainer.bringChildToFront(afterTab);
        buttonContainer.invalidate();
        
        beforeImageContainer.setVisibility(View.GONE);
        afterImageContainer.setVisibility(View.VISIBLE);
    }
    
    /**
     * Builds the menu for currentImage. Before allows gallery always, camera when
     * canPhotoBeforeImage is true, and delete when a drawable is shown. After allows camera when
     * canPhotoAfterImage is true and gallery only for history appointments. Camera also needs
     * hasCamera and mounted external storage. For example, before tab, unmounted storage and a
     * shown image give gallery and delete.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        boolean allowGallery = true, allowCamera = false, allowDelete = false;
    
        if (currentImage == IMAGE_BEFORE) {
            menu.setHeaderTitle("Før-bilde");
            allowCamera = appointment.canPhotoBeforeImage();
            allowDelete = beforeImage.image.getImageView().getDrawable() != null;
        } else {
            menu.setHeaderTitle("Etter-bilde");
            allowCamera = appointment.canPhotoAfterImage();
            allowGallery = appointment.getHistory();
            allowDelete = afterImage.image.getImageView().getDrawable() != null;
        }
    
        String state = Environment.getExternalStorageState();
        if (allowCamera &&
                hasCamera() &&
                state.equals(Environment.MEDIA_MOUNTED)) {
    
            menu.add(Menu.NONE, CAMERA_MENU_ITEM, Menu.NONE, R.string.generic_imagepicker_photo);
        }
    
        if (allowGallery) {
            menu.add(Menu.NONE, GALLERY_MENU_ITEM, Menu.NONE, R.string.generic_imagepicker_gallery);
        }
    
        if (allowDelete) {
            menu.add(Menu.NONE, DELETE_IMAGE_MENU_ITEM, Menu.NONE, R.string.generic_imagepicker_delete);
        }
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Camera and gallery go through the permissions dispatcher, which calls showCamera or
        // showGallery once permission is granted. Unknown ids return false so the selection is not
        // consumed.
        if (item.getItemId() == CAMERA_MENU_ITEM) {
            AppointmentPhotoActivityPermissionsDispatcher.showCameraWithPermissionCheck(this);
        } else if (item.getItemId() == GALLERY_MENU_ITEM) {
            AppointmentPhotoActivityPermissionsDispatcher.showGalleryWithPermissionCheck(this);
        } else if (item.getItemId() == DELETE_IMAGE_MENU_ITEM) {
            deleteImage();
        } else {
            return false;
        }
        return true;
    }

    /**
     * Needs mounted external storage. It recreates one fixed, empty temp file in the app's
     * external files directory, so only one capture can be pending. selectingImage is set only
     * once the file exists, and request code 56 marks a camera result.
     */
    protected void showCamera() {
        String state = Environment.getExternalStorageState();
        if (!state.equals(Environment.MEDIA_MOUNTED)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Ekstern lagring (SD Card) kreves.").setCancelable(true).create().show();
            return;
        }
    
        temporaryImageFile = new File(FixITCoreApplication.getApp()
                .getExternalFilesDir(null), "appointment_temp_image.jpg");
        if (temporaryImageFile.exists()) {
            try {
                temporaryImageFile.delete();
                temporaryImageFile.createNewFile();
            } catch (Exception e) {
            }
        } else {
            try {
                temporaryImageFile.getParentFile().mkdirs();
                temporaryImageFile.createNewFile();
            } catch (Exception e) {
                Log.e("fixit", "could not create temp image", e);
            }
        }
    
        if (!temporaryImageFile.exists()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Kunne ikke opprette fil. Sjekk at du har ledig plass på telefonen.")
                    .setCancelable(true)
                    .create()
                    .show();
            return;
        }
    
        selectingImage = currentImage;
    
        // The file is passed as a content URI from getUriFromFile, so the camera app writes its
        // output there.
        Uri outputVar = FixITCoreApplication.getUriFromFile(this, temporaryImageFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, outputVar);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivityForResult(intent, 56);
    }
    
    /**
     * Asks for an openable JPEG with request code 55. No temp file is involved, and the picked
     * image arrives in the result data.
     */
    protected void showGallery() {
        selectingImage = currentImage;
        
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/jpeg");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, 55);
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding lets the dispatcher run the pending showCamera or showGallery after the user
        // answers.
        AppointmentPhotoActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
    
    /**
     * Clears the shown image, switches the picker to its alternate child, and shows the
     * placeholder. It then deletes the local original and uploads a null bitmap for the same owner
     * through saveOriginalImage.
     */
    protected void deleteImage() {
        if (currentImage == IMAGE_AFTER) {
            afterImage.image.getImageView().setImageDrawable(null);
            afterImage.image.setDisplayedChild(1);
            setupAfterNoImage();
        } else if (currentImage == IMAGE_BEFORE) {
            beforeImage.image.getImageView().setImageDrawable(null);
            beforeImage.image.setDisplayedChild(1);
            setupBeforeNoImage();
        }
        
        try {
            File file = getOriginalPathForImage(currentImage, appointment);
            file.delete();
        } catch (Exception e) {
            Log.e("fixit", "delete original error", e);
        }
        
        saveOriginalImage(null, 0);
    }
    
    /**
     * Uploads a new original for currentImage, or null when deleting. onStart clears
     * selectingImage so the rebinding in onSuccess is no longer skipped. On success a returned
     * file is backed up to the original path, the view is rebound, and a replacement listener is
     * installed before reload.
     */
    protected void saveOriginalImage(final Bitmap bitmap, final int rotation) {
        StoredImageLoader.clearCache();

        final ImageOwner owner = (currentImage == IMAGE_BEFORE ?
                appointment.getTimebokBesokImageOwner() :
                appointment);
        
        ImageRestClient.storeImage(owner, bitmap,
                new StoreImageResponseHandler() {
                    @Override
                    public void onStart() {
                        selectingImage = -1;
                        showProgressDialog(AppointmentPhotoActivity.this, "Lagrer bilde...");
                    }
                    
                    @Override
                    public void onSuccess(File file) {
                        if (file != null && file.exists()) {
                            Log.i("fixit", "exists");
                            // now backup file
                            File path = getOriginalPathForImage(currentImage, appointment);
                            ImageRestClient.backupImage(owner, path);
                        }
        
                        if (currentImage == IMAGE_BEFORE) {
                            setupBeforeImageOwner();
                            // This listener replaces the one from onCreate for later loads too.
                            // Instead of restoring saved settings, it applies the rotation read
                            // from the picked image and saves the resulting layout at once.
                            beforeImage.getImageView().setStoredImageViewListener(new StoredImageView.StoredImageViewListener() {
                                @Override
                                public void onImageUpdated(Bitmap bitmap) {
                                    if (bitmap == null) {
                                        setupBeforeNoImage();
                                    } else {
                                        Button noImage = (Button) findViewById(R.id.appointment_photo_before_no_image);
                                        noImage.setVisibility(View.GONE);
            
                                        beforeImage.rotate(rotation);
                
                                        saveBeforeMatrix();
                                    }
                                }
                            });
                            // Reload triggers the listener above with the newly stored image.
                            beforeImage.getImageView().reloadImage();
                        } else if (currentImage == IMAGE_AFTER) {
                            setupAfterImageOwner();
                            afterImage.getImageView().setStoredImageViewListener(new StoredImageView.StoredImageViewListener() {
                                @Override
                                public void onImageUpdated(Bitmap bitmap) {
                                    if (bitmap == null) {
                                        setupAfterNoImage();
                                    } else {
                                        Button noImage = (Button) findViewById(R.id.appointment_photo_after_no_image);
                                        noImage.setVisibility(View.GONE);
            
                                        afterImage.rotate(rotation);
                
                                        saveAfterMatrix();
                                    }
                                }
                            });
                            afterImage.getImageView().reloadImage();
                        }
                    }
    
                    @Override
                    public void onFailure(Throwable error) {
                        DialogUtil.showError(AppointmentPhotoActivity.this, error);
                    }
                });
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result or an unknown request code ends the pick. Both views are rebound so
        // their stored images show again.
        if (resultCode != RESULT_OK || (requestCode != 56 && requestCode != 55)) {
            selectingImage = -1;
            setupAfterImageOwner();
            setupBeforeImageOwner();
        } else {
            Bitmap bitmap = null;
            int rotation = 0;
            if (currentImage == IMAGE_AFTER) {
                // Decodes the camera file for code 56 or the returned data for code 55 into a
                // resized bitmap. The rotation is only read when decoding worked. Otherwise the
                // pick ends and the stored image is reloaded.
                bitmap = afterImage.getResizedBitmapFromPickedImage(this,
                        requestCode, data, temporaryImageFile);
                if (bitmap != null) {
                    rotation = afterImage.getRotationFromPickedImage(this,
                            requestCode, data, temporaryImageFile);
                } else {
                    selectingImage = -1;
                    setupAfterImageOwner();
                    afterImage.getImageView().reloadImage();
                }
            } else if (currentImage == IMAGE_BEFORE) {
                bitmap = beforeImage.getResizedBitmapFromPickedImage(this,
                        requestCode, data, temporaryImageFile);
                if (bitmap != null) {
                    rotation = beforeImage.getRotationFromPickedImage(this,
                            requestCode, data, temporaryImageFile);
                } else {
                    selectingImage = -1;
                    setupBeforeImageOwner();
                    beforeImage.getImageView().reloadImage();
                }
            }
            
            // The camera's temp file is removed whether or not decoding worked, and any error from
            // the delete is ignored.
            try {
                temporaryImageFile.delete();
            } catch (Exception e) {
                
            }
            temporaryImageFile = null;
            // A decoded bitmap goes to upload with its rotation. Otherwise the user sees a short
            // toast.
            if (bitmap != null) {
                saveOriginalImage(bitmap, rotation);
            } else {
                selectingImage = -1;
                Toast.makeText(this, "Bilde ble ikke valgt", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores the three values that onCreate restores. A selectingImage of -1 is saved as well
        // and simply restores the default.
        super.onSaveInstanceState(outState);
        if (temporaryImageFile != null) {
            outState.putString("tempfile",
                    temporaryImageFile.getAbsolutePath());
        }
        outState.putInt("currentimage", currentImage);

        outState.putInt("selectingimage", selectingImage);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
    }
}
