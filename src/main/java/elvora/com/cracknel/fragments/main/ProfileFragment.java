/*
 * Shows the signed-in user's profile: a header image whose blurred copy fades in as the app bar
 * collapses, coin and image counts, and rows for about text, looking-for, searching subject,
 * marital status, birthday, locale and interest tags. The user is read from the application's
 * signed-in user into the user field, and the views are filled from it. Each row editor opens a
 * dialog whose callback passes all six profile fields to updateProfileInfo, changing only the
 * edited one. A successful response replaces the signed-in user and redraws the info rows. A
 * broadcast receiver lives from onCreate to onDestroy and redraws single parts when other screens
 * change coins, images or interests. While the birthdate is missing, the complete-profile screen
 * is started with request code 12, the header is not set up and the rows cannot be edited; on
 * return the views are built again.
 */
package elvora.com.cracknel.fragments.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.CompleteProfileActivity;
import elvora.com.cracknel.activities.DynamicInitialFragmentActivity;
import elvora.com.cracknel.activities.PaymentsActivity;
import elvora.com.cracknel.activities.ProfileActivity;
import elvora.com.cracknel.adapters.MyTagsAdapter;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.connections.volley.endpoints.EndpointAPI;
import elvora.com.cracknel.connections.volley.requests.RpcRequestBuilder;
import elvora.com.cracknel.custom.other.OnDateSetListenerMillis;
import elvora.com.cracknel.custom.viewGroups.FlowListView;
import elvora.com.cracknel.custom.views.BlurBackgroundView;
import elvora.com.cracknel.custom.views.glide.GlideImageView;
import elvora.com.cracknel.dialogs.AboutEditDialog;
import elvora.com.cracknel.dialogs.DialogsPack;
import elvora.com.cracknel.dialogs.EditLookingForDialog;
import elvora.com.cracknel.dialogs.EditMaritalStatusDialog;
import elvora.com.cracknel.dialogs.EditSearchingSubjectDialog;
import elvora.com.cracknel.factories.UserCompat;
import elvora.com.cracknel.fragments.AbstractFragment;
import elvora.com.cracknel.fragments.main.interests.InterestsCategoriesFragment;
import elvora.com.cracknel.helpers.TimeFormatingTools;
import elvora.com.cracknel.helpers.broadcasts.BroadcastRegistrator;
import elvora.com.cracknel.listeners.OnActionDoneListener;
import elvora.com.cracknel.models.GenericResponse;
import elvora.com.cracknel.models.Label;
import elvora.com.cracknel.models.User;
import elvora.com.cracknel.models.containers.InterestsContainer;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.reflect.TypeToken;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.lang.reflect.Type;
import java.util.Calendar;
import java.util.Date;

/**
 * Listens to app bar offsets to cross-fade the header image with its blur, and to tag delete
 * clicks from the interests adapter to remove one interest.
 */
public class ProfileFragment extends AbstractFragment implements AppBarLayout.OnOffsetChangedListener, MyTagsAdapter.DeleteClickedListener {
    public static final String TAG = "ProfileFragment";
    /**
     * Request codes for screens started from this fragment; 12 is used inline for the
     * complete-profile screen.
     */
    private static final int GALLERY_REQUEST_CODE = 2;
    private static final int PAYMENTS_REQUEST_CODE = 1;
    private GlideImageView ivUserImage = null;
    private BlurBackgroundView blurBackgroundView = null;
    private AppBarLayout appBarLayout = null;
    private TextView tvUsername = null;
    private TextView tvUserAge = null;
    protected TextView tvAbout = null;
    protected TextView tvLookingFor = null;
    protected TextView tvSearchingSubject = null;
    protected TextView tvMaritalStatus = null;
    protected TextView tvLocale = null;
    protected TextView tvDateOfBirth = null;
    /**
     * Label lists for the searching-subject and marital-status dialogs, filled asynchronously by
     * loadAllSearching and loadMaritalStatus. They stay null until the response arrives, and the
     * dialogs receive whatever value is held at click time.
     */
    private Label[] allSearching = null;
    private Label[] maritalStatus = null;

    protected FlowListView flowListView = null;
    /**
     * True only while the app bar is fully expanded, that is at offset 0.
     */
    private boolean isExpanded;
    /**
     * Starts at 0, the offset of a fully expanded bar, so a first callback at 0 changes no alpha.
     */
    private int lastVerticalOffset = 0;
    /**
     * Only looked up in setupHeaderViews, so it stays null while the profile is incomplete;
     * onCoinsUpdated checks for that.
     */
    private TextView tvCoins;
    protected TextView tvImagesCount;

    public static final int INTERESTS_ACTIVITY_REQUEST_CODE = 14;
    public static final int PAYMENT_RESULT_CODE = 1;
    public static final String KEY_SELECTED_INTERESTS = "KEY_SELECTED_INTERESTS";

    /**
     * Broadcast actions the receiver is registered for in onCreate; each one first reloads the
     * user, then updates one part of the screen.
     */
    public static final String ACTION_COINS_UPDATED = "ACTION_COINS_UPDATED";
    public static final String ACTION_PROFILE_IMAGE_UPDATED = "ACTION_PROFILE_IMAGE_UPDATED";
    public static final String ACTION_IMAGE_COUNT_CHANGED = "ACTION_IMAGE_COUNT_CHANGED";
    public static final String ACTION_UPDATE_INTERESTS = "ACTION_UPDATE_INTERESTS";
    /**
     * Cached copy of the signed-in user; it is re-read after every broadcast, activity result and
     * successful update.
     */
    protected User user = null;

    private BroadcastRegistrator broadcastRegistrator = new BroadcastRegistrator() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads the user before dispatching, so every handler below reads the state that the
            // sender has just stored.
            refreshUser();
            switch (intent.getAction()) {
                case ACTION_COINS_UPDATED:
                    onCoinsUpdated();
                    break;
                case ACTION_PROFILE_IMAGE_UPDATED:
                    onProfileImageUpdated();
                    break;
                case ACTION_IMAGE_COUNT_CHANGED:
                    onImageCountChanged();
                    break;
                case ACTION_UPDATE_INTERESTS:
                    // Sends the shared InterestsContainer's current contents as the interests,
                    // together with the user's present values for every other field.
                    updateProfileInfo(UserCompat.getFlirtText(user),
                            InterestsContainer.getInstance().toString(),
                            user.getSearches(), user.getBirthdate(), user.getMaritalStatus().getLabel(), user.getSearching().getLabel());
                    break;
            }

        }
    };

    /**
     * The server call takes every profile field at once, so each caller must pass the current
     * values of the fields it does not change. Note that the endpoint receives searches before
     * interests, unlike this method's parameter order.
     */
    private void updateProfileInfo(String aboutMe, String interests, String searches, String birthdate, String maritalStatus, String searchingSubject) {
        RpcRequestBuilder requestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).updateProfileInfo(aboutMe, searches, interests, birthdate, maritalStatus, searchingSubject);
        // The anonymous TypeToken subclass keeps the generic GenericResponse<User> type, which
        // Gson needs to parse the nested user.
        Type responseType = new TypeToken<GenericResponse<User>>() {
        }.getType();
        VolleyRpcSingleton.getInstance().
                checkSessionBuildRequestAndAddToQueue(getLastContext(), responseType, requestBuilder, new Response.Listener<GenericResponse<User>>() {
                    @Override
                    public void onResponse(GenericResponse<User> response) {
                        // Only a successful response is stored as the new signed-in user; the
                        // cached user is then re-read from it and the info rows redrawn. Otherwise
                        // the views keep their old values.
                        if (response.isSuccess()) {
                            MyApplication.getInstance().updateSignedInUser(response.getData());
                            refreshUser();
                            initProfileInfoViews();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    private void onImageCountChanged() {
        tvImagesCount.setText(UserCompat.getImagesCount(user));
    }

    private void onProfileImageUpdated() {
        // Expands the bar with animation so the new image is in view, reloads it, and refreshes
        // the menu fragment when the host is ProfileActivity.
        appBarLayout.setExpanded(true, true);
        setupProfileImage();
        refreshMenuFragment();
    }

    private void refreshUser() {
        user = getUser();
    }

    /**
     * Guarded because tvCoins is never assigned while the profile is incomplete, and because user
     * may be null.
     */
    protected void onCoinsUpdated() {
        if (tvCoins != null && user != null)
            tvCoins.setText(UserCompat.getCoin(user));
    }

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_profile;
    }

    @Override
    protected void onRootViewCreated(Bundle savedInstanceState) {
        super.onRootViewCreated(savedInstanceState);
        // The user must be read first, since showCompleteProfile dereferences it.
        user = getUser();
        // Starting the complete-profile screen does not stop the set-up below, so the profile
        // views are still built underneath it.
        if (showCompleteProfile()) {
            // request code 12: complete profile
            startActivityForResult(new Intent(getLastContext(), CompleteProfileActivity.class), 12);
        }

        setupViews();
        initViews();
    }

    /**
     * Source of the user for onRootViewCreated and onActivityResult. It is protected so that a
     * subclass can show a different user.
     */
    protected User getUser() {
        return MyApplication.getInstance().getSignedInUser();
    }

    private void initViews() {
        // The full URL comes from the main image's path and feeds both the sharp image and its
        // blurred background, the same as in setupProfileImage.
        String imageUrl = UserCompat.getImageDataFullUrl(UserCompat.getUserMainImage(user).getPath());
        blurBackgroundView.setBlurBackground(imageUrl);
        ivUserImage.loadImageFromUrl(imageUrl);

        tvUsername.setText(user.getUsername());
        tvUserAge.setText(getString(R.string.age_template, UserCompat.getAge(user)));

        initProfileInfoViews();

        initExtendedTags();
        setupProfileImage();
        loadAllSearching();
        loadMaritalStatus();
    }

    /**
     * Fetches the searching-subject options once per view set-up. The endpoint is queued without
     * the session check that updateProfileInfo uses.
     */
    private void loadAllSearching() {
        RpcRequestBuilder requestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).getAllSearching();
        Type responseType = new TypeToken<Label[]>() {
        }.getType();
        VolleyRpcSingleton.getInstance().
                buildRequestAndAddToQueue(getLastContext(), responseType, requestBuilder, new Response.Listener<Label[]>() {
                    @Override
                    public void onResponse(Label[] response) {
                        allSearching = response;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * Same pattern as loadAllSearching, for the marital-status options.
     */
    private void loadMaritalStatus() {
        RpcRequestBuilder requestBuilder = ((EndpointAPI) VolleyRpcSingleton.getInstance().getAPI()).getAllMaritalStatus();
        Type responseType = new TypeToken<Label[]>() {
        }.getType();
        VolleyRpcSingleton.getInstance().
                buildRequestAndAddToQueue(getLastContext(), responseType, requestBuilder, new Response.Listener<Label[]>() {
                    @Override
                    public void onResponse(Label[] response) {
                        maritalStatus = response;
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                });
    }

    /**
     * Called at view set-up and again after every successful update. In extended mode it builds a
     * new tag adapter from the user's current interests each time. In the other mode it hides the
     * three rows.
     */
    protected void initExtendedTags() {
        Log.d(TAG, "initExtendedTags: " + user.getInterests().length);
        // A resource boolean, not user data, decides whether interests, marital status and
        // searching subject are shown at all.
        if (getResources().getBoolean(R.bool.extended_profile)) {
            flowListView = findViewById(R.id.flowListView);
            // The fragment is passed as the adapter's delete listener, so tag deletes come back to
            // onDeleteClicked.
            flowListView.setAdapter(new MyTagsAdapter(this, user.getInterests()));

            tvSearchingSubject.setText(UserCompat.getSearchSubject(user));
            tvMaritalStatus.setText(UserCompat.getMaritalStatus(user));
        } else {
            findViewById(R.id.feedInterests).setVisibility(View.GONE);
            findViewById(R.id.feedMaritalStatus).setVisibility(View.GONE);
            findViewById(R.id.feedSearchingSubject).setVisibility(View.GONE);
        }
    }

    /**
     * Redraws every row that an update can change. Age is recomputed here as well because an
     * update can change the birthdate.
     */
    private void initProfileInfoViews() {
        Context context = getLastContext();
        tvLookingFor.setText(UserCompat.getSearches(user).getText(context));
        tvAbout.setText(UserCompat.getFlirtText(user));
        tvDateOfBirth.setText(user.getBirthdate());
        tvLocale.setText(UserCompat.getLocation(user));
        tvUserAge.setText(getString(R.string.age_template, UserCompat.getAge(user)));
        initExtendedTags();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered in onCreate and unregistered in onDestroy, not tied to the view, so the
        // receiver stays active for the fragment's whole lifetime.
        broadcastRegistrator.register(getLastContext(), ACTION_COINS_UPDATED, ACTION_PROFILE_IMAGE_UPDATED, ACTION_IMAGE_COUNT_CHANGED, ACTION_UPDATE_INTERESTS);
    }

    @Override
    public void onDestroy() {
        broadcastRegistrator.unregister(getLastContext());
        super.onDestroy();
    }

    /**
     * Runs only for a complete profile; it sets up the coin count and makes the gallery and coin
     * areas clickable.
     */
    protected void setupHeaderViews() {
        tvCoins = findViewById(R.id.tvCoins);
        tvCoins.setText(UserCompat.getCoin(user));
        registerClickableViews(findViewById(R.id.llGallery), findViewById(R.id.llCoinsWrapper));
    }

    private void setupProfileImage() {
        String imageUrl = UserCompat.getImageDataFullUrl(UserCompat.getUserMainImage(user).getPath());
        blurBackgroundView.setBlurBackground(imageUrl);
        ivUserImage.loadImageFromUrl(imageUrl);
    }

    private void setupViews() {
        appBarLayout = findViewById(R.id.appBarLayout);
        ivUserImage = findViewById(R.id.ivUserImage);
        blurBackgroundView = findViewById(R.id.blurBackgroundView);
        tvUsername = findViewById(R.id.tvUserName);
        tvUserAge = findViewById(R.id.tvUserAge);

        tvLookingFor = findViewById(R.id.tvLookingFor);
        tvAbout = findViewById(R.id.tvAbout);

        tvSearchingSubject = findViewById(R.id.tvSearchingSubject);
        tvMaritalStatus = findViewById(R.id.tvMaritalStatus);

        tvLocale = findViewById(R.id.tvLocale);
        tvDateOfBirth = findViewById(R.id.tvDateOfBirth);
        tvImagesCount = findViewById(R.id.tvImagesCount);
        // Set here once; later changes arrive through ACTION_IMAGE_COUNT_CHANGED or refresh.
        tvImagesCount.setText(UserCompat.getImagesCount(user));

        // The fragment itself receives offsets, driving the fade in onOffsetChanged.
        appBarLayout.addOnOffsetChangedListener(this);


        // The header image takes 70 percent of the screen height, for example 1920 px gives 1344
        // px. requestLayout applies the changed params.
        ivUserImage.getLayoutParams().height = (int) (MyApplication.getInstance().getScreenSize().y * 0.7F);
        ivUserImage.requestLayout();

        // Skipped while the birthdate is missing, leaving tvCoins null and the gallery and coin
        // areas not clickable.
        if (!showCompleteProfile()) {
            setupHeaderViews();
        }

        setupInfoViews();
    }


    /**
     * Each row's first child is cast to ImageView and tinted, so every listed row layout must
     * start with its icon.
     */
    protected void setupInfoViews() {
        View[] optionsViews = {findViewById(R.id.feedAbout), findViewById(R.id.feedInterests), findViewById(R.id.feedLookingFor),
                findViewById(R.id.feedSearchingSubject), findViewById(R.id.feedMaritalStatus), findViewById(R.id.feedBirthday), findViewById(R.id.feedLocale)};
        for (int i = 0; i < optionsViews.length; i++) {
            ((ImageView) ((ViewGroup) optionsViews[i]).getChildAt(0)).setColorFilter(ContextCompat.getColor(getLastContext(), R.color.profile_info_icon_color));
        }
        // For an incomplete profile, edit icons are hidden and the rows are not registered for
        // clicks. Otherwise icons are shown and every row becomes clickable. Rows without an
        // edit_icon are skipped.
        if (showCompleteProfile()) {
            for (int i = 0; i < optionsViews.length; i++) {
                ImageView ivEditView = optionsViews[i].findViewById(R.id.edit_icon);
                if (ivEditView != null)
                    ivEditView.setVisibility(View.INVISIBLE);
            }
        } else {
            for (int i = 0; i < optionsViews.length; i++) {
                ImageView ivEditView = optionsViews[i].findViewById(R.id.edit_icon);
                if (ivEditView != null)
                    ivEditView.setVisibility(View.VISIBLE);
            }
            registerClickableViews(optionsViews);
        }
    }

    /**
     * verticalOffset is 0 when expanded and grows negative while collapsing. ratio = (height +
     * offset) / height, for example height 1000 and offset -250 give 0.75. So the image alpha is
     * 0.75 and the blur alpha is 0.25.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Skips the alpha work when the offset has not changed since the last callback.
        if (lastVerticalOffset != verticalOffset) {
            float ratio = (float) (appBarLayout.getHeight() + verticalOffset) / (float) appBarLayout.getHeight();
            blurBackgroundView.setAlpha(1 - ratio);
            ivUserImage.setAlpha(ratio);

            lastVerticalOffset = verticalOffset;
        }
        isExpanded = verticalOffset == 0;
    }


    @Override
    protected void onViewClicked(View view) {
        super.onViewClicked(view);
        // The gallery opens even offline; every other click needs a network connection, or only
        // shows the cannot-connect dialog.
        if (view.getId() == R.id.llGallery) {
            DynamicInitialFragmentActivity.startMeForResult(this, GALLERY_REQUEST_CODE, GalleryFragment.class, "GalleryFragment");
        } else {
            if (MyApplication.getInstance().isConnectedToNetwork())
                switch (view.getId()) {
                    case R.id.feedLookingFor:
                        showChangeLookingForDialog();
                        break;
                    case R.id.feedAbout:
                        showAboutEditDialog();
                        break;
                    case R.id.feedSearchingSubject:
                        showChangeSearchingSubjectDialog();
                        break;
                    case R.id.llCoinsWrapper:
                        // Payments open only when a birthdate is set; with none, the click does
                        // nothing.
                        if (user.getBirthdate() != null && !user.getBirthdate().isEmpty())
                            PaymentsActivity.startMeForResult(this, PAYMENTS_REQUEST_CODE);
                        break;
                    case R.id.feedInterests:
                        goToInterests();
                        break;
                    case R.id.feedMaritalStatus:
                        showChangeMaritalStatusDialog();
                        break;
                }
            else {
                // Shown for any non-gallery click while offline, including ids the switch does not
                // handle.
                DialogsPack.getSimpleDialog(getLastContext(), getString(R.string.cant_connect_to_server)).show();
            }
        }
    }

    private void showChangeBirthdayDialog() {
        OnDateSetListenerMillis dateSetListener = new OnDateSetListenerMillis() {
            @Override
            protected void onDateSet(DatePickerDialog view, long millis) {
                String birthday = TimeFormatingTools.convertToString(millis, "yyyy-MM-dd");
                InterestsContainer container = InterestsContainer.newInstance();
                container.addAll(user.getInterests());
                updateProfileInfo(UserCompat.getFlirtText(user), container.toString(), user.getSearches(),
                        birthday, user.getMaritalStatus().getLabel(), user.getSearching().getLabel());
            }
        };
        Calendar calendar = Calendar.getInstance();
        Date currentBirthdateDate = TimeFormatingTools.convertStringToDate(user.getBirthdate(), "yyyy-MM-dd");
        calendar.setTime(currentBirthdateDate);
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                dateSetListener,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );
        Calendar maxDate = Calendar.getInstance();
        maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) - CompleteProfileActivity.MIN_AGE);
        datePickerDialog.setMaxDate(maxDate);
        if (!getLastActivity().isFinishing())
            datePickerDialog.show(getLastActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Seeds the dialog with the current label and the cached options. The callback resends
     * everything else unchanged with the chosen status.
     */
    private void showChangeMaritalStatusDialog() {
        EditMaritalStatusDialog.newInstance(user.getMaritalStatus().getLabel(), maritalStatus, new OnActionDoneListener() {
            @Override
            public void onActionDone(String status) {
                // A fresh container built from the user's interests resends the existing
                // interests, so changing another field does not clear them.
                InterestsContainer container = InterestsContainer.newInstance();
                container.addAll(user.getInterests());
                updateProfileInfo(UserCompat.getFlirtText(user), container.toString(), user.getSearches(),
                        user.getBirthdate(), status, user.getSearching().getLabel());
            }
        }).show(getFragmentManager(), "TAG", user.getUsername());
    }

    /**
     * Same flow as the marital-status editor, with the searching-subject options and label.
     */
    private void showChangeSearchingSubjectDialog() {
        EditSearchingSubjectDialog.newInstance(user.getSearching().getLabel(), allSearching, new OnActionDoneListener() {
            @Override
            public void onActionDone(String searchingSubject) {
                InterestsContainer container = InterestsContainer.newInstance();
                container.addAll(user.getInterests());
                updateProfileInfo(UserCompat.getFlirtText(user), container.toString(), user.getSearches(),
                        user.getBirthdate(), user.getMaritalStatus().getLabel(), searchingSubject);
            }
        }).show(getFragmentManager(), "TAG", user.getUsername());
    }

    /**
     * The dialog needs no option list; it is seeded with the user's current searches text.
     */
    private void showChangeLookingForDialog() {
        EditLookingForDialog.newInstance(user.getSearches(), new OnActionDoneListener() {
            @Override
            public void onActionDone(String searches) {
                InterestsContainer container = InterestsContainer.newInstance();
                container.addAll(user.getInterests());
                updateProfileInfo(UserCompat.getFlirtText(user), container.toString(), searches,
                        user.getBirthdate(), user.getMaritalStatus().getLabel(), user.getSearching().getLabel());
            }
        }).show(getFragmentManager(), "TAG", user.getUsername());
    }

    /**
     * Interest edits come back through the ACTION_UPDATE_INTERESTS broadcast, which sends the
     * shared container.
     */
    private void goToInterests() {
        DynamicInitialFragmentActivity.startMeForResult(this, INTERESTS_ACTIVITY_REQUEST_CODE, InterestsCategoriesFragment.class, "TAG");
    }

    /**
     * The dialog is seeded from the displayed about text, not from the user. This editor alone
     * checks marital status and searching for null and sends "" when either is absent.
     */
    private void showAboutEditDialog() {

        AboutEditDialog.newInstance(tvAbout.getText().toString(), new OnActionDoneListener() {
            @Override
            public void onActionDone(String aboutMe) {
                InterestsContainer container = InterestsContainer.newInstance();
                container.addAll(user.getInterests());

                updateProfileInfo(aboutMe, container.toString(), user.getSearches(),
                        user.getBirthdate(), user.getMaritalStatus() != null ? user.getMaritalStatus().getLabel() : "", user.getSearching() != null ? user.getSearching().getLabel() : "");
            }
        }).show(getFragmentManager(), "TAG", getString(R.string.about_me));
    }

    @Override
    public String getTitle() {
        return getString(R.string.profile);
    }

    @Override
    protected void onFirstLaunch() {
        super.onFirstLaunch();
    }

    /**
     * Only a ProfileActivity host has a menu fragment to redraw; other hosts are left alone.
     */
    private void refreshMenuFragment() {
        if (getLastActivity() instanceof ProfileActivity) {
            ((ProfileActivity) getLastActivity()).getMenuFragment().initViews();
        }
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    public void refresh() {
        // Reads the application's signed-in user directly instead of going through the overridable
        // getUser.
        user = MyApplication.getInstance().getSignedInUser();
        tvImagesCount.setText(UserCompat.getImagesCount(user));
        tvCoins.setText(UserCompat.getCoin(user));
        setupProfileImage();
        refreshMenuFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The user is re-read for every result, but only the complete-profile result rebuilds the
        // views. That rebuild runs setupViews again, so the header and editable rows appear once
        // the birthdate exists.
        user = getUser();
        // request code 12: returning from the complete profile screen
        if (requestCode == 12 && user != null) {
            setupViews();
            initViews();
        }
    }


    /**
     * Fills a new container with every tag except the deleted position, then sends it read back
     * through getInstance(). This relies on getInstance returning the container just filled.
     */
    @Override
    public void onDeleteClicked(int position) {
        MyTagsAdapter adapter = (MyTagsAdapter) flowListView.getAdapter();
        InterestsContainer.newInstance().addAll(adapter.getAllExcept(position));
        updateProfileInfo(UserCompat.getFlirtText(user), InterestsContainer.getInstance().
                        toString(),
                user.getSearches(), user.getBirthdate(), user.getMaritalStatus().getLabel(), user.getSearching().getLabel());
    }

    /**
     * A missing or empty birthdate marks the profile as incomplete; it decides the
     * complete-profile launch, the header set-up and whether rows can be edited.
     */
    protected boolean showCompleteProfile() {
        return user.getBirthdate() == null || user.getBirthdate().isEmpty();
    }
}
