/*
 * Robolectric test that drives the signed-in user's image gallery against the stub RPC server. It
 * opens the gallery from the profile and checks that tapping a row opens the full-screen pager at
 * that index. It then uses each row's long-press actions to set a main image, make one private and
 * delete one, and finally picks, edits and uploads a new image. Requests finish asynchronously, so
 * each step waits until both the signed-in user model and the RecyclerView show the server's
 * answer. The open, click, row, idle and text helpers come from MainScreenTest.
 */
package elvora.com.cracknel.profile;

import static elvora.com.cracknel.TestSupport.nextStarted;
import static elvora.com.cracknel.TestSupport.waitFor;
import static elvora.com.cracknel.profile.MainScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.*;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.models.User;
import stubserver.RpcServerRule;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {
    /**
     * A fresh stub server for each test; its backend db is read directly to confirm that a change
     * reached the server and not only the screen.
     */
    @Rule
    public RpcServerRule server = new RpcServerRule();

    /**
     * Fetched again on every call, so the waits below see whatever user the application holds
     * after each server reply.
     */
    private static User user() {
        return MyApplication.getInstance().getSignedInUser();
    }

    /**
     * The long press shows the row's action controls; idling lets that run before the row is
     * looked up again and the control with the given id is clicked.
     */
    private static void action(RecyclerView rv, int position, int id) {
        row(rv, position).performLongClick();
        idle();
        click(row(rv, position), id);
    }

    /**
     * Height of the bitmap the editor shows, used to follow rotation and crop; it throws
     * ClassCastException if the drawable is not a BitmapDrawable.
     */
    private static int shownHeight(Activity edit) {
        return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.ivImage)).getDrawable()).getBitmap().getHeight();
    }

    @Test
    public void gallery() {
        // The profile fragment's view is kept so the image counter on it can be checked after the
        // gallery changes.
        View profile = open("alice@example.com", "secret1").getCurrentFragment().getView();
        click(profile, R.id.llGallery);
        // The gallery is the activity the profile click started, so it is built from that queued
        // intent.
        Activity g = Robolectric.buildActivity(DynamicInitialFragmentActivity.class, nextStarted()).setup().get();
        RecyclerView rv = g.findViewById(R.id.rvImages);
        // Alice's stub data gives three images, so three rows must be bound before any row is
        // touched.
        waitFor(() -> rv.getChildCount() == 3);
        row(rv, 1).performClick();
        // The full-screen activity must open on the tapped image, so the pager's current item is
        // 1.
        Activity full = Robolectric.buildActivity(FullScreenImageActivity.class, nextStarted()).setup().get();
        assertEquals(1, ((ViewPager) full.findViewById(R.id.vpImages)).getCurrentItem());

        // Making row 2 the main image must make image id 13 the user's main image once the server
        // answers.
        action(rv, 2, R.id.ivMain);
        waitFor(() -> UserCompat.getUserMainImage(user()).getId() == 13);
        // Row 1 made private shows up as getIsPrivate() == 1 on the user's second image.
        action(rv, 1, R.id.ivPrivate);
        waitFor(() -> user().getImages()[1].getIsPrivate() == 1);
        // After deleting row 0 the count must drop to two in the user model, the list, the profile
        // counter and the server's own record.
        action(rv, 0, R.id.ivDelete);
        waitFor(() -> user().getImages().length == 2 && rv.getChildCount() == 2);
        assertEquals("2", text(profile, R.id.tvImagesCount));
        assertEquals(2, server.backend().db.getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("images").size());

        // from the gallery: a 40x30 JPEG, turned right, cropped, accepted and uploaded
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // Real JPEG bytes, 40 wide and 30 high, give the editor an image to decode, and the
        // unequal sides make rotation visible in the height.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        // Reads of the picked content URI return these bytes.
        shadowOf(g.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(jpeg.toByteArray()));
        // External storage is reported as mounted before the add flow starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(g.getWindow().getDecorView(), R.id.btnAddImage);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // the storage permission is asked first; the answer opens the gallery
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, nextStarted().getAction());
        // The permissions are granted in the shadow before the callback is delivered, so checks
        // made while handling the result see them granted; the callback reuses the request code
        // the activity asked with.
        shadowOf(MyApplication.getInstance()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        var asked = shadowOf(g).getLastRequestedPermission();
        g.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // Granting started the picker; answering that intent with the picked URI makes the gallery
        // start the editor, whose intent is kept to route its result back later.
        shadowOf(g).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(picked));
        Intent editIntent = nextStarted();
        Activity edit = Robolectric.buildActivity(EditImageActivity.class, editIntent).setup().get();
        ViewGroup tabs = edit.findViewById(R.id.editTabsHolder);
        // Rotating the 40x30 image right gives 30x40, so the shown height becomes 40.
        tabs.getChildAt(EditImageActivity.ROTATE_RIGHT).performClick();
        idle();
        assertEquals(40, shownHeight(edit));
        // Accepting the crop with its default frame brings the height from 40 to 30, the width of
        // the rotated image.
        tabs.getChildAt(EditImageActivity.CROP).performClick();
        ((ViewGroup) edit.findViewById(R.id.editCropTabsHolder)).getChildAt(EditImageActivity.CROP_DONE).performClick();
        assertEquals(30, shownHeight(edit));
        // Accepting finishes the editor asynchronously; separately built activities are not
        // linked, so its result code and intent are handed to the gallery by hand.
        edit.findViewById(R.id.btnAccept).performClick();
        waitFor(edit::isFinishing);
        shadowOf(g).receiveResult(editIntent, shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        // The upload brings the user, the list and the profile counter back to three images.
        waitFor(() -> user().getImages().length == 3 && rv.getChildCount() == 3);
        assertEquals("3", text(profile, R.id.tvImagesCount));
        // the new image is neither private nor main: no badge, whichever row it is drawn in
        assertEquals(View.GONE, row(rv, 2).findViewById(R.id.ivState).getVisibility());
    }
}
