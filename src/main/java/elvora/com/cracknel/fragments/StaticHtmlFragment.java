/*
 * Loads a URL passed through the arguments bundle into a WebView, sending the app session as a
 * cookie and, only for pages on the same origin as the saved base URL, the signed-in user's
 * credentials as a Basic Authorization header. When a page opens a new window, a second WebView is
 * laid over the main one in the same container and removed again when the page closes it. Links
 * whose URL contains a known page name are not loaded in place; they open matching app fragments
 * on the hosting DynamicFragmentActivity instead. Subclasses can change the WebView id and hook
 * the page-loading callbacks.
 */
package elvora.com.cracknel.fragments;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import elvora.com.cracknel.MyApplication;
import elvora.com.cracknel.R;
import elvora.com.cracknel.activities.DynamicFragmentActivity;
import elvora.com.cracknel.connections.volley.VolleyRpcSingleton;
import elvora.com.cracknel.custom.views.Loader;
import elvora.com.cracknel.models.User;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows a web page in a WebView.
 * Contains WebView layout as well.
 */
public class StaticHtmlFragment extends AbstractFragment {

    public static final String TAG = "StaticHtmlFragment";

    /**
     * Parent layout that holds the main WebView and any popup WebViews added over it.
     */
    private ViewGroup container;

    private WebView wvContent;
    private Loader lLoader;
    /**
     * Protected so subclasses can read the URL; the title uses the inherited TITLE_KEY.
     */
    protected static final String URL_KEY = "URL_KEY";

    /**
     * Creates the fragment for the given URL and title.
     *
     * @param url   of the page to load
     * @param title of the fragment
     * @return the new fragment
     */
    public static StaticHtmlFragment newInstance(String url, final String title) {
        // The URL and title go into the arguments bundle, which the framework keeps when it
        // recreates the fragment.
        final StaticHtmlFragment fragment = new StaticHtmlFragment();
        final Bundle bundle = new Bundle();
        bundle.putString(TITLE_KEY, title);
        bundle.putString(URL_KEY, url);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Root views must be already created when calling
     * this method, non root views and,
     * or any type of member variables can be obtained here.
     *
     * @param savedInstanceState saved instance, will be null
     *                           in a case when fragment is
     *                           just created (no activity recreation
     *                           will take place)
     */
    @Override
    protected void onRootViewCreated(final Bundle savedInstanceState) {
        // The superclass runs first so the root view exists before findViewById is used.
        super.onRootViewCreated(savedInstanceState);
        container = findViewById(R.id.fragment_web_view_layout);
        wvContent = findViewById(getWebViewId());
        // The URL is read from the arguments; a fragment created without newInstance has no
        // arguments bundle, and this call then throws.
        setUpWebView(getArguments().getString(URL_KEY));
    }

    @Override
    protected boolean changesActivityTitle() {
        return true;
    }

    @Override
    protected int getLayoutId() {
        // The layout must contain fragment_web_view_layout, lLoader and the view returned by
        // getWebViewId.
        return R.layout.fragment_web_view;
    }

    /**
     * Sets up the {@link WebView}: allows javascript,
     * new windows and {@link android.webkit.CookieManager},
     * and opens known site links as app fragments.
     *
     */
    private void setUpWebView(final String url) {
        lLoader = findViewById(R.id.lLoader);
        // The saved base URL is used for the rewritten links, the session cookie and the
        // same-origin check.
        final String baseUrl = MyApplication.getInstance().getSavedString("KEY_BASE_URL", "");

        WebChromeClient webChromeClient = new WebChromeClient() {
            @Override
            public boolean onCreateWindow(final WebView view, final boolean isDialog,
                                          final boolean isUserGesture, final Message resultMsg) {
                // Returning true tells the WebView the window request is handled; the popup only
                // receives content once the message is sent below.
                super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
                handleCreateWebWindowRequest(resultMsg);
                return true;
            }

            private void handleCreateWebWindowRequest(Message resultMsg) {
                // With no message there is nothing to attach, yet onCreateWindow still returns
                // true.
                if (resultMsg == null) {
                    return;
                }
                if (resultMsg.obj != null && resultMsg.obj instanceof WebView.WebViewTransport) {
                    final WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                    // A one-element array lets the close callback clear the reference even though
                    // the captured variable is final.
                    final WebView[] windowWebView = new WebView[1];
                    windowWebView[0] = new WebView(getContext());
                    windowWebView[0].setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    WebChromeClient webChromeClient = new WebChromeClient() {
                        @Override
                        public void onCloseWindow(final WebView window) {
                            super.onCloseWindow(window);
                            handleCloseWebWindowRequest();
                        }

                        private void handleCloseWebWindowRequest() {
                            // Closing hides and detaches the popup, shows the main view again and
                            // destroys the popup's WebView.
                            windowWebView[0].setVisibility(View.GONE);
                            wvContent.setVisibility(View.VISIBLE);
                            container.removeView(windowWebView[0]);
                            windowWebView[0].destroy();
                            windowWebView[0] = null;
                        }

                        private boolean isWebWindowOpened() {
                            return windowWebView[0].getVisibility() == View.VISIBLE && windowWebView[0] != null;
                        }

                    };
                    windowWebView[0].setWebChromeClient(webChromeClient);
                    windowWebView[0].setWebViewClient(new WebViewClient());
                    // The popup gets the same JavaScript and multi-window settings, so it can open
                    // further popups, each added as another view.
                    windowWebView[0].getSettings().setJavaScriptEnabled(true);
                    windowWebView[0].getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    windowWebView[0].getSettings().setSupportMultipleWindows(true);
                    windowWebView[0].setVisibility(View.VISIBLE);

                    // Added last so it is drawn on top; the main view is hidden while the popup is
                    // shown.
                    container.addView(windowWebView[0]);
                    wvContent.setVisibility(View.GONE);

                    // The new WebView is handed over through the transport, and sendToTarget
                    // delivers it so the page's new window loads into it.
                    transport.setWebView(windowWebView[0]);
                    resultMsg.sendToTarget();
                }
            }
        };

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public void onPageStarted(final WebView view, final String url, final Bitmap loadedImage) {
                super.onPageStarted(view, url, loadedImage);
                StaticHtmlFragment.this.onPageLoadingStarted(view, url, loadedImage);
            }

            @Override
            public void onPageFinished(final WebView view, final String url) {
                super.onPageFinished(view, url);
                // The loader stops whenever any page finishes loading.
                lLoader.stop();
                StaticHtmlFragment.this.onPageLoadingFinished(view, url);

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // This variant receives a WebResourceRequest on newer platform versions; the
                // deprecated String variant below serves older ones, and both must keep the same
                // matching rules.
                Log.d(TAG, request.toString());

                // Matching is a substring test on the whole URL and the first match wins, so
                // ".../faq.html?x=1" opens HelpFragment; returning true stops the WebView from
                // loading the link itself.
                if (request.getUrl().toString().contains("conditions.html")) {
                    // The target page URL is rebuilt from baseUrl and a string resource, not taken
                    // from the clicked link.
                    AGBFragment fragmentAGB = AGBFragment.newInstance(getString(R.string.terms_of_use_url, baseUrl), getLastActivity().getString(R.string.terms_of_use));
                    ((DynamicFragmentActivity) getLastActivity()).drawFragment(fragmentAGB, "AGBFragmentTAG", true);
                    return true;
                } else if (request.getUrl().toString().contains("password-reset")) {
                    ChangePasswordFragment changePasswordFragment = ChangePasswordFragment.newInstance(getString(R.string.change_password));
                    ((DynamicFragmentActivity) getLastActivity()).drawFragment(changePasswordFragment, "AbstractFragment", true);
                    return true;
                } else if (request.getUrl().toString().contains("impressum.html")) {
                    StaticHtmlFragment impressumFragment = StaticHtmlFragment.newInstance(getString(R.string.imprint_url, baseUrl), getString(R.string.imprint));
                    ((DynamicFragmentActivity) getLastActivity()).drawFragment(impressumFragment, StaticHtmlFragment.TAG, true);
                    return true;
                } else if (request.getUrl().toString().contains("privacy.html")) {
                    StaticHtmlFragment privacyFragment = StaticHtmlFragment.newInstance(getString(R.string.privacy_url, baseUrl), getString(R.string.privacy_and_policy));
                    ((DynamicFragmentActivity) getLastActivity()).drawFragment(privacyFragment, StaticHtmlFragment.TAG, true);
                    return true;
                } else if (request.getUrl().toString().contains("faq.html")) {
                    HelpFragment helpFragment = HelpFragment.newInstance(getString(R.string.help_url, baseUrl), getString(R.string.help_settings));
                    ((DynamicFragmentActivity) getLastActivity()).drawFragment(helpFragment, "AGBFragmentTAG", true);
                    return true;
                }
                // URLs with no known page name load in the WebView as usual.
                return super.shouldOverrideUrlLoading(view, request);
            }

            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, url);
                if (url.contains("conditions.html")) {
                    AGBFragment fragmentAGB = AGBFragment.newInstance(getString(R.string.terms_of_use_url, baseUrl), getLastActivity().getString(R.string.terms_of_use));
                    ((DynamicFragmentActivity) getLastActivity()).drawFragment(fragmentAGB, "AGBFragmentTAG", true);
                    return true;
                } else if (url.contains("password-reset")) {
                    ChangePasswordFragment changePasswordFragment = ChangePasswordFragment.newInstance(getString(R.string.change_password));
                    ((DynamicFragmentActivity) getLastActivity()).drawFragment(changePasswordFragment, "AbstractFragment", true);
                    return true;
                } else if (url.contains("impressum.html")) {
                    StaticHtmlFragment impressumFragment = StaticHtmlFragment.newInstance(getString(R.string.imprint_url, baseUrl), getString(R.string.imprint));
                    ((DynamicFragmentActivity) getLastActivity()).drawFragment(impressumFragment, StaticHtmlFragment.TAG, true);
                    return true;
                } else if (url.contains("privacy.html")) {
                    StaticHtmlFragment privacyFragment = StaticHtmlFragment.newInstance(getString(R.string.privacy_url, baseUrl), getString(R.string.privacy_and_policy));
                    ((DynamicFragmentActivity) getLastActivity()).drawFragment(privacyFragment, StaticHtmlFragment.TAG, true);
                    return true;
                } else if (url.contains("faq.html")) {
                    HelpFragment helpFragment = HelpFragment.newInstance(getString(R.string.help_url, baseUrl), getString(R.string.help_settings));
                    ((DynamicFragmentActivity) getLastActivity()).drawFragment(helpFragment, "AGBFragmentTAG", true);
                    return true;
                }
                // Unmatched URLs fall back to the default WebViewClient handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };


        final CookieManager cookieManager = CookieManager.getInstance();
        // Cookies are accepted, and the session string from VolleyRpcSingleton is set as given for
        // the base URL so pages there receive it.
        cookieManager.setAcceptCookie(true);

        final String sessionId = VolleyRpcSingleton.getInstance().getSession();

        cookieManager.setCookie(baseUrl, sessionId);

        Map<String, String> headerParams = new HashMap<>();

        User user = MyApplication.getInstance().getSignedInUser();
        // The header is added only when a user is signed in and the target URL has the same origin
        // as the base URL.
        if (MyApplication.getInstance().getSignedInUser() != null && isSameOrigin(url, baseUrl)) {
            // NO_WRAP keeps the Base64 text free of line breaks, which an HTTP header value cannot
            // contain.
            headerParams.put("Authorization", "Basic " + Base64.encodeToString((user.getUsername()
                    + ":" + user.getPassword()).getBytes(), Base64.NO_WRAP));
        }

        // Clients and settings are set before loadUrl so the first page already uses them.
        wvContent.setWebChromeClient(webChromeClient);
        wvContent.setWebViewClient(webViewClient);

        final WebSettings webSettings = wvContent.getSettings();
        webSettings.setJavaScriptEnabled(true);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setSupportMultipleWindows(true);

        // The extra headers go only with this load request.
        wvContent.loadUrl(url, headerParams);
    }

    private static boolean isSameOrigin(String url, String baseUrl) {
        // A null URL or a null or empty base URL never counts as the same origin.
        if (url == null || baseUrl == null || baseUrl.isEmpty()) {
            return false;
        }
        Uri target = Uri.parse(url);
        Uri base = Uri.parse(baseUrl);
        return target.getScheme() != null && target.getScheme().equalsIgnoreCase(base.getScheme())
                && target.getHost() != null && target.getHost().equalsIgnoreCase(base.getHost())
                && target.getPort() == base.getPort();
    }


    /**
     * Returns {@link #wvContent}.
     *
     * @return {@link #wvContent}
     */
    public WebView getWebView() {
        // Exposes the main WebView, not any popup window.
        return wvContent;
    }

    /**
     * Called when a page starts loading.
     *
     * @param view       is a being loaded view
     * @param url        is a target URL to be loaded
     * @param loadedIcon is a loaded page icon
     */
    void onPageLoadingStarted(final WebView view, final String url, final Bitmap loadedIcon) {
        // Hook called for each page start; here it only logs the URL.
        Log.d(TAG, url);
    }

    /**
     * Called when a page has finished loading.
     *
     * @param view is a being loaded view
     * @param url  is a target URL to be loaded
     */
    void onPageLoadingFinished(final WebView view, final String url) {
        // Hook called after each page finishes and the loader is stopped; here it only logs the
        // URL.
        Log.d(TAG, url);
    }

    /**
     * Subclasses can override this to bind a different WebView from their layout.
     */
    protected int getWebViewId() {
        return R.id.wvContent;
    }
}
