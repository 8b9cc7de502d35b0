/*
 * Crop image view used only to show and rotate an image: cropping is turned off at construction,
 * and rotation goes through a posted call that reports back on the main thread when it is done.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.util.AttributeSet;

import com.isseiaoki.simplecropview.CropImageView;

/**
 * The image of the edit screen. Crop mode starts off; rotations replace the shown bitmap, so
 * getDrawable() always holds the edited image.
 */
public class EditableImageView extends CropImageView {

    /**
     * Each constructor turns cropping off, since either one can create the view.
     */
    public EditableImageView(Context context) {
        super(context);
        setCropEnabled(false);
    }

    public EditableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCropEnabled(false);
    }

    /**
     * Runs on the next main-thread turn, so a loader shown just before can draw; the listener is
     * called on the main thread once the turned image is shown.
     */
    public void rotateImage(final RotateDegrees degrees, final RotationFinishListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                // Calls the library's own rotateImage(RotateDegrees); it returns before the
                // listener runs, so the listener sees the turned image. The listener must not be
                // null.
                rotateImage(degrees);
                listener.onFinish();
            }
        });
    }

    public interface RotationFinishListener {
        void onFinish();
    }
}
