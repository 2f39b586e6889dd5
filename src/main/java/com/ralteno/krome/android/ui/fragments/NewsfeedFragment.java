/*
 * Shows a web page inside an ObservableWebView. The page is the URL given through setLink, or the
 * session's newsfeed URL when none was set. A WebChromeClient drives a progress bar. A
 * WebViewClient swaps the page for a "no internet" message and a retry button when loading fails.
 * A key listener maps the back key to web history. Scroll callbacks hide the support action bar
 * when scrolling up and show it when scrolling down, and onStop shows it again. setLink must be
 * called before onViewCreated, because that is where the URL is read and where the title is
 * chosen.
 */
package com.ralteno.krome.android.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ralteno.krome.android.R;
import com.ralteno.krome.android.entities.Session;
import com.ralteno.krome.android.ui.BaseActivity;
import com.ralteno.krome.android.ui.widgets.ObservableScrollViewCallbacks;
import com.ralteno.krome.android.ui.widgets.ObservableWebView;
import com.ralteno.krome.android.ui.widgets.ScrollState;

@SuppressLint("SetJavaScriptEnabled")
public class NewsfeedFragment extends BaseFragment implements NavigationFragment {

    /**
     * Null means the default newsfeed URL is used. Non-null means this URL is loaded instead, and
     * getTitle returns the home title rather than the newsfeed name.
     */
    private String link = null;

    public void setLink(String url) {
        link = url;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Turns on the activity window's progress indicator before the layout is inflated.
        getActivity().setProgressBarVisibility(true); // Progress
        return inflater.inflate(R.layout.fragment_newsfeed, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final ObservableWebView webview = (ObservableWebView) view.findViewById(R.id.webview_newsfeed);
        final Button buttonRetry = (Button) view.findViewById(R.id.btn_retry);
        final TextView textNoInternet = (TextView) view.findViewById(R.id.text_no_internet);
        // JavaScript and the app cache are enabled before any URL is loaded below, so the first
        // page already gets these settings.
        webview.getSettings().setJavaScriptEnabled(true);
        final ProgressBar progressWeb = (ProgressBar) view.findViewById(R.id.progress_web);
        webview.getSettings().setAppCacheEnabled(true);
        webview.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, final int progress) {
                try {
                    // The progress update is posted to the UI thread. If the fragment has been
                    // detached, getActivity() returns null and the resulting NullPointerException
                    // is caught below and only logged.
                    NewsfeedFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressWeb.setProgress(progress);
                        }
                    });
                        /*progress meter*/

                    if (progress == 100) {
                        progressWeb.setVisibility(View.GONE);
                    }
                } catch (NullPointerException ex) {
                    ex.printStackTrace();
                }
            }
        });
        webview.setWebViewClient(new WebViewClient() {

            public boolean shouldOverrideUrlLoading(WebView view,
                                                    String url) {
                // The bar is shown again before the new page loads, because it was hidden at 100%
                // for the previous page.
                progressWeb.setVisibility(View.VISIBLE);

                view.loadUrl(url);
                return false;
            }

            // Show the retry option when the page fails to load
            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, final String failingUrl) {
                // The failed page is replaced by the message and the retry button. Each error
                // installs a new click listener, so the button always retries the most recent
                // failing URL.
                view.setVisibility(View.GONE);
                textNoInternet.setVisibility(View.VISIBLE);
                buttonRetry.setVisibility(View.VISIBLE);
                buttonRetry.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // about:blank is loaded first so the error page is cleared. The failing
                        // URL is then reloaded with the normal views restored.
                        webview.loadUrl("about:blank");
                        webview.setVisibility(View.VISIBLE);
                        textNoInternet.setVisibility(View.GONE);
                        buttonRetry.setVisibility(View.GONE);
                        webview.loadUrl(failingUrl);
                    }
                });
                super.onReceivedError(view, errorCode, description,
                        failingUrl);
            }
        });

        //web view history
        webview.setOnKeyListener(new View.OnKeyListener() {

            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down events are handled. When the back key is pressed and the web view
                // has history, it goes back and consumes the event. Otherwise false is returned
                // and the activity handles back as usual, for example by leaving the screen once
                // the first page is reached.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (webview.canGoBack()) {
                                webview.goBack();
                                return true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                return false;
            }
        });
        webview.setScrollViewCallbacks(new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {

            }

            @Override
            public void onDownMotionEvent() {

            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
                // The bar is hidden when the finished gesture scrolled up and shown when it
                // scrolled down. isShowing is checked so the bar is not hidden or shown twice. Any
                // other scroll state leaves it unchanged.
                ActionBar ab = ((BaseActivity) getActivity()).getSupportActionBar();
                if (ab != null) {
                    if (scrollState == ScrollState.UP) {
                        if (ab.isShowing()) {
                            ab.hide();
                        }
                    } else if (scrollState == ScrollState.DOWN) {
                        if (!ab.isShowing()) {
                            ab.show();
                        }
                    }
                }
            }
        });

        // The link set through setLink takes precedence over the session's newsfeed URL.
        if(link != null){
            webview.loadUrl(link);
        } else {
            webview.loadUrl(Session.getInstance().getNewsfeedUrl());
        }
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(getTitle(getActivity()));
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStop() {
        super.onStop();
        ActionBar ab = ((BaseActivity) getActivity()).getSupportActionBar();
        // The action bar may have been hidden by scrolling, so it is shown again for whatever
        // screen comes next.
        if (!ab.isShowing()) {
            ab.show();
        }
    }

    @Override
    public String getTitle(Context context) {
        // A custom link gets the home title. The default feed uses the screen's own name.
        if(link != null) {
            return context.getString(R.string.title_home);
        }
        return getName(context);
    }

    @Override
    public String getName(Context context) {
        return context.getString(R.string.title_newsfeed);
    }

    @Override
    public int getIconResId() {
        return R.drawable.icon_news;
    }

    @Override
    public boolean isTitle() {
        return false;
    }
}
