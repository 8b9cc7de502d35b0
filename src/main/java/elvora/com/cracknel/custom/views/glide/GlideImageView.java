/*
 * Image view loading URLs with Glide, either plainly or as a two-layer TransitionDrawable holding
 * the sharp bitmap and a blurred copy. blurDrawable is set only by the blur load and cleared by
 * every other load and by destroy; blurTransition and toggleBlur do nothing while it is null.
 * blurred records which layer is showing so that repeated calls don't flip the drawable back.
 */
package elvora.com.cracknel.custom.views.glide;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import elvora.com.cracknel.helpers.ImageUtils;

/**
 * An ImageView loading URLs through Glide. loadImageWithBlurTransition keeps a sharp and a blurred
 * copy of the image (sharp shown first) and can fade between them.
 */
public class GlideImageView extends AppCompatImageView {

    /**
     * Fade length in milliseconds, as TransitionDrawable takes it.
     */
    private static final int BLUR_DURATION = 300;

    private TransitionDrawable blurDrawable = null;
    private boolean blurred = false;

    public GlideImageView(Context context) {
        super(context);
    }

    public GlideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GlideImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadImageFromUrl(String url) {
        blurDrawable = null;
        Glide.with(getContext()).load(url).into(this);
    }

    /**
     * Loads as a bitmap so that a BitmapTransformation such as CircleTransform can be applied.
     */
    public void loadImageFromUrl(String url, BitmapTransformation transformation) {
        blurDrawable = null;
        Glide.with(getContext()).load(url).asBitmap().transform(transformation).into(this);
    }

    /**
     * Width and height of 0 or less load at the view's size. The listener gets true once the image
     * is shown, false when the load failed.
     */
    public void loadImageWithBlurTransition(String url, int width, int height, final onResourceReadyListener listener) {
        blurDrawable = null;
        // A new TransitionDrawable starts on layer 0, the sharp image, so the flag starts at
        // false.
        blurred = false;
        BitmapRequestBuilder<String, Bitmap> request = Glide.with(getContext()).load(url).asBitmap();
        // Both sizes must be positive for the override; one positive value alone is ignored.
        if (width > 0 && height > 0) {
            request = request.override(width, height);
        }
        request.into(new BitmapImageViewTarget(this) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // Layer 0 is the sharp bitmap and layer 1 the blurred copy, made on the main
                // thread when the load arrives. The drawable is set directly rather than through
                // super, so the target's own setResource is not used.
                Drawable[] layers = {new BitmapDrawable(getResources(), resource),
                        new BitmapDrawable(getResources(), ImageUtils.blur(getContext(), resource))};
                blurDrawable = new TransitionDrawable(layers);
                // With cross-fade on, the sharp layer fades out while the blurred one fades in,
                // instead of the blurred layer being drawn on top of it.
                blurDrawable.setCrossFadeEnabled(true);
                setImageDrawable(blurDrawable);
                listener.onResourceReady(true);
            }

            @Override
            public void onLoadFailed(Exception e, Drawable errorDrawable) {
                // super lets the target show the error drawable; the listener must not be null.
                super.onLoadFailed(e, errorDrawable);
                listener.onResourceReady(false);
            }
        });
    }

    /**
     * Fades to the blurred copy (true) or back to the sharp image (false).
     */
    public void blurTransition(boolean isBlur) {
        // TransitionDrawable.reverseTransition flips whichever way it is going, so calling it
        // twice in a row would undo the fade; this guard makes repeated calls with the same value
        // do nothing.
        if (blurDrawable == null || blurred == isBlur) {
            return;
        }
        if (isBlur) {
            blurDrawable.startTransition(BLUR_DURATION);
        } else {
            blurDrawable.reverseTransition(BLUR_DURATION);
        }
        blurred = isBlur;
    }

    public void reverseTransition(boolean isReverse) {
        // Inverted form of blurTransition: true fades back to the sharp image.
        blurTransition(!isReverse);
    }

    /**
     * Shows the blurred copy (true) or the sharp image (false) at once.
     */
    public void toggleBlur(boolean isBlur) {
        if (blurDrawable == null) {
            return;
        }
        if (isBlur) {
            // A 1 ms transition jumps to the blurred layer almost at once; resetTransition below
            // goes straight back to layer 0.
            blurDrawable.startTransition(1);
        } else {
            blurDrawable.resetTransition();
        }
        blurred = isBlur;
    }

    /**
     * Stops the current load and clears the image.
     */
    public void destroy() {
        // Glide.clear cancels the load bound to this view, so a late result cannot be shown after
        // destroy.
        Glide.clear(this);
        blurDrawable = null;
        setImageDrawable(null);
    }

    public interface onResourceReadyListener {
        void onResourceReady(boolean loaded);
    }
}
