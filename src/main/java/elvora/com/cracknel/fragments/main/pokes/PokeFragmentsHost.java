/*
 * Two PagedListControllers share a two-list layout: incoming pokes, whose rows carry a poke-back
 * action, and outgoing pokes, whose rows get 0 as their label. The outgoing controller is kept in
 * a field because the incoming controller's success handler reloads it after a poke goes out. Both
 * are created and reloaded in onRootViewCreated. The incoming one is built first, but its handler
 * runs only on a tap, and by then the field is set.
 */
package elvora.com.cracknel.fragments.main.pokes;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.base.PagedListController;
import elvora.com.cracknel.models.Coin;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.SmallProfile;
import elvora.com.cracknel.viewModels.ProfileActionItemViewModel;
import elvora.com.cracknel.viewModels.SmallProfileItemViewModel;

import com.android.volley.Response;
import com.google.gson.reflect.TypeToken;

/**
 * Incoming and outgoing pokes, one list each. An incoming row's action pokes back (sendPoke): the
 * coins and the poke cost are updated and the outgoing list reloads.
 */
public class PokeFragmentsHost extends AbstractFragment {

    /**
     * Set in onRootViewCreated right after the incoming controller, and read from that
     * controller's action handler.
     */
    private PagedListController<SmallProfile, SmallProfileItemViewModel, SmallProfileItemViewModel.SmallProfileViewHolder> outgoing;

    public static PokeFragmentsHost newInstance() {
        return new PokeFragmentsHost();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.lists_fragment_two_lists;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        new PagedListController<SmallProfile, SmallProfileItemViewModel, SmallProfileItemViewModel.SmallProfileViewHolder>(
                SmallProfile[].class, findViewById(R.id.rvIncoming), findViewById(R.id.tvIncomingEmpty), 1) {
            @Override
            protected RpcRequestBuilder<SmallProfile[]> request(EndpointAPI api, int offset, int limit) {
                return api.getIncomingPokes(offset, limit);
            }

            @Override
            protected SmallProfileItemViewModel createViewModel(SmallProfile item) {
                // Incoming rows get the poke-back label on their action view, which is what
                // triggers onActionViewClicked.
                return new ProfileActionItemViewModel(item, R.string.lists_poke_back);
            }

            @Override
            public void onActionViewClicked(int position, View view, BaseRVAdapter<SmallProfileItemViewModel.SmallProfileViewHolder, SmallProfileItemViewModel> adapter,
                                            SmallProfileItemViewModel.SmallProfileViewHolder holder) {
                // The user id is read at tap time from the row at that position.
                int userId = adapter.getItem(position).getItem().getUserId();
                // The TypeToken keeps the Coin type argument, so the reply's data is parsed as a
                // Coin for updateCoins.
                sendAction(getAPI().sendPoke(userId), new TypeToken<GenericResponse<Coin>>() {
                }.getType(), new Response.Listener<GenericResponse<Coin>>() {
                    @Override
                    public void onResponse(GenericResponse<Coin> response) {
                        // Coins from the reply are applied first, then the poke cost is refreshed,
                        // a toast is shown, and the outgoing list reloads so the new poke shows
                        // there; the incoming row stays where it is.
                        updateCoins(response.getData());
                        MyApplication.getInstance().updatePokeCost();
                        Toast.makeText(context, R.string.lists_poke_sent, Toast.LENGTH_SHORT).show();
                        outgoing.reload();
                    }
                });
            }
        }.reload();
        // Stored before its first reload, so the field is always set by the time any poke-back
        // reply arrives.
        outgoing = new PagedListController<SmallProfile, SmallProfileItemViewModel, SmallProfileItemViewModel.SmallProfileViewHolder>(
                SmallProfile[].class, findViewById(R.id.rvOutgoing), findViewById(R.id.tvOutgoingEmpty), 1) {
            @Override
            protected RpcRequestBuilder<SmallProfile[]> request(EndpointAPI api, int offset, int limit) {
                return api.getOutgoingPokes(offset, limit);
            }

            @Override
            protected SmallProfileItemViewModel createViewModel(SmallProfile item) {
                // Passes 0 where the incoming rows pass the poke-back string resource.
                return new ProfileActionItemViewModel(item, 0);
            }
        };
        outgoing.reload();
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.lists_pokes);
    }
}
