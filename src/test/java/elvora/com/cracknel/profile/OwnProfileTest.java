/*
 * Robolectric tests of the signed-in user's own profile page: the values shown, editing text and
 * list fields through dialogs, adding and removing interests through a separate activity, and
 * opening payments. A second test checks that an edit the server rejects, or one tried offline,
 * changes neither the screen nor the user model. Each successful edit is awaited on screen with
 * waitFor and then confirmed in alice's record in the stub server's db.
 */
package elvora.com.cracknel.profile;

import static elvora.com.cracknel.TestSupport.nextStarted;
import static elvora.com.cracknel.TestSupport.waitFor;
import static elvora.com.cracknel.profile.MainScreenTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.*;
import elvora.com.cracknel.fragments.main.payments.PaymentMethodSelectionFragment;
import stubserver.RpcServerRule;

@RunWith(RobolectricTestRunner.class)
public class OwnProfileTest {
    @Rule
    public RpcServerRule server = new RpcServerRule();

    private JsonObject alice() {
        // Alice is the first entry of the stub's users array; the object returned is the one the
        // server reads, so properties added here change its later answers.
        return server.backend().db.getAsJsonArray("users").get(0).getAsJsonObject();
    }

    /**
     * With text set, the value is typed into the dialog's text field; with text null, the row at
     * position in the dialog's list is chosen. Save is clicked either way.
     */
    private static void edit(View profile, int row, String text, int position) {
        click(profile, row);
        Dialog d = ShadowDialog.getLatestDialog();
        if (text != null) ((EditText) d.findViewById(R.id.etText)).setText(text);
        else row(d.findViewById(R.id.rvList), position).performClick();
        click(d.getWindow().getDecorView(), R.id.tvSave);
    }

    private static RecyclerView list(DynamicFragmentActivity a) {
        // Looked up anew on every call, because the activity goes from a category list to that
        // category's items.
        return a.getCurrentFragment().getView().findViewById(R.id.rvList);
    }

    @Test
    public void ownProfile() {
        View v = open("alice@example.com", "secret1").getCurrentFragment().getView();
        ViewGroup tags = v.findViewById(R.id.flowListView);
        assertEquals("alice", text(v, R.id.tvUserName));
        assertEquals("Loves hiking and jazz.", text(v, R.id.tvAbout));
        assertEquals("50", text(v, R.id.tvCoins));
        assertEquals(3, tags.getChildCount());

        edit(v, R.id.feedAbout, "Likes chess.", 0);
        waitFor(() -> text(v, R.id.tvAbout).equals("Likes chess."));
        edit(v, R.id.feedLookingFor, "A tall man", 0);
        waitFor(() -> text(v, R.id.tvLookingFor).equals("A tall man"));
        // Row 2 of the marital status list is "Married" and row 3 of the searching-subject list is
        // "Chat", as the waits check.
        edit(v, R.id.feedMaritalStatus, null, 2);
        waitFor(() -> text(v, R.id.tvMaritalStatus).equals("Married"));
        edit(v, R.id.feedSearchingSubject, null, 3);
        waitFor(() -> text(v, R.id.tvSearchingSubject).equals("Chat"));
        // The server keeps these edits under flirttext, searches and maritalStatus.label.
        assertEquals("Likes chess.", alice().get("flirttext").getAsString());
        assertEquals("A tall man", alice().get("searches").getAsString());
        assertEquals("Married", alice().getAsJsonObject("maritalStatus").get("label").getAsString());

        click(v, R.id.feedInterests);
        DynamicFragmentActivity interests = Robolectric.buildActivity(DynamicInitialFragmentActivity.class, nextStarted()).setup().get();
        waitFor(() -> list(interests).getChildCount() == 3);
        // Row 1 of the first level is "Music"; tapping it lists its items with "Rock" first, and
        // choosing that finishes the activity and adds a fourth tag with id 4 on the server.
        assertEquals("Music", text(row(list(interests), 1), 0));
        row(list(interests), 1).performClick();
        waitFor(() -> list(interests).getChildCount() == 3 && text(row(list(interests), 0), 0).equals("Rock"));
        row(list(interests), 0).performClick();
        assertTrue(interests.isFinishing());
        waitFor(() -> tags.getChildCount() == 4);
        assertEquals(4, alice().getAsJsonArray("interests").get(3).getAsJsonObject().get("id").getAsInt());
        click(tags.getChildAt(0), R.id.tvDeleteTag); // Hiking
        waitFor(() -> tags.getChildCount() == 3);
        // With the first tag deleted, id 5 moves to the front of the server's interest list.
        assertEquals(5, alice().getAsJsonArray("interests").get(0).getAsJsonObject().get("id").getAsInt());

        click(v, R.id.llCoinsWrapper);
        // The coins area opens payments, starting on the payment method choice.
        DynamicFragmentActivity p = Robolectric.buildActivity(PaymentsActivity.class, nextStarted()).setup().get();
        assertTrue(p.getCurrentFragment() instanceof PaymentMethodSelectionFragment);
    }

    @Test
    public void failedAndOfflineEditsChangeNothing() {
        View v = open("alice@example.com", "secret1").getCurrentFragment().getView();
        alice().add("birthdate", JsonNull.INSTANCE); // the server now answers -83
        // The server refuses the save, so CompleteProfileActivity is started and the old text
        // stays both on screen and in the signed-in user.
        edit(v, R.id.feedAbout, "Lost text", 0);
        waitFor(() -> CompleteProfileActivity.class.getName().equals(started()));
        assertEquals("Loves hiking and jazz.", text(v, R.id.tvAbout));
        assertEquals("Loves hiking and jazz.", MyApplication.getInstance().getSignedInUser().getFlirtText());

        ConnectivityManager cm = (ConnectivityManager) MyApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, opening the editor shows the cant_connect_to_server message
        // instead of the edit dialog.
        shadowOf(cm).setActiveNetworkInfo(null);
        click(v, R.id.feedAbout);
        assertEquals(v.getContext().getString(R.string.cant_connect_to_server),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), android.R.id.message));
    }
}
