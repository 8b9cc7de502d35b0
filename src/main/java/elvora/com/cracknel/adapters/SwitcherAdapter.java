/*
 * Shows a fixed array of rows, each with an icon, a label and a switch, and reports switch toggles
 * and row taps to an ActionsListener by adapter position. Each holder keeps a fromUser flag: a
 * touch on the switch sets it, and the checked-change listener calls onCheckChanged only while it
 * is set and then clears it. Because binding calls setChecked with the flag clear, redraws do not
 * produce callbacks. bulkItems sets every item's checked state, relabels the first row and redraws
 * the whole list.
 */
package elvora.com.cracknel.adapters;

import android.graphics.PorterDuff;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.models.ListSwitchModel;

public class SwitcherAdapter extends RecyclerView.Adapter<SwitcherAdapter.SwitcherViewHolder> {

    private static final String TAG = "SwitcherAdapter";

    /**
     * Varargs array given to the constructor; getItems returns this same array, so changes made
     * through it show on the next bind.
     */
    ListSwitchModel[] items;
    ActionsListener listener;

    public SwitcherAdapter(ActionsListener listener, ListSwitchModel... items) {
        this.listener = listener;
        this.items = items;
    }

    @NonNull
    @Override
    public SwitcherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_switch, parent, false);

        return new SwitcherViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(SwitcherViewHolder holder, int position) {
        ListSwitchModel itemModel = items[position];
        holder.ivIcon.setImageResource(itemModel.getImageResourceId());
        holder.tvText.setText(itemModel.getName());
        // setChecked fires the switch's checked listener, but fromUser is false during binding, so
        // the listener is not told.
        holder.scState.setChecked(itemModel.isChecked());
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public ListSwitchModel[] getItems() {
        return items;
    }

    public void bulkItems(boolean isChecked, @StringRes int textResId) {
        // Only the first item is relabelled; with an empty array this line throws
        // ArrayIndexOutOfBoundsException before any item changes.
        items[0].setName(textResId);
        for (ListSwitchModel item : items) {
            item.setChecked(isChecked);
        }
        // Every row changes at once, so the whole data set is invalidated instead of single items.
        notifyDataSetChanged();
    }

    public interface ActionsListener {
        void onCheckChanged(int position, ListSwitchModel item, SwitcherViewHolder holder);

        void onItemClicked(int position);
    }

    public class SwitcherViewHolder extends RecyclerView.ViewHolder {

        public ImageView ivIcon;
        public TextView tvText;
        public SwitchCompat scState;
        private boolean fromUser;

        public SwitcherViewHolder(View view) {
            super(view);
            ivIcon = view.findViewById(R.id.ivIcon);
            // Tints both the background drawable and the icon; the row layout must give ivIcon a
            // background or getBackground() returns null here.
            ivIcon.getBackground().setColorFilter(
                    ContextCompat.getColor(view.getContext(), R.color.settings_icon_bg_color), PorterDuff.Mode.SRC_IN
            );
            ivIcon.setColorFilter(
                    ContextCompat.getColor(view.getContext(), R.color.settings_icon_color), PorterDuff.Mode.SRC_IN
            );
            tvText = view.findViewById(R.id.tvText);
            scState = view.findViewById(R.id.scState);
            scState.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Only a change that follows a touch is reported; clearing the flag afterwards
                    // keeps the next programmatic setChecked silent.
                    if (fromUser) {
                        Log.e(TAG, "pressed ");
                        ListSwitchModel itemModel = items[getAdapterPosition()];
                        listener.onCheckChanged(getAdapterPosition(), itemModel, SwitcherViewHolder.this);
                    }
                    fromUser = false;
                }

            });
            scState.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    fromUser = true;
                    // Returning false leaves the touch unconsumed, so the switch still handles it
                    // and toggles.
                    return false;
                }
            });
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Row taps report only the position; the item can be looked up through
                    // getItems.
                    listener.onItemClicked(getAdapterPosition());
                }
            });
        }
    }
}
