package elvora.com.cracknel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import elvora.com.cracknel.R;
import elvora.com.cracknel.models.Interest;

/**
 * One tag per interest of the user, each with a remove control that reports its position.
 */
public class MyTagsAdapter extends BaseAdapter {

    private final DeleteClickedListener listener;
    private final Interest[] interests;

    public MyTagsAdapter(DeleteClickedListener listener, Interest[] interests) {
        this.listener = listener;
        this.interests = interests;
    }

    /**
     * The interests without the one at this position, in order.
     */
    public Interest[] getAllExcept(int position) {
        Interest[] rest = new Interest[interests.length - 1];
        for (int i = 0, j = 0; i < interests.length; i++) {
            if (i != position) {
                rest[j++] = interests[i];
            }
        }
        return rest;
    }

    @Override
    public int getCount() {
        return interests.length;
    }

    @Override
    public Interest getItem(int position) {
        return interests[position];
    }

    @Override
    public long getItemId(int position) {
        return interests[position].getId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item_tag, parent, false);
        ((TextView) view.findViewById(R.id.tvTag)).setText(interests[position].getName());
        view.findViewById(R.id.tvDeleteTag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClicked(position);
            }
        });
        return view;
    }

    public interface DeleteClickedListener {
        void onDeleteClicked(int position);
    }
}
