/*
 * Draws an ImageView as a round accent-coloured button with an offset gradient shadow, built in
 * code rather than from a drawable resource. The background is a state list whose entries are two
 * layered ovals. Margins and padding are applied each time layout params are set. The margins
 * depend on a useDefaultMargins XML attribute, which defaults to true.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import elvora.com.cracknel.R;

public class CustomFloatingActionButton extends ImageView {

    private static final String TAG = "CustomFloatingActionBut";
    private int defaultMargin;
    /**
     * Stays false with the code-only constructor, so such buttons keep whatever margins their
     * params carry.
     */
    private boolean usesDefaultMargins;

    public CustomFloatingActionButton(Context context) {
        super(context);
        setup();
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(attrs);
    }

    public CustomFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setup(attrs);
    }

    private void setup(AttributeSet attrs) {
        setup();
        TypedArray attributes = getContext().obtainStyledAttributes(attrs, R.styleable.CustomFloatingActionButton);
        // The assignment inside the if stores the flag. defaultMargin is read only when the flag
        // is true and stays 0 otherwise.
        if (usesDefaultMargins = attributes.getBoolean(R.styleable.CustomFloatingActionButton_useDefaultMargins, true)) {
            defaultMargin = getResources().getDimensionPixelSize(R.dimen.fba_margin);
        }
        attributes.recycle();
    }

    private void setup() {
        setScaleType(ScaleType.FIT_CENTER);

        // ViewCompat applies elevation only on versions that support it, adding a platform shadow
        // to the drawn one.
        ViewCompat.setElevation(this, 5f);
        StateListDrawable result = new StateListDrawable();
        // Both states use the same colour. The pressed state is listed first because a state list
        // picks the first match, and the empty set matches every state.
        result.addState(new int[]{android.R.attr.state_pressed}, createButton(ContextCompat.getColor(getContext(), R.color.colorAccent)));
        result.addState(new int[0], createButton(ContextCompat.getColor(getContext(), R.color.colorAccent)));
        setBackground(result);
    }

    private Drawable createButton(int color) {
        OvalShape ovalShape = new OvalShape();
        ShapeDrawable shapeDrawablePrimary = new ShapeDrawable(ovalShape);
        setWillNotDraw(false);
        shapeDrawablePrimary.getPaint().setColor(color);

        // Shares the same OvalShape as the fill; the shadow's look comes only from its shader.
        ShapeDrawable shapeDrawableShadow = new ShapeDrawable(ovalShape);

        shapeDrawableShadow.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The gradient runs from top to bottom over the drawable's height, with the
                // colours spaced evenly because positions are null. resize is called again
                // whenever the bounds change.
                return new LinearGradient(0, 0, 0, height,
                                new int[]{
                                        Color.parseColor("#12000000"),
                                        Color.parseColor("#11000000"),
                                        Color.parseColor("#10000000"),
                                        Color.parseColor("#09000000"),
                                        Color.parseColor("#08000000"),
                                        Color.parseColor("#07000000"),
                                        Color.parseColor("#06000000"),
                                        Color.parseColor("#05000000"),
                                        Color.parseColor("#04000000"),
                                },
                                null,
                                Shader.TileMode.CLAMP);
            }
        });

        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{shapeDrawableShadow, shapeDrawablePrimary});
        // The shadow is inset 5 px from the top and left, and the fill 5 px from the right and
        // bottom, so the shadow shows past the fill's lower-right edge. On a 100 px button the
        // fill covers 0 to 95 and the shadow 5 to 100 on each axis.
        layerDrawable.setLayerInset(0, 5, 5, 0, 0);
        layerDrawable.setLayerInset(1, 0, 0, 5, 5);

        return layerDrawable;
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Params must be MarginLayoutParams when default margins are on, or this cast throws.
        // These margins overwrite any set in XML or code.
        if (usesDefaultMargins) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) params;
            marginLayoutParams.setMargins(defaultMargin, defaultMargin, defaultMargin, defaultMargin);
        }
        // Padding is reset on every call here, so any padding set earlier is lost.
        int padding = getResources().getDimensionPixelSize(R.dimen.fba_padding);
        setPadding(padding, padding, padding, padding);

        // Margins are set on the params before they reach super, so the parent lays the button out
        // with them.
        super.setLayoutParams(params);
        Log.d(TAG, "setLayoutParams: " + params);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

    }

}
