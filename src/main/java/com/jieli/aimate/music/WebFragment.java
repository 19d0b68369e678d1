/*
 * Shows one web page, whose address arrives in the bundle built by newInstance, inside a WebView
 * that is loaded lazily. loadUrlIfReady loads only once the view exists and the fragment is
 * visible, and urlLoaded stops repeat loads; onActivityCreated, setUserVisibleHint and
 * onNetworkAvailableChange call it, and whichever first meets both conditions does the load.
 * H5WebViewClient records the page being started and any failing URL. An error while the start
 * page is current clears urlLoaded, so the next network or visibility change loads it again. While
 * visible, the fragment gives the activity a back handler that steps back through the WebView
 * history before letting the activity act.
 */
package com.jieli.aimate.music;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.jieli.aimate.R;
import com.jieli.aimate.home.MainActivity;
import com.jieli.aimate.ui.base.BaseFragment;
import com.jieli.aimate.utils.JL_MediaPlayerServiceManager;
import com.jieli.audio.media_player.JL_MediaPlayer;
import com.jieli.component.Logcat;
import com.jieli.component.base.Jl_BaseActivity;

/**
 * Fragment for h5 pages loading. <br/>
 */
public class WebFragment extends BaseFragment {
    public final String TAG = WebFragment.class.getSimpleName();

    public WebView webView;
    /**
     * One client per fragment; its currentUrl is compared with url to decide whether an error
     * affects the start page.
     */
    public final H5WebViewClient webViewClient = new H5WebViewClient();
    public JL_MediaPlayer mediaPlayer;
    public String url;
    /**
     * Last failing URL from either onReceivedError overload; once set, a network change reloads
     * the page even when urlLoaded is true.
     */
    public String errorUrl;
    /**
     * viewCreated is true between onCreateView and onDestroyView; urlLoaded is true once a load
     * was requested and is cleared by a start-page error.
     */
    public boolean urlLoaded, viewCreated;

    public static BaseFragment newInstance(String url) {
        WebFragment fragment = new WebFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        fragment.setBundle(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPlayer = JL_MediaPlayerServiceManager.getInstance().getJl_mediaPlayer();
        // Without a bundle there is no url to show, so the hosting activity is finished.
        if (getBundle() == null && getActivity() != null) {
            getActivity().finish();
        }
        if (getBundle() != null) {
            url = getBundle().getString("url");
        }
        Logcat.e(TAG, "-----------onCreate----------" + url);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_web, container, false);
        webView = view.findViewById(R.id.mWebView);
        viewCreated = true;
        configureWebView();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Jl_BaseActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        // Only the page visible now installs its back handler here; the others install theirs
        // later through setUserVisibleHint. Returning true consumes the press after going back;
        // false leaves it to the activity.
        if (getUserVisibleHint()) activity.setCustomBackPress(new Jl_BaseActivity.CustomBackPress() {
            @Override
            public boolean onBack() {
                Logcat.i(TAG, "-----------mWebView.canGoBack----------" + webView.canGoBack());
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });

        // Covers the case where the fragment was already visible before its view existed.
        loadUrlIfReady();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restores the WebView state written by onSaveInstanceState.
        if (webView != null && savedInstanceState != null) {
            webView.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (webView != null) {
            webView.saveState(outState);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This can arrive before onCreateView; then viewCreated is false and the load waits for
        // onActivityCreated.
        loadUrlIfReady();
        if (isVisibleToUser) {
            setBackPressHandler();
        }
    }

    @Override
    public void onDestroyView() {
        Logcat.i(TAG, "-----------onDestroyView----------");
        // Cleared before stopping so that loadUrlIfReady no longer touches this view.
        viewCreated = false;
        webView.stopLoading();
        super.onDestroyView();
    }

    @Override
    public void onNetworkAvailableChange(boolean isNetworkAvailable, int state) {
        super.onNetworkAvailableChange(isNetworkAvailable, state);
        Logcat.e(TAG, "-----------onNetworkAvailableChange----------" + errorUrl);
        if (!urlLoaded) {
            loadUrlIfReady();
        } else {
            // The page is reloaded only when an error has been recorded; otherwise a loaded page
            // is left as it is.
            if (!TextUtils.isEmpty(errorUrl)) {
                webView.reload();
            }
        }
    }

    public final void configureWebView() {
        webView.setWebViewClient(webViewClient);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setAppCacheEnabled(true);
        //禁止H5读取手机任何文件
        webSettings.setAllowFileAccess(false);
        webSettings.setSupportZoom(true);
        //设置双击缩放功能有效
        webSettings.setBuiltInZoomControls(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSettings.setUseWideViewPort(true);
        webSettings.setAllowContentAccess(true);
        // Lets pages start audio or video without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //允许https页面加载http的图片、音视频等混合内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //启用安全浏览
            webSettings.setSafeBrowsingEnabled(true);
        }
    }

    /**
     * For a visible page whose view exists, the first call loads url and sets urlLoaded; later
     * calls return at once until an error clears the flag.
     */
    public final void loadUrlIfReady() {
        if (urlLoaded) return;
        if (viewCreated && getUserVisibleHint()) {
            webView.loadUrl(url);
            urlLoaded = true;
        }
    }

    public final void setBackPressHandler() {
        Jl_BaseActivity activity = (MainActivity) getActivity();
        if (activity == null) return;
        activity.setCustomBackPress(new Jl_BaseActivity.CustomBackPress() {
            @Override
            public boolean onBack() {
                Logcat.i(TAG, "-----------mWebView.canGoBack----------" + webView.canGoBack());
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                    return true;
                }
                return false;
            }
        });
    }

    class H5WebViewClient extends WebViewClient {
        /**
         * Starts empty, so before any page starts an error cannot count as a start-page error.
         */
        public String currentUrl = "";

        public H5WebViewClient() {}

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);
            Logcat.i(TAG, "--onPageCommitVisible--  \t" + url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            Logcat.i(TAG, "--onPageStarted--" + url);
            currentUrl = url;
        }

        /**
         * This overload reports errors for every resource, including images and scripts, so
         * errorUrl may name a subresource rather than the page.
         */
        @TargetApi(android.os.Build.VERSION_CODES.LOLLIPOP)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            Logcat.i(TAG, "--onReceivedError--  \t" + request.getUrl());
            errorUrl = request.getUrl().toString();
            // urlLoaded is cleared only if the error happened while the start page was current;
            // errors after moving to another page leave it set.
            if (urlLoaded && currentUrl.equals(url)) {
                urlLoaded = false;
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Logcat.i(TAG, "--shouldOverrideUrlLoading--" + url);
            // Below API 26 the client loads the link itself in the same WebView and returns true;
            // from API 26 it returns false so the WebView loads it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                view.loadUrl(url);
                return true;
            } else {
                return false;
            }
        }

        /**
         * Older error callback; records the failing URL and clears urlLoaded under the same rule
         * as the overload above.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Logcat.i(TAG, "--onReceivedError-- failingUrl\t" + failingUrl);
            errorUrl = failingUrl;
            if (urlLoaded && currentUrl.equals(url)) {
                urlLoaded = false;
            }
        }
    }
}
