/*
 * Runs CompleteProfileActivity for a signed-in user whose profile lacks a birthdate, against the
 * RpcServerRule backend. The test fills gender, birthday, country, region and city through the
 * activity's date picker and list dialogs, which pick opens and answers. It checks that an
 * incomplete form sends nothing, that a new country clears region and city, and that after a
 * recreation the form is sent and the activity finishes with RESULT_OK. Results are read from the
 * backend's users array and from the signed-in user.
 */
package elvora.com.cracknel.signin;

import static elvora.com.cracknel.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.TestSupport;
import elvora.com.cracknel.activities.CompleteProfileActivity;
import stubserver.RpcServerRule;

/** Completing the profile of a signed-in user without a birthdate. */
@RunWith(RobolectricTestRunner.class)
public class CompleteProfileTest {
    @Rule
    public RpcServerRule server = new RpcServerRule();
    private CompleteProfileActivity activity;

    @Test
    public void completeProfileSendsTheFilledFormOnly() {
        TestSupport.signIn("eve@example.com", "secret5");
        ActivityController<CompleteProfileActivity> controller = Robolectric.buildActivity(CompleteProfileActivity.class).setup();
        activity = controller.get();
        // an unsuccessful country answer carries no list: no picker, no crash
        JsonElement countries = server.backend().db.remove("countries");
        click(R.id.etCountry);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The list is restored so that later country picks get data.
        server.backend().db.add("countries", countries);
        click(R.id.btnFemale);
        click(R.id.tvBirthday);
        DatePickerDialog picker = (DatePickerDialog) activity.getFragmentManager()
                .findFragmentByTag(CompleteProfileActivity.DATE_PICKER_DIALOG_TAG);
        Calendar adult = Calendar.getInstance();
        // The picker's latest allowed day is today minus MIN_AGE years, compared by day only.
        adult.add(Calendar.YEAR, -CompleteProfileActivity.MIN_AGE);
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        assertEquals(day.format(adult.getTime()), day.format(picker.getMaxDate().getTime()));
        // Calendar months are zero-based; 5 March 1990 shows as 05.03.1990 and is stored as
        // 1990-03-05.
        picker.onDayOfMonthSelected(1990, Calendar.MARCH, 5);
        picker.getDialog().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
        assertEquals("05.03.1990", text(R.id.tvBirthday));
        assertEquals("Germany", pick(R.id.etCountry, 0));
        // Submitting while region and city are empty sends nothing, which the db check further
        // down confirms.
        click(R.id.btnCompleteProfile);
        assertEquals("Bavaria", pick(R.id.etRegion, 1));
        assertEquals("Nuremberg", pick(R.id.etCity, 1));
        // another country drops the region and the city chosen for the earlier one
        assertEquals("Austria", pick(R.id.etCountry, 1));
        assertEquals("", text(R.id.etRegion) + text(R.id.etCity));
        // The city field stays disabled until a region is picked for the current country.
        assertFalse(activity.findViewById(R.id.etCity).isEnabled());
        assertEquals("Germany", pick(R.id.etCountry, 0));
        assertEquals("Bavaria", pick(R.id.etRegion, 1));
        assertEquals("Nuremberg", pick(R.id.etCity, 1));
        JsonObject eve = eve();
        assertFalse("no city: nothing sent", eve.has("birthdate") && !eve.get("birthdate").isJsonNull());
        assertFalse(activity.isFinishing());
        // the picked country outlives a recreation (a rotation); the gender is picked again
        controller.recreate();
        activity = controller.get();
        click(R.id.btnFemale);
        click(R.id.btnCompleteProfile);
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("1990-03-05", MyApplication.getInstance().getSignedInUser().getBirthdate());
        // The backend stores gender as "w", the country as its code "de" and the region under
        // postcode.
        assertEquals("[w, 1990-03-05, de, Bavaria, Nuremberg]", "[" + eve.get("gender").getAsString() + ", "
                + eve.get("birthdate").getAsString() + ", " + eve.get("country").getAsString() + ", "
                + eve.get("postcode").getAsString() + ", " + eve.get("city").getAsString() + "]");
    }

    private JsonObject eve() {
        // Finds the test user by username in the live db, so the returned object reflects later
        // server writes; returns null when absent.
        for (JsonElement u : server.backend().db.getAsJsonArray("users")) {
            if ("eve".equals(u.getAsJsonObject().get("username").getAsString())) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    /** Opens a list field, picks a row, returns its text. */
    private String pick(int field, int row) {
        click(field);
        // The list may appear only after a request returns, so the test waits until an AlertDialog
        // is the latest dialog and is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        String item = list.getAdapter().getItem(row).toString();
        // performItemClick with a null view still fires the list's item listener for that row.
        list.performItemClick(null, row, row);
        idle();
        return item;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        // Runs every task already queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
