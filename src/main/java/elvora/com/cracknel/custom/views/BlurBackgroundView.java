/*
 * Fills its bounds with a blurred, center-cropped image taken from a URL, a bitmap, or an optional
 * placeholder drawable set in layout XML. URL loads go through Glide at 200 by 200, and every
 * bitmap passes through ImageUtils.blur before it is shown. A failed load falls back to the
 * placeholder, or clears the image when none was given.
 */
package elvora.com.cracknel.custom.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import elvora.com.cracknel.R;
import elvora.com.cracknel.helpers.ImageUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class BlurBackgroundView extends FrameLayout {

    private ImageView imageView = null;
    private boolean hasPlaceholder = false;
    private BitmapDrawable placeholderDrawable = null;

    public BlurBackgroundView(Context context) {
        super(context);
        // Views built in code get no placeholder, so a failed load clears the image.
        setup();
    }

    public BlurBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public BlurBackgroundView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    private void setup() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        imageView = new ImageView(getContext());
        imageView.setLayoutParams(params);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        addView(imageView);
    }

    private void setup(AttributeSet attrs) {
        setup();
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.BlurBackgroundView);
        // The assignment inside the if records whether the attribute is present. The drawable is
        // cast to BitmapDrawable, so the placeholder must be a bitmap resource, not a shape or
        // vector.
        if (hasPlaceholder = attributes.hasValue(R.styleable.BlurBackgroundView_placeholder)) {
            placeholderDrawable = (BitmapDrawable) attributes.getDrawable(R.styleable.BlurBackgroundView_placeholder);
        }
        attributes.recycle();
    }

    private void loadPlaceholder() {
        if (hasPlaceholder) {
            setBlurBackground(placeholderDrawable.getBitmap());
        } else {
            imageView.setImageBitmap(null);
        }
    }

    public void setBlurBackground(String url) {
        // The context is cast to Activity, so the view must be inflated with an Activity context.
        // Loads are skipped once that activity is finishing.
        if (!((Activity) getContext()).isFinishing()) {
            Glide.with(getContext()).load(url).asBitmap().listener(new RequestListener<String, Bitmap>() {
                @Override
                public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                    loadPlaceholder();
                    return false;
                }

                @Override
                public boolean onResourceReady(Bitmap bitmap, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                    setBlurBackground(bitmap);
                    return false;
                }
            }).into(200, 200);
        }
    }

    public void setBlurBackground(Bitmap bitmap) {
        // Every path, including the placeholder, is blurred here before display, and the view
        // shows the blurred result.
        bitmap = ImageUtils.blur(getContext(), bitmap);
        imageView.setImageBitmap(bitmap);
    }
}
