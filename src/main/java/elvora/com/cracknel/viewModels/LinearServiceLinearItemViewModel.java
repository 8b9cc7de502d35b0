/*
 * Binds a Provider to a simple text item, setting its title as the text or an empty string when
 * the title is null.
 */
package elvora.com.cracknel.viewModels;

import elvora.com.cracknel.models.Provider;

public class LinearServiceLinearItemViewModel extends SimpleItemViewModel<Provider> {

    public LinearServiceLinearItemViewModel(Provider item) {
        super(item);
    }

    @Override
    public void initViewHolder(SimpleItemViewHolder viewHolder) {
        viewHolder.getItemView().setText(item.getTitle() == null ? "" : item.getTitle());
        item.getName();
    }

}
