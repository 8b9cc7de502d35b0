/*
 * Shows the Labels a subclass supplies as a single-choice list under a header and preselects the
 * subclass's initial index. On save, it passes the chosen label's text to the
 * OnActionDoneListener. Row clicks go through setSelected, which clears every row, marks one,
 * redraws the list and records its Label in selectedItem, the state the save button reads. The
 * listener must be set through setOnActionDoneListener before save is pressed.
 */
package elvora.com.cracknel.dialogs;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.adapters.SimpleRVAdapter;
import elvora.com.cracknel.listeners.OnActionDoneListener;
import elvora.com.cracknel.models.Label;
import elvora.com.cracknel.viewModels.RadioItemViewModel;
import elvora.com.cracknel.viewModels.ViewModelsCompat;

public abstract class RadioItemsPickerDialog extends ParentAlertDialog implements SimpleRVAdapter.Listener<RadioItemViewModel, RadioItemViewModel.RadioItemViewHolder> {
    public static final String KEY_INITIAL_TEXT = "KEY_INITIAL_TEXT";

    private RecyclerView rvList = null;
    private TextView tvListHeader = null;
    private SimpleRVAdapter adapter = null;
    private OnActionDoneListener onActionDoneListener;
    /**
     * Label of the selected row, or null when nothing is selected.
     */
    private Label selectedItem = null;

    protected abstract Label[] getItems();
    protected abstract String getListHeaderText();
    protected abstract int getInitialItemIndex();

    @Override
    protected void onPositiveButtonClicked(View view) {
        Label item = getSelectedItem();
        // With no selection, the listener gets an empty string rather than null.
        onActionDoneListener.onActionDone(item == null ? "" : item.getLabel());
        dismissAllowingStateLoss();
    }

    @Override
    protected void onNegativeButtonClicked(View view) {
        dismissAllowingStateLoss();
    }

    @Override
    protected int getPositiveButtonId() {
        return R.id.tvSave;
    }

    @Override
    protected int getNegativeButtonId() {
        return R.id.tvCancel;
    }

    /**
     * Reads the text stored under KEY_INITIAL_TEXT; the dialog's arguments must have been set,
     * since getArguments is used without a null check.
     */
    protected String getInitialValue(){
        return getArguments().getString(KEY_INITIAL_TEXT);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_radio_items;
    }

    @Override
    protected void onRootViewCreated(Bundle arguments) {
        super.onRootViewCreated(arguments);

        rvList = findViewById(R.id.rvList);
        tvListHeader = findViewById(R.id.tvListHeader);

        tvListHeader.setText(getListHeaderText());

        rvList.setLayoutManager(new LinearLayoutManager(getLastContext()));
        adapter =  new SimpleRVAdapter<>(ViewModelsCompat.createViewModels(RadioItemViewModel.class, getItems()), this);

        rvList.setAdapter(adapter);

        // Indexes outside 0 to itemCount - 1, such as -1, leave every row unselected.
        int initialPosition = getInitialItemIndex();
        if (initialPosition > -1 && adapter != null && initialPosition < adapter.getItemCount()){
            setSelected(initialPosition);
        }
    }

    protected String getItem(int index){
        return (String) adapter.getItem(index).getItem();
    }

    public void setSelected(int index){
        // Clearing first keeps at most one row marked and resets selectedItem before the new one
        // is recorded.
        unselectAll();
        RadioItemViewModel item = (RadioItemViewModel) adapter.getItem(index);
        item.setIsSelected(true);
        // notifyDataSetChanged redraws all rows, so the row that unselectAll just unmarked also
        // refreshes.
        adapter.notifyDataSetChanged();
        selectedItem = item.getItem();
    }

    protected void unselectAll() {
        adapter.unSelectAll();
        selectedItem = null;
    }

    protected Label getSelectedItem() {
        return selectedItem;
    }

    @Override
    public boolean onItemLongClicked(int position, View view, BaseRVAdapter<RadioItemViewModel.RadioItemViewHolder, RadioItemViewModel> adapter, RadioItemViewModel.RadioItemViewHolder holder) {
        // Returning false leaves long clicks unconsumed.
        return false;
    }

    @Override
    public void onItemSelected(int position, View view, BaseRVAdapter<RadioItemViewModel.RadioItemViewHolder, RadioItemViewModel> adapter, RadioItemViewModel.RadioItemViewHolder holder) {
        setSelected(position);
    }

    @Override
    public void onActionViewClicked(int position, View view, BaseRVAdapter<RadioItemViewModel.RadioItemViewHolder, RadioItemViewModel> adapter, RadioItemViewModel.RadioItemViewHolder holder) {

    }

    public void setOnActionDoneListener(OnActionDoneListener onActionDoneListener) {
        this.onActionDoneListener = onActionDoneListener;
    }
}
