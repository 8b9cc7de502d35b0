/*
 * Shows a string resource id as the row's text; the Integer item unboxes to setText(int), which
 * resolves the resource, so item must be a valid string id.
 */
package elvora.com.cracknel.viewModels;

import androidx.annotation.StringRes;

/**
 * A text row showing a string resource.
 */
public class LinearItemViewModel extends SimpleItemViewModel<Integer> {

    public LinearItemViewModel(@StringRes int title) {
        super(title);
    }

    @Override
    public void initViewHolder(SimpleItemViewHolder viewHolder) {
        viewHolder.getItemView().setText(item);
    }
}
