/*
 * Shows the URL from the TARGET_URL extra in a WebView with JavaScript and DOM storage on, under a
 * custom action bar with title, domain and back/forward arrows. Each page start runs a timer that
 * every 500 ms posts the WebView's progress to the progress bar through the main-thread handler. A
 * finish callback above 80 percent fills in the title and domain, refreshes the arrows and stops
 * the timer, which hides the bar. The Back key steps through WebView history before closing, and
 * the menu offers share and close.
 */
package com.quatato;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class WebViewActivity extends Activity {
    public final static String TARGET_URL = "TARGET_URL";
    private ActionBar actionBar;


    /**
     * Overwritten in onCreate by the intent extra, which is null when the extra is absent.
     */
    private String targetUrl = "";

    private WebView webView;
    private TextView titleTextView;
    private TextView domainTextView;
    private ImageView backItemImage;
    private ImageView forwardItemImage;
    /**
     * Gates history navigation on the Back key; when false, Back closes the screen even if history
     * exists.
     */
    private boolean processingBackPress = true;

    private ProgressBar progressBar;
    /**
     * At most one Timer exists at a time; null means no polling is running and the progress bar is
     * hidden.
     */
    Timer timer;
    TimerTask progressTask;
    /**
     * Created while the activity is constructed on the main thread, so posted runnables touch
     * views on the UI thread.
     */
    final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oneres_activity_web_view);
        // Enter animation; closeWebView plays the matching exit animation.
        overridePendingTransition(R.anim.oneres_animation_activity_in, R.anim.oneres_animation_activity_empty);
        progressBar = (ProgressBar) findViewById(R.id.web_view_progress_bar);
        targetUrl = getIntent().getStringExtra(TARGET_URL);
        actionBar = getActionBar();
        if (actionBar != null) {

            // Hides the home icon and default title so the custom view below takes the bar.
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowTitleEnabled(false);

            // Inflate your custom layout
            LayoutInflater inflater = LayoutInflater.from(this);
            View customView = inflater.inflate(R.layout.oneres_action_bar_web_view_layout, null);
            titleTextView = (TextView) customView.findViewById(R.id.web_view_title);
            domainTextView = (TextView) customView.findViewById(R.id.web_view_domain);
            backItemImage = (ImageView) customView.findViewById(R.id.web_view_btn_back);
            forwardItemImage = (ImageView) customView.findViewById(R.id.web_view_btn_forward);

            titleTextView.setText(getString(R.string.loading_label));
            // The arrows stay hidden until updateNavigationButtonsState finds history in either
            // direction.
            invisibleNavigationButtons();

            customView.findViewById(R.id.web_view_btn_forward).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (webView.canGoForward()) {
                        webView.goForward();
                        // The arrows are re-evaluated right after navigating, and again when a
                        // page finishes above 80.
                        updateNavigationButtonsState();
                    }
                }
            });

            customView.findViewById(R.id.web_view_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (webView.canGoBack()) {
                        webView.goBack();
                        updateNavigationButtonsState();
                    }
                }
            });

            // Apply the custom view
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        webView = (WebView) findViewById(R.id.web_view);
        webView.setWebViewClient(new QuatatoWebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.loadUrl(targetUrl);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed: it either steps back in history or finishes the activity,
        // returning true in both cases.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack() && processingBackPress) {
                webView.goBack();
            } else {
                closeWebView();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        // A page still loading keeps the timer running; it goes with the screen.
        stopTimerTask();
        super.onDestroy();
    }

    private void shareLink() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        // Subject is the page title and text is the current URL; the chooser lets the user pick
        // the target app.
        share.putExtra(Intent.EXTRA_SUBJECT, webView.getTitle());
        share.putExtra(Intent.EXTRA_TEXT, webView.getUrl());
        startActivity(Intent.createChooser(share, getString(R.string.share_label)));
    }

    private void closeWebView() {
        finish();
        // Called after finish so the exit animation replaces the default transition.
        overridePendingTransition(R.anim.oneres_animation_activity_empty, R.anim.oneres_animation_activity_out);
    }

    public void updateNavigationButtonsState() {

        // With no history both arrows are hidden; otherwise both show and an unavailable direction
        // is dimmed. For example, with back only, back has alpha 1.0 and forward 0.5.
        if (!webView.canGoBack() && !webView.canGoForward()) {
            invisibleNavigationButtons();
        } else {
            visibleNavigationButtons();
            if (!webView.canGoBack()) {
                backItemImage.setAlpha(0.5f);
            } else {
                backItemImage.setAlpha(1f);
            }

            if (!webView.canGoForward()) {
                forwardItemImage.setAlpha(0.5f);
            } else {
                forwardItemImage.setAlpha(1f);
            }
        }

    }

    private void invisibleNavigationButtons() {
        backItemImage.setVisibility(View.GONE);
        forwardItemImage.setVisibility(View.GONE);
    }

    private void visibleNavigationButtons() {
        backItemImage.setVisibility(View.VISIBLE);
        forwardItemImage.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.oneres_menu_web_view, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_share) {
            shareLink();
        } else if (itemId == R.id.action_close) {
            closeWebView();
        }


        // The superclass still runs after share or close, and its result is returned.
        return super.onOptionsItemSelected(item);
    }

    private class QuatatoWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Every page start, including redirects, restarts polling from zero.
            startTimer();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // A finish callback at progress 80 or below leaves the timer running until the next
            // page start or onDestroy, so the bar keeps polling. Title, domain and arrows update
            // only above 80.
            if (webView.getProgress() > 80) {
                titleTextView.setText(view.getTitle());
                domainTextView.setVisibility(View.VISIBLE);
                domainTextView.setText(getDomainUrl(url));
                updateNavigationButtonsState();
                stopTimerTask();
            }
            // Always set to the reported progress; above 80 the timer has already hidden the bar,
            // so the value lands on a gone view.
            progressBar.setProgress(view.getProgress());
        }

        private String getDomainUrl(String urlString) {
            URL url = null;
            try {
                url = new URL(urlString);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            return url != null ? url.getHost().replace("www.", "") : "";

        }
    }

    private void startTimer() {
        // A page started again (a redirect or a followed link) replaces the running timer.
        stopTimerTask();
        // A cancelled Timer cannot schedule again, so a new one is made on each start.
        timer = new Timer();
        initializeTimerTask();
        // The first tick comes 500 ms after the start, then one every 500 ms.
        timer.schedule(progressTask, 500, 500);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void initializeTimerTask() {
        // A TimerTask can be scheduled only once, so each new timer gets a fresh task.
        progressTask = new TimerTask() {
            @Override
            public void run() {
                // runs on the timer thread, so post the update to the main thread
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // show the current page loading progress
                        progressBar.setProgress(webView.getProgress());
                    }
                });
            }
        };
    }

    public void stopTimerTask() {
        // stop the timer, if it's not already null
        if (timer != null) {
            // Cancelling stops further ticks, but a runnable already posted to the handler may
            // still run once.
            timer.cancel();
            timer = null;

            // The bar is hidden only when a timer existed, so repeated calls, as from onDestroy
            // after a finish, do nothing.
            progressBar.setVisibility(View.GONE);
        }
    }
}
