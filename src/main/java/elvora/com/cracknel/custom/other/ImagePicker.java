/*
 * Gives a screen an image file from the camera or the gallery through one process-wide instance. A
 * caller opens the camera or gallery from an Activity or Fragment. If permissions are missing they
 * are requested instead, and the caller must route onRequestPermissionsResult here, which retries
 * the open for Fragments. The caller must also route onActivityResult to handleActivityResult,
 * which reports the outcome to a PickerListener. The shared imageFile field links the steps: the
 * camera path creates it before launch so the camera writes into it, and the gallery path copies
 * the chosen content into a new file.
 */
package elvora.com.cracknel.custom.other;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;

import com.facebook.FacebookSdk;
import com.google.android.gms.common.util.IOUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ImagePicker {


    public enum Source {GALLERY, CAMERA}

    /**
     * Each handled result ends in exactly one of these callbacks, and onPicked always receives a
     * file that already holds the image.
     */
    public interface PickerListener {
        void onError();

        void onPicked(File image, Source source);

        void onCancel(Source source);
    }

    private static final String TAG = "ImagePicker";
    /**
     * Request codes for startActivityForResult, matched in handleActivityResult; the two
     * permission codes are matched in onRequestPermissionsResult.
     */
    public static final int GALLERY_REQUEST_CODE = 7778;
    public static final int CAMERA_REQUEST_CODE = 7777;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS_GALLERY = 101;
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS_CAMERA = 102;

    /**
     * Created lazily on the first getInstance call, with no locking around the null check.
     */
    private static ImagePicker instance;
    private Application application = null;
    /**
     * File from the last camera launch or gallery copy. A camera result reports whatever this
     * holds, so any open in between replaces it.
     */
    private File imageFile;

    private ImagePicker(Application application) {
        this.application = application;
    }

    public static ImagePicker getInstance() {
        if (instance == null) {
            instance = new ImagePicker(MyApplication.getInstance());
        }
        return instance;
    }

    /**
     * Does nothing when listener is null. Request codes other than the two picker codes are
     * ignored, so callers can pass every activity result here.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent, PickerListener listener) {
        if (listener != null) {
            if (requestCode == CAMERA_REQUEST_CODE) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The camera returns no data here; the image was written to the URI given
                        // in createCameraIntent, so the stored file is reported.
                        listener.onPicked(imageFile, Source.CAMERA);
                        break;
                    case Activity.RESULT_CANCELED:
                        listener.onCancel(Source.CAMERA);
                        break;
                    default:
                        listener.onError();
                        break;
                }
            }
            if (requestCode == GALLERY_REQUEST_CODE) {
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        try {
                            // A null intent or null data throws and ends in onError, as does any
                            // failure while opening or copying.
                            Uri selectedImage = intent.getData();
                            // The picked content may belong to another app, so it is copied into a
                            // local file to give the listener a File.
                            imageFile = getPhotoFile(generateUniqueImageName());
                            try (InputStream inputStream = application.getContentResolver().openInputStream(selectedImage);
                                 FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                                IOUtils.copyStream(inputStream, outputStream);
                            }
                            listener.onPicked(imageFile, Source.GALLERY);
                        } catch (Exception e) {
                            listener.onError();
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        listener.onCancel(Source.GALLERY);
                        break;
                    default:
                        listener.onError();
                        break;
                }
            }
        }
    }

    public void openCamera(Fragment fragment) {
        // When permissions are missing, this returns false after asking for them, and the camera
        // opens later from onRequestPermissionsResult.
        if (checkAndRequestCameraPermissions(fragment.getActivity())) {
            Intent intent = createCameraIntent();

            // A null intent means external storage was not mounted. Having no camera app also
            // lands here, and both cases show the not-enough-space message.
            if (intent != null && intent.resolveActivity(application.getPackageManager()) != null) {
                fragment.startActivityForResult(intent, CAMERA_REQUEST_CODE);
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.no_enough_space, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public void openCamera(Activity activity) {
        if (checkAndRequestCameraPermissions(activity)) {
            Intent intent = createCameraIntent();
            if (intent != null && intent.resolveActivity(application.getPackageManager()) != null) {
                activity.startActivityForResult(intent, CAMERA_REQUEST_CODE);
            } else {
                Toast.makeText(MyApplication.getInstance(), R.string.no_enough_space, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Only the first grant result is checked. After a grant, the matching open is retried with the
     * Fragment, which checks every permission again.
     */
    public void onRequestPermissionsResult(Fragment fragment, int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case REQUEST_ID_MULTIPLE_PERMISSIONS_GALLERY: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openGallery(fragment);
                } else {
                    Toast.makeText(FacebookSdk.getApplicationContext(),
                            "Requires Access to Storage.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case REQUEST_ID_MULTIPLE_PERMISSIONS_CAMERA: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openCamera(fragment);
                } else {
                    Toast.makeText(FacebookSdk.getApplicationContext(),
                            "Requires Access to Camara and Storage.", Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
    }

    public boolean checkAndRequestGalleryPermissions(Activity activity) {
        return checkAndRequestPermissions(activity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                },
                REQUEST_ID_MULTIPLE_PERMISSIONS_GALLERY);
    }

    public boolean checkAndRequestCameraPermissions(Activity activity) {
        return checkAndRequestPermissions(activity, new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA,
                },
                REQUEST_ID_MULTIPLE_PERMISSIONS_CAMERA);
    }

    /**
     * Checks each permission against the application context and requests only those not yet
     * granted. Returns true only when nothing was missing, so the caller can go ahead at once. For
     * example, if only CAMERA is missing, a one-item request is sent with the given code and false
     * is returned.
     */
    private boolean checkAndRequestPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> permissionsNeeded = new ArrayList<>();
        int permissionState;
        for (String permission : permissions) {
            permissionState = ContextCompat.checkSelfPermission(FacebookSdk.getApplicationContext(), permission);
            if (permissionState != PackageManager.PERMISSION_GRANTED) {
                permissionsNeeded.add(permission);
            }
        }

        if (!permissionsNeeded.isEmpty()) {
            String[] result = new String[permissionsNeeded.size()];
            result = permissionsNeeded.toArray(result);
            ActivityCompat.requestPermissions(activity, result, requestCode);
            return false;
        }
        return true;
    }

    private Intent createCameraIntent() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Creates the target file before launch and keeps it in imageFile for
        // handleActivityResult.
        imageFile = getPhotoFile(generateUniqueImageName());

        if (imageFile != null) {
            String authority = String.format("%s.FileProvider", "com.justlin.justlofr");
            // The camera app gets a content URI from FileProvider instead of a file path. The
            // authority must match a provider declared for the app, or this call throws.
            Uri photoURI = FileProvider.getUriForFile(application, authority, imageFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            return intent;
        }
        return null;
    }

    public void openGallery(Fragment fragment) {
        if (checkAndRequestGalleryPermissions(fragment.getActivity())) {
            Intent galleryIntent = createGalleryIntent();
            fragment.startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE);
        }
    }

    public void openGallery(Activity activity) {
        if (checkAndRequestGalleryPermissions(activity)) {
            Intent galleryIntent = createGalleryIntent();
            activity.startActivityForResult(galleryIntent, GALLERY_REQUEST_CODE);
        }
    }

    private Intent createGalleryIntent() {
        Intent galleryIntent = new Intent(Intent.ACTION_PICK);
        galleryIntent.setType("image/*");
        return galleryIntent;
    }

    private String generateUniqueImageName() {
        // The timestamp has one-second resolution, so two names made in the same second are equal.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return "JPEG_" + timeStamp + "_.jpg";
    }

    private String generateUniqueName() {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        return String.format("JPEG_%s_", timeStamp);
    }

    public File getPhotoFile(String fileName) {
        // Returns null when external storage is not mounted. The camera path then shows the
        // no-space message, and the gallery copy fails into onError.
        if (isExternalStorageAvailable()) {
            File storageDir = application.getExternalFilesDir(Environment.DIRECTORY_PICTURES);

            File mediaStorageDir = new File(application.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "APP_TAG");

            if (!mediaStorageDir.exists() && !mediaStorageDir.mkdirs()) {
                Log.d(TAG, "failed to create directory");
            }

            File file;
            try {
                // createTempFile adds random characters between the prefix and the suffix, so the
                // name is unique in the pictures directory. The given fileName is used only when
                // that fails, inside the subfolder made above.
                file = File.createTempFile(generateUniqueName(), ".jpg", storageDir);
            } catch (IOException e) {
                file = new File(String.format("%s%s%s", mediaStorageDir.getPath(), File.separator, fileName));
            }

            return file;
        }
        return null;
    }

    private boolean isExternalStorageAvailable() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }
}
