/*
 * Shows a switch list for push notification options and sends each change to the server. The
 * initial switch states come from the signed-in user's stored settings array. A change sends an
 * enable or disable request for one option or for all of them. A successful reply redraws every
 * switch and stores the new settings on the user; a refusal or a network error redraws only the
 * touched row, which undoes the visual toggle.
 */
package elvora.com.cracknel.fragments;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.SwitcherAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.ListSwitchModel;
import elvora.com.cracknel.models.PushSettings;
import elvora.com.cracknel.models.User;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

/**
 * Push options: the first row switches all of them, each further row one option (option number =
 * row - 1: messages, friend requests, pokes, gifts, feeds). The switches show the settings the
 * server returns; the user's settings hold them as 1 (on) / 0 (off) in option order.
 */
public class PushSettingsFragment extends AbstractFragment implements SwitcherAdapter.ActionsListener {

    /**
     * The index of each name is the option number sent to the server, so this order must match the
     * server's option order.
     */
    private static final int[] OPTION_NAMES = {R.string.settings_push_messages, R.string.settings_push_friend_requests,
            R.string.settings_push_pokes, R.string.settings_push_gifts, R.string.settings_push_feeds};

    /**
     * Keeps the models that showSettings updates in place after each reply.
     */
    private SwitcherAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.settings_fragment_push;
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        int[] settings = MyApplication.getInstance().getSignedInUser().getSettings();
        ListSwitchModel[] items = new ListSwitchModel[OPTION_NAMES.length + 1];
        boolean all = true;
        for (int i = 0; i < OPTION_NAMES.length; i++) {
            // A null or too-short settings array counts the missing options as off, e.g. a length
            // of 3 leaves gifts and feeds off.
            boolean on = settings != null && settings.length > i && settings[i] != 0;
            // all stays true only if every option is on; a single off option turns the first row
            // off.
            all &= on;
            items[i + 1] = new ListSwitchModel(R.drawable.settings_push_icon, OPTION_NAMES[i], on);
        }
        // Row 0 is filled last because its state depends on the loop above.
        items[0] = new ListSwitchModel(R.drawable.settings_push_icon, all ? R.string.settings_push_all_on : R.string.settings_push_all_off, all);
        adapter = new SwitcherAdapter(this, items);
        RecyclerView rvSwitches = findViewById(R.id.rvSwitches);
        rvSwitches.setLayoutManager(new LinearLayoutManager(getLastContext()));
        rvSwitches.setAdapter(adapter);
    }

    @Override
    public void onCheckChanged(int position, ListSwitchModel item, SwitcherAdapter.SwitcherViewHolder holder) {
        // Uses the switch's new checked state; the model is not changed until the server replies.
        setOption(position, holder.scState.isChecked());
    }

    /**
     * A row tap toggles its switch.
     */
    @Override
    public void onItemClicked(int position) {
        // Sends the opposite of the model's current state.
        setOption(position, !adapter.getItems()[position].isChecked());
    }

    private void setOption(final int position, boolean enable) {
        EndpointAPI api = VolleyRpcSingleton.getInstance().getAPI();
        RpcRequestBuilder request;
        // Row 0 switches all options at once; every other row maps to option position - 1, e.g.
        // row 3 becomes option 2, pokes.
        if (position == 0) {
            request = enable ? api.enableAllPushOptions() : api.disableAllPushOptions();
        } else {
            request = enable ? api.enableOption(position - 1) : api.disableOption(position - 1);
        }
        // A TypeToken keeps the generic GenericResponse<PushSettings> type so the reply can be
        // parsed with its data.
        Type type = new TypeToken<GenericResponse<PushSettings>>() {
        }.getType();
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), type, request,
                new Response.Listener<GenericResponse<PushSettings>>() {
                    @Override
                    public void onResponse(GenericResponse<PushSettings> response) {
                        // A successful answer without data is handled like a refusal.
                        if (response.isSuccess() && response.getData() != null) {
                            showSettings(response.getData());
                        } else {
                            // Redraws the row from its unchanged model.
                            adapter.notifyItemChanged(position);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        adapter.notifyItemChanged(position);
                    }
                });
    }

    /**
     * Sets every switch from the returned settings and stores them on the signed-in user.
     */
    private void showSettings(PushSettings pushSettings) {
        // Read in the same order as OPTION_NAMES, so states[i] belongs to row i + 1.
        boolean[] states = {pushSettings.isMessages(), pushSettings.isFriendRequests(), pushSettings.isPokes(),
                pushSettings.isGifts(), pushSettings.isFeeds()};
        ListSwitchModel[] items = adapter.getItems();
        int[] settings = new int[states.length];
        boolean all = true;
        for (int i = 0; i < states.length; i++) {
            items[i + 1].setChecked(states[i]);
            settings[i] = states[i] ? 1 : 0;
            all &= states[i];
        }
        items[0].setChecked(all);
        items[0].setName(all ? R.string.settings_push_all_on : R.string.settings_push_all_off);
        // Redraws every row, because a single change can also flip row 0.
        adapter.notifyDataSetChanged();

        User user = MyApplication.getInstance().getSignedInUser();
        user.setSettings(settings);
        // Stores the new settings on the signed-in user, so the next time the screen opens it
        // starts from them.
        MyApplication.getInstance().updateSignedInUser(user);
    }
}
