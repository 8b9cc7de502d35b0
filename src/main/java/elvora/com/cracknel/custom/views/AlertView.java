/*
 * Text view for an alert message, coloured from the alert colour resource; hidden by restore and
 * shown again by showAlert.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import elvora.com.cracknel.R;

/**
 * A message line in the alert colour: showAlert shows it, restore clears and hides it.
 */
public class AlertView extends AppCompatTextView {

    /**
     * Both constructors set the colour, because one is used when the view is built in code and the
     * other when it is inflated from a layout.
     */
    public AlertView(Context context) {
        super(context);
        setTextColor(ContextCompat.getColor(context, R.color.alertMessageColor));
    }

    public AlertView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTextColor(ContextCompat.getColor(context, R.color.alertMessageColor));
    }

    public void showAlert(String message) {
        setText(message);
        setVisibility(VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden alert takes no room in the layout.
     */
    public void restore() {
        setText(null);
        setVisibility(GONE);
    }
}
