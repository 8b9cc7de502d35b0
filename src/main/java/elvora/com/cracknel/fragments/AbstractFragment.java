/*
 * Provides the common lifecycle for the app's fragments: subclasses name a layout, then get hooks
 * for view setup, first launch, clicks, back presses and shared-element transitions. onAttach
 * stores the activity and context that later callbacks and subclasses use through getLastActivity
 * and getLastContext. The order is onAttach, then onCreateView (which stores the root that
 * findViewById searches), then onViewCreated (which calls onRootViewCreated and, once per
 * instance, onFirstLaunch), then onResume (which may set the activity title).
 */
package elvora.com.cracknel.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.SharedElementCallback;
import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Base of the app's fragments. It inflates getLayoutId(), hands the root to onRootViewCreated,
 * keeps the last attached activity and context, and applies the "TITLE_KEY" title to the activity
 * when changesActivityTitle() is true.
 */
public abstract class AbstractFragment extends Fragment {

    public static final String TITLE_KEY = "TITLE_KEY";

    /**
     * Stays null until onCreateView runs, so findViewById returns null before then.
     */
    private View rootView = null;
    private Activity lastActivity = null;
    private Context lastContext = null;
    /**
     * Lives only on the instance and is never saved, so onFirstLaunch runs at most once per
     * fragment object.
     */
    private boolean launched = false;

    public AbstractFragment() {
        // One callback object serves both enter and exit transitions, and forwards them to the
        // overridable hooks below.
        SharedElementCallback callback = new SharedElementCallback() {
            @Override
            public void onSharedElementStart(List<String> names, List<View> elements, List<View> snapshots) {
                AbstractFragment.this.onSharedElementStart(names, elements, snapshots);
            }

            @Override
            public void onSharedElementEnd(List<String> names, List<View> elements, List<View> snapshots) {
                AbstractFragment.this.onSharedElementEnd(names, elements, snapshots);
            }
        };
        setEnterSharedElementCallback(callback);
        setExitSharedElementCallback(callback);
    }

    protected abstract int getLayoutId();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        lastContext = context;
        // Read after super.onAttach, so getActivity already returns the host that is attaching.
        lastActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(getLayoutId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onRootViewCreated(savedInstanceState);
        // A non-null saved state means the fragment was restored, so onFirstLaunch is skipped even
        // on a new instance whose launched flag is still false.
        if (!launched && savedInstanceState == null) {
            launched = true;
            onFirstLaunch();
        }
    }

    /**
     * Runs each time the root view exists (also after a back-stack pop re-creates it).
     */
    protected void onRootViewCreated(Bundle savedInstanceState) {
    }

    protected void onFirstLaunch() {
    }

    @Override
    public void onResume() {
        super.onResume();
        String title = getTitle();
        // The title is applied only when a subclass opts in, a title exists, and the last activity
        // is an AppCompatActivity that has a support action bar.
        if (changesActivityTitle() && title != null && lastActivity instanceof AppCompatActivity
                && ((AppCompatActivity) lastActivity).getSupportActionBar() != null) {
            lastActivity.setTitle(title);
        }
    }

    protected boolean changesActivityTitle() {
        return false;
    }

    public String getTitle() {
        return getArguments() == null ? null : getArguments().getString(TITLE_KEY);
    }

    public void refresh() {
    }

    /**
     * @return true when the fragment handled back itself
     */
    public boolean onBackPressed() {
        return false;
    }

    protected <T extends View> T findViewById(@IdRes int id) {
        // Searches only inside this fragment's root view, not the whole activity.
        return rootView == null ? null : rootView.findViewById(id);
    }

    protected void registerClickableViews(View... views) {
        // All the given views share one listener, and subclasses tell them apart in onViewClicked
        // by id.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onViewClicked(v);
            }
        };
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }

    protected void onViewClicked(View view) {
    }

    /**
     * The keyboard shows a done action on this field; pressing it hides the keyboard.
     */
    protected void registerLastField(EditText field) {
        field.setImeOptions(EditorInfo.IME_ACTION_DONE);
        field.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Other editor actions return false, so the default handling still runs for them.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    // Returning true consumes the done action after the keyboard is hidden.
                    return true;
                }
                return false;
            }
        });
    }

    protected void onSharedElementStart(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
    }

    protected void onSharedElementEnd(List<String> sharedElementNames, List<View> sharedElements, List<View> sharedElementSnapshots) {
    }

    public Activity getLastActivity() {
        return lastActivity;
    }

    public Context getLastContext() {
        return lastContext;
    }
}
