/*
 * Manages the signed-in user's images in a three-column grid, always redrawn from the user stored
 * in MyApplication. Adding an image takes three steps: pick through ImagePicker, edit in
 * EditImageActivity, then upload. Row actions call the image endpoints. Every change goes through
 * send, which stores the user returned by the server, redraws, and broadcasts local actions so
 * ProfileFragment can refresh. selectedPosition tracks the one tile whose actions are showing.
 */
package elvora.com.cracknel.fragments.main;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.common.util.IOUtils;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.EditImageActivity;
import elvora.com.cracknel.activities.FullScreenImageActivity;
import elvora.com.cracknel.adapters.BaseRVAdapter;
import elvora.com.cracknel.adapters.SimpleRVAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.other.ImagePicker;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.factories.ErrorsFactory;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.models.UserImage;
import elvora.com.cracknel.viewModels.ImageViewModel;
import elvora.com.cracknel.viewModels.ViewModelsCompat;

/**
 * The signed-in user's images. A tap opens the full-screen pager, a long press shows an image's
 * actions (main, private, delete). Add picks from the gallery or the camera, runs the edit screen
 * and uploads the result as a base64 JPEG. Every change stores the user the server returns and
 * tells ProfileFragment.
 */
public class GalleryFragment extends AbstractFragment implements
        SimpleRVAdapter.Listener<ImageViewModel, ImageViewModel.ImageViewHolder>, ImagePicker.PickerListener {
    private static final String TAG = "GalleryFragment";
    /**
     * Marks results of the edit screen in onActivityResult. All other request codes belong to
     * ImagePicker.
     */
    private static final int EDIT_IMAGE_REQUEST_CODE = 21;

    private SimpleRVAdapter<ImageViewModel.ImageViewHolder, ImageViewModel> adapter = null;
    /**
     * The tile whose action icons are showing, or NO_POSITION when none is.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;

    @Override
    protected int getLayoutId() {
        return R.layout.profile_fragment_gallery;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        RecyclerView rvImages = findViewById(R.id.rvImages);
        rvImages.setLayoutManager(new GridLayoutManager(getLastContext(), 3));
        adapter = new SimpleRVAdapter<>(this);
        rvImages.setAdapter(adapter);
        registerClickableViews(findViewById(R.id.btnAddImage));
        showImages();
    }

    private UserImage[] getImages() {
        UserImage[] images = MyApplication.getInstance().getSignedInUser().getImages();
        // A user with no images yields an empty array, so callers never need a null check.
        return images == null ? new UserImage[0] : images;
    }

    private void showImages() {
        // Rebuilding the adapter drops every selection, so the remembered position is reset with
        // it.
        selectedPosition = RecyclerView.NO_POSITION;
        adapter.clear();
        adapter.addAll(ViewModelsCompat.createViewModels(ImageViewModel.class, getImages()));
    }

    @Override
    protected void onViewClicked(View view) {
        super.onViewClicked(view);
        // Only the add button is registered, so any click opens this chooser. Item 0 opens the
        // gallery and any other item opens the camera.
        String[] sources = {getString(R.string.profile_from_gallery), getString(R.string.profile_from_camera)};
        DialogsPack.getListDialog(getLastActivity(), sources, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    ImagePicker.getInstance().openGallery(GalleryFragment.this);
                } else {
                    ImagePicker.getInstance().openCamera(GalleryFragment.this);
                }
            }
        }).show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Forwarded so ImagePicker can go on with the gallery or camera request once permission is
        // answered.
        ImagePicker.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == EDIT_IMAGE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // Only a confirmed edit uploads the file. A cancelled edit does nothing.
                uploadImage((File) data.getSerializableExtra(EditImageActivity.KEY_FILE));
            }
        } else {
            // Every result that is not from the edit screen goes to ImagePicker, which answers
            // through onPicked, onError or onCancel.
            ImagePicker.getInstance().handleActivityResult(requestCode, resultCode, data, this);
        }
    }

    @Override
    public void onPicked(File image, ImagePicker.Source source) {
        Intent intent = new Intent(getLastContext(), EditImageActivity.class);
        intent.putExtra(EditImageActivity.KEY_FILE, image);
        // A picked file is not uploaded directly; it first goes to the edit screen, whose result
        // returns to onActivityResult.
        startActivityForResult(intent, EDIT_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onError() {
        DialogsPack.getSimpleDialog(getLastActivity(), getString(R.string.profile_image_not_loaded)).show();
    }

    @Override
    public void onCancel(ImagePicker.Source source) {
    }

    private void uploadImage(File file) {
        try {
            // The whole file is read into memory and encoded without line breaks. Any failure,
            // such as a missing file, is logged and shown as the not-loaded dialog.
            String base64 = Base64.encodeToString(IOUtils.readInputStreamFully(new FileInputStream(file)), Base64.NO_WRAP);
            // An upload changes both the image count and possibly the profile image, so both
            // actions are broadcast.
            send(getApi().uploadImage(base64), ProfileFragment.ACTION_IMAGE_COUNT_CHANGED, ProfileFragment.ACTION_PROFILE_IMAGE_UPDATED);
        } catch (Exception e) {
            Log.e(TAG, "uploadImage: ", e);
            onError();
        }
    }

    private EndpointAPI getApi() {
        return VolleyRpcSingleton.getInstance().getAPI();
    }

    /**
     * On success stores the returned user, redraws the images and sends the given actions; a
     * failed answer shows its error text and changes nothing.
     */
    private void send(RpcRequestBuilder requestBuilder, final String... actions) {
        Type type = new TypeToken<GenericResponse<User>>() {
        }.getType();
        VolleyRpcSingleton.getInstance().checkSessionBuildRequestAndAddToQueue(getLastContext(), type, requestBuilder,
                new Response.Listener<GenericResponse<User>>() {
                    @Override
                    public void onResponse(GenericResponse<User> response) {
                        if (response.isSuccess()) {
                            // The returned user replaces the stored one before showImages runs,
                            // because showImages reads its images from that stored user.
                            MyApplication.getInstance().updateSignedInUser(response.getData());
                            showImages();
                            for (String action : actions) {
                                // Broadcast only after a successful change, and only for the
                                // actions the caller passed.
                                LocalBroadcastManager.getInstance(getLastContext()).sendBroadcast(new Intent(action));
                            }
                        } else {
                            DialogsPack.getSimpleDialog(getLastActivity(), ErrorsFactory.getMessageByCode(getLastContext(), response.getId())).show();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                    }
                });
    }

    @Override
    public void onItemSelected(int position, View view, BaseRVAdapter<ImageViewModel.ImageViewHolder, ImageViewModel> adapter, ImageViewModel.ImageViewHolder holder) {
        Intent intent = new Intent(getLastContext(), FullScreenImageActivity.class);
        // The pager gets the full image list and starts at the tapped position.
        intent.putParcelableArrayListExtra(FullScreenImageActivity.KEY_USER_IMAGES, new ArrayList<>(Arrays.asList(getImages())));
        intent.putExtra(FullScreenImageActivity.KEY_STARTING_POSITION, position);
        View image = holder.getIvImage();
        // A half-size snapshot of the tile keeps the intent small; an unmeasured tile gives none.
        if (image.getWidth() > 1 && image.getHeight() > 1) {
            // A 300x300 tile gives a 150x150 bitmap; the 0.5 canvas scale fits the whole tile into
            // it. The greater-than-1 check keeps both halves at least 1, which createBitmap needs.
            Bitmap thumbnail = Bitmap.createBitmap(image.getWidth() / 2, image.getHeight() / 2, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(thumbnail);
            canvas.scale(0.5f, 0.5f);
            image.draw(canvas);
            intent.putExtra(FullScreenImageActivity.KEY_IMAGE_THUMB, thumbnail);
        }
        startActivity(intent);
    }

    @Override
    public void onActionViewClicked(int position, View view, BaseRVAdapter<ImageViewModel.ImageViewHolder, ImageViewModel> adapter, ImageViewModel.ImageViewHolder holder) {
        int imageId = adapter.getItem(position).getItem().getId();
        if (view.getId() == R.id.ivMain) {
            // Only the profile image changes here, so only that action is broadcast.
            send(getApi().setMainImage(imageId), ProfileFragment.ACTION_PROFILE_IMAGE_UPDATED);
        } else if (view.getId() == R.id.ivPrivate) {
            // Toggling privacy broadcasts no action.
            send(getApi().togglePrivateImage(imageId));
        } else if (view.getId() == R.id.ivDelete) {
            // Deleting changes the image count and may remove the main image, so both actions are
            // sent.
            send(getApi().deleteImage(imageId), ProfileFragment.ACTION_IMAGE_COUNT_CHANGED, ProfileFragment.ACTION_PROFILE_IMAGE_UPDATED);
        }
    }

    /**
     * Shows the actions of the pressed image, or hides them when it was already showing them.
     */
    @Override
    public boolean onItemLongClicked(int position, View view, BaseRVAdapter<ImageViewModel.ImageViewHolder, ImageViewModel> adapter, ImageViewModel.ImageViewHolder holder) {
        this.adapter.unSelectAll();
        // If nothing is selected, pressing tile 2 selects it, and pressing 2 again clears it.
        // Pressing 5 while 2 is selected moves the selection to 5.
        selectedPosition = position == selectedPosition ? RecyclerView.NO_POSITION : position;
        if (selectedPosition != RecyclerView.NO_POSITION) {
            adapter.getItem(position).setIsSelected(true);
        }
        adapter.notifyDataSetChanged();
        // Returning true consumes the long press, so it is not also handled as a tap.
        return true;
    }

    @Override
    public String getTitle() {
        return getString(R.string.gallery);
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }
}
