/*
 * Linear layout that turns its even-indexed children into tabs once they are inflated and reports
 * a tap on one as that child's index. The odd children are left without a click handler.
 */
package elvora.com.cracknel.custom.views.tabs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of tabs declared in the layout as direct children. Children at even indexes (0, 2, 4, 6,
 * ...) are tabs, the odd ones between them are separators:
 * <pre>
 * &lt;elvora.com.cracknel.custom.views.tabs.TabsHolder android:id="@+id/tabs" android:orientation="horizontal" ...&gt;
 *     &lt;TextView android:layout_width="0dp" android:layout_weight="1" android:text="..."/&gt;   tab 0
 *     &lt;View android:layout_width="1dp" android:layout_height="match_parent"/&gt;              separator 1
 *     &lt;elvora.com.cracknel.custom.views.tabs.BadgeTab ...&gt;...&lt;/...BadgeTab&gt;                tab 2
 * &lt;/elvora.com.cracknel.custom.views.tabs.TabsHolder&gt;
 * </pre>
 * A tap on a tab reports its child index as the tab id; getTab uses the same numbering.
 */
public class TabsHolder extends LinearLayout {

    private TabSelectedListener tabSelectedListener = null;

    public TabsHolder(Context context) {
        super(context);
    }

    public TabsHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs once after inflation, so only children present in the layout become tabs; children
        // added later get no click handler.
        for (int i = 0; i < getChildCount(); i += 2) {
            final int tabId = i;
            // The listener is read when the tap happens, so it can be set before or after
            // inflation, and a tap while none is set is ignored.
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (tabSelectedListener != null) {
                        tabSelectedListener.onTabSelected(tabId);
                    }
                }
            });
        }
    }

    public void setTabSelectedListener(TabSelectedListener listener) {
        this.tabSelectedListener = listener;
    }

    /**
     * Expects the child index (0, 2, 4, ...), matching the ids given to the listener; an odd index
     * returns a separator and an out-of-range one returns null.
     */
    public View getTab(int position) {
        return getChildAt(position);
    }

    public interface TabSelectedListener {
        void onTabSelected(int tabId);
    }
}
