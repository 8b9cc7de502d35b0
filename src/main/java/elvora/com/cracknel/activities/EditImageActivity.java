/*
 * Lets the user crop and rotate an image file received through the intent, then saves the result
 * as a JPEG and returns its File to the caller. The image is decoded into an EditableImageView.
 * Two tab strips drive the edits: the main strip handles rotation, entering crop mode and
 * reloading, and the crop strip handles confirming or leaving a crop. The two strips cross-fade
 * into each other when crop mode starts or ends. On accept, the current bitmap is written on a
 * background AsyncTask while a loader dialog is shown, and the activity finishes with RESULT_OK.
 */
package elvora.com.cracknel.activities;

import android.animation.Animator;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import elvora.com.cracknel.R;
import elvora.com.cracknel.animations.SimpleAnimatorListener;
import elvora.com.cracknel.custom.dialogs.LoaderDialog;
import elvora.com.cracknel.custom.views.EditableImageView;
import elvora.com.cracknel.custom.views.tabs.TabsHolder;

import com.isseiaoki.simplecropview.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EditImageActivity extends AbstractActivity implements TabsHolder.TabSelectedListener {

    /**
     * The same key carries the incoming File in the launch intent and the saved File in the result
     * intent.
     */
    public static final String KEY_FILE = "KEY_FILE";

    /**
     * These are ids from the crop strip. They reuse values from the main strip because each strip
     * reports to its own listener.
     */
    public static final int CROP_CLOSE = 0;
    public static final int CROP_DONE = 2;
    public static final int CROP = 4;
    public static final int DELETE = 6;

    /**
     * These are ids from the main strip, handled by the activity's own onTabSelected together with
     * CROP and DELETE.
     */
    public static final int ROTATE_LEFT = 0;
    public static final int ROTATE_RIGHT = 2;

    private File file = null;

    private EditableImageView ivImage = null;
    private TabsHolder editTabsHolder = null;
    private TabsHolder editCropTabsHolder = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_image);
        setTitle(getString(R.string.editImage));
        setupViews();
        loadImage();
    }

    @Override
    public int getToolbarId() {
        return R.id.mToolbar;
    }

    private void loadImage() {
        // The file is read from the intent on every call, so a reload always goes back to the file
        // passed at launch.
        file = (File) getIntent().getSerializableExtra(KEY_FILE);
        Uri source = Uri.fromFile(file);
        // Try-with-resources closes the stream. An IOException is only logged, and the view keeps
        // whatever image it had.
        try (InputStream input = getContentResolver().openInputStream(source)) {
            // decodeStream returns null if the data cannot be decoded, and that null is handed to
            // the view.
            Bitmap bitmapImage = BitmapFactory.decodeStream(input);
            ivImage.setImageBitmap(bitmapImage);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected boolean hasToolbar() {
        return true;
    }

    @Override
    protected void setUpToolbar() {
        super.setUpToolbar();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void setupViews() {
        ivImage = findViewById(R.id.ivImage);
        editTabsHolder = findViewById(R.id.editTabsHolder);
        editCropTabsHolder = findViewById(R.id.editCropTabsHolder);

        editTabsHolder.setTabSelectedListener(this);
        // Each strip gets its own listener, so overlapping ids do not collide: 0 means CROP_CLOSE
        // or ROTATE_LEFT, and 2 means CROP_DONE or ROTATE_RIGHT.
        editCropTabsHolder.setTabSelectedListener(new CropTabSelectedListener());
    }

    private class CropTabSelectedListener implements TabsHolder.TabSelectedListener {

        @Override
        public void onTabSelected(int tabId) {
            switch (tabId) {
                // Closing the crop discards the crop frame, keeps the current image and switches
                // back to the main strip.
                case CROP_CLOSE:
                    ivImage.setCropEnabled(false);
                    crossFadeTabChange(editCropTabsHolder, editTabsHolder);
                    break;

                case CROP_DONE:
                    Bitmap bitmap = ivImage.getCroppedBitmap();
                    // Both sides must be larger than 10 pixels. For example, an 8x200 crop fails
                    // this check: a toast is shown and crop mode stays on so the frame can be
                    // adjusted.
                    if (bitmap.getHeight() > 10 && bitmap.getWidth() > 10) {
                        ivImage.setImageBitmap(bitmap);
                        ivImage.setCropEnabled(false);
                        crossFadeTabChange(editCropTabsHolder, editTabsHolder);
                    } else {
                        Toast.makeText(EditImageActivity.this, R.string.cropped_image_is_too_small,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

            }
        }
    }

    private void rotate(final CropImageView.RotateDegrees degrees) {
        // Rotation finishes asynchronously, so the dialog stays up until the finish callback
        // dismisses it.
        final LoaderDialog loaderDialog = LoaderDialog.show(this);
        ivImage.rotateImage(degrees, new EditableImageView.RotationFinishListener() {
            @Override
            public void onFinish() {
                loaderDialog.dismiss();
            }
        });
    }

    @Override
    public void onTabSelected(int tabId) {
        switch (tabId) {
            case ROTATE_LEFT:
                // A 270-degree turn is a quarter turn opposite to the 90-degree turn used for
                // ROTATE_RIGHT.
                rotate(CropImageView.RotateDegrees.ROTATE_270D);
                break;

            case ROTATE_RIGHT:
                rotate(CropImageView.RotateDegrees.ROTATE_90D);
                break;

            case CROP:
                crossFadeTabChange(editTabsHolder, editCropTabsHolder);
                ivImage.setCropEnabled(true);
                break;

            // Reloading the launch file throws away every crop and rotation made so far.
            case DELETE:
                loadImage();
                break;
        }
    }

    private void crossFadeTabChange(final TabsHolder currentTabsHolder,
            final TabsHolder targetTabsHolder) {
        // The current strip fades to 0 over 300 ms. When that fade starts, the target is made
        // visible and fades to 1 over the same 300 ms. When it ends, the current strip is hidden.
        currentTabsHolder.animate()
                .alpha(0f)
                .setDuration(300)
                .setListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        targetTabsHolder.setVisibility(View.VISIBLE);
                        targetTabsHolder.animate()
                                .alpha(1f)
                                .setDuration(300)
                                .setListener(null)
                                .start();
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // GONE, not just zero alpha, so the faded strip stops taking space and
                        // receiving touches.
                        currentTabsHolder.setVisibility(View.GONE);
                    }
                })
                .start();
    }

    /**
     * The View parameter lets this act as a click handler. Any exception thrown while preparing
     * the save, such as a failed cast, is logged and the activity stays open.
     */
    public void onAcceptClicked(View view) {
        try {
            overwriteBitmap();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void overwriteBitmap() {
        Drawable currentDrawable = ivImage.getDrawable();
        // With no drawable, nothing is saved and the activity stays open.
        if (currentDrawable == null) {
            return;
        }

        // The cast requires a BitmapDrawable. Any other drawable throws here, and onAcceptClicked
        // catches it.
        BitmapDrawable drawable = (BitmapDrawable) currentDrawable;
        final Bitmap bitmap = drawable.getBitmap();

        final LoaderDialog loaderDialog = LoaderDialog.show(this);

        new AsyncTask<Bitmap, Void, File>() {
            @Override
            protected File doInBackground(Bitmap... value) {
                File mypath = null;
                FileOutputStream fos = null;
                try {
                    ContextWrapper cw = new ContextWrapper(getApplicationContext());
                    // The output goes to an app-private directory under a fixed file name, so each
                    // save replaces the previous one.
                    File directory = cw.getDir("imageDir", Context.MODE_PRIVATE);
                    // The path is assigned before the stream is opened, so it is returned even if
                    // opening the stream fails.
                    mypath = new File(directory, "profile.jpg");

                    fos = new FileOutputStream(mypath.getAbsoluteFile());
                    // JPEG at quality 80 out of 100.
                    value[0].compress(Bitmap.CompressFormat.JPEG, 80, fos);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return mypath;
            }

            @Override
            protected void onPostExecute(File file) {
                super.onPostExecute(file);

                loaderDialog.dismiss();
                Intent data = new Intent();
                data.putExtra(KEY_FILE, file);
                setResult(RESULT_OK, data);
                finish();
            }
        }.execute(bitmap);
    }
}
