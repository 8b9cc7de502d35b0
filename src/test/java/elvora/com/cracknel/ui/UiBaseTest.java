/*
 * Robolectric tests of three shared UI pieces. The first checks that
 * DynamicInitialFragmentActivity offers a back press to the shown fragment before popping or
 * finishing. The second checks that BroadcastRegistrator takes system actions through the context
 * and other actions through LocalBroadcastManager, and keeps only its latest registration. The
 * third checks that LoaderDialog shows only over a live Activity. Each test idles the main looper
 * after posting work, so fragment transactions and broadcasts have run before the assertions.
 */
package elvora.com.cracknel.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.custom.dialogs.LoaderDialog;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;

@RunWith(RobolectricTestRunner.class)
public class UiBaseTest {
    /**
     * Its onBackPressed answer is the handles flag, so a test can make the fragment consume back
     * (true) or let the activity carry on (false).
     */
    public static class BackFragment extends AbstractFragment {
        boolean handles = true;

        @Override
        protected int getLayoutId() {
            return R.layout.uibase_fragment_list;
        }

        @Override
        public boolean onBackPressed() {
            return handles;
        }
    }

    @Test
    public void backIsOfferedToCurrentFragmentFirst() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // startMe only records the launch on from; the shadow hands back that intent so the
        // activity is built with whatever startMe put into it.
        DynamicInitialFragmentActivity.startMe(from, BackFragment.class, "first");
        DynamicInitialFragmentActivity activity = Robolectric.buildActivity(DynamicInitialFragmentActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();
        BackFragment first = (BackFragment) activity.getCurrentFragment();
        BackFragment second = new BackFragment();
        activity.drawFragment(second, "second", true);
        // Runs the posted fragment transaction so second is current before back is pressed.
        shadowOf(getMainLooper()).idle();
        activity.onBackPressed();
        assertSame(second, activity.getCurrentFragment());
        second.handles = false;
        activity.onBackPressed();
        assertSame(first, activity.getCurrentFragment());
        assertFalse(activity.isFinishing());
        // With first declining too and nothing left to pop, back must finish the activity.
        first.handles = false;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registratorSendsSystemActionsByContextAndAppActionsLocally() {
        Context ctx = MyApplication.getInstance();
        List<String> got = new ArrayList<>();
        BroadcastRegistrator receiver = new BroadcastRegistrator() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction());
            }
        };
        // Unregistering before any registration must not throw.
        receiver.unregister(ctx);
        receiver.register(ctx, ConnectivityManager.CONNECTIVITY_ACTION);
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(getMainLooper()).idle();
        // A second register replaces the first, so of the broadcasts below only the local
        // app.ACTION may arrive. The expected list therefore holds one CONNECTIVITY_ACTION, from
        // the broadcast above, and one app.ACTION.
        receiver.register(ctx, "app.ACTION");
        ctx.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ctx.sendBroadcast(new Intent("app.ACTION"));
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("app.ACTION"));
        shadowOf(getMainLooper()).idle();
        receiver.unregister(ctx);
        LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("app.ACTION"));
        shadowOf(getMainLooper()).idle();
        assertEquals(Arrays.asList(ConnectivityManager.CONNECTIVITY_ACTION, "app.ACTION"), got);
    }

    @Test
    public void loaderDialogShowsOnlyForALiveActivity() {
        // The application context is no Activity, so show still returns a dialog but does not show
        // it.
        assertFalse(LoaderDialog.show(MyApplication.getInstance()).isShowing());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LoaderDialog dialog = LoaderDialog.show(activity);
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        activity.finish();
        // After finish the activity is no longer live, and show again returns a dialog that is not
        // showing.
        assertFalse(LoaderDialog.show(activity).isShowing());
    }
}
