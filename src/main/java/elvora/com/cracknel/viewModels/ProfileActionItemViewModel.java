/*
 * Extends the small profile row with an optional action label, bound after the base fields.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.StringRes;

import elvora.com.cracknel.models.SmallProfile;

/**
 * A small profile row whose action view carries the given text, or is hidden when the text is 0.
 */
public class ProfileActionItemViewModel extends SmallProfileItemViewModel {

    @StringRes
    private final int actionText;

    public ProfileActionItemViewModel(SmallProfile item, @StringRes int actionText) {
        super(item);
        this.actionText = actionText;
    }

    @Override
    public void initViewHolder(SmallProfileViewHolder viewHolder) {
        super.initViewHolder(viewHolder);
        // Sets visibility in both cases so a recycled holder that showed an action hides it again
        // when the id is 0.
        viewHolder.action.setVisibility(actionText == 0 ? View.GONE : View.VISIBLE);
        // Only a nonzero id is set; the action view is cast to TextView, so the layout's action
        // view must be one.
        if (actionText != 0) {
            ((TextView) viewHolder.action).setText(actionText);
        }
    }
}
