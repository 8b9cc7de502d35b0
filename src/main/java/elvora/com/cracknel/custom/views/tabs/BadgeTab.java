/*
 * Frame layout whose own layout children form the tab content, with a rounded count badge added
 * over them at the top end once inflation ends. setup builds the badge hidden, onFinishInflate
 * attaches it after the declared children, and setBadge sets its text and visibility.
 */
package elvora.com.cracknel.custom.views.tabs;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;

/**
 * A tab (its content declared inside it in the layout) with a count badge at the top end. The
 * badge is hidden at 0.
 */
public class BadgeTab extends FrameLayout {

    private TextView tvBadge;

    public BadgeTab(Context context) {
        super(context);
        setup();
    }

    public BadgeTab(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup();
    }

    /**
     * All sizes derive from 4dp: horizontal padding 4dp, corner radius 12dp and minimum width
     * 16dp, so short counts show as a round pill.
     */
    private void setup() {
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(padding * 3);
        background.setColor(ContextCompat.getColor(getContext(), R.color.uibase_badge_background));
        tvBadge = new TextView(getContext());
        tvBadge.setBackground(background);
        tvBadge.setTextColor(ContextCompat.getColor(getContext(), R.color.uibase_badge_text));
        tvBadge.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11);
        tvBadge.setPadding(padding, 0, padding, 0);
        tvBadge.setMinWidth(padding * 4);
        tvBadge.setGravity(Gravity.CENTER);
        tvBadge.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added last so it is drawn above the declared content.
        addView(tvBadge, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
    }

    /**
     * Counts of 0 or below hide the badge; the text is updated either way.
     */
    public void setBadge(int count) {
        tvBadge.setText(String.valueOf(count));
        tvBadge.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
