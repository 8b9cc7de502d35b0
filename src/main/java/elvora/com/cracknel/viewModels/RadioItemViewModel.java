/*
 * Shows each Label as a radio button row whose checked state mirrors the model's selected flag;
 * this class does not enforce a single choice, so the caller must select one model and clear the
 * others.
 */
package elvora.com.cracknel.viewModels;

import android.view.View;
import android.widget.RadioButton;

import elvora.com.cracknel.R;
import elvora.com.cracknel.holders.ListItemViewHolder;
import elvora.com.cracknel.models.Label;

/**
 * One radio row per Label; checked when the model is selected.
 */
public class RadioItemViewModel extends GenericViewModel<Label, RadioItemViewModel.RadioItemViewHolder> {

    public RadioItemViewModel(Label item) {
        super(item);
    }

    @Override
    public Class<RadioItemViewHolder> getViewHolderClass() {
        return RadioItemViewHolder.class;
    }

    @Override
    public int getLayoutId() {
        return R.layout.uibase_item_radio;
    }

    @Override
    public void initViewHolder(RadioItemViewHolder viewHolder) {
        viewHolder.rbItem.setText(item.getLabel());
        // Set on every bind so recycled holders do not keep an old check mark.
        viewHolder.rbItem.setChecked(isSelected);
    }

    public static class RadioItemViewHolder extends ListItemViewHolder {
        private final RadioButton rbItem;

        public RadioItemViewHolder(View itemView, ItemClickHelper itemClickHelper) {
            super(itemView, itemClickHelper);
            // Looked up once per holder, by id rbItem.
            rbItem = itemView.findViewById(R.id.rbItem);
        }
    }
}
