/*
 * Progress spinner with one extra call, stop, which takes it out of the layout.
 */
package elvora.com.cracknel.custom.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinner that runs from the start until stop() hides it.
 */
public class Loader extends ProgressBar {

    public Loader(Context context) {
        super(context);
    }

    public Loader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * GONE frees the spinner's space; nothing in this class makes it visible again.
     */
    public void stop() {
        setVisibility(GONE);
    }
}
