/*
 * Shows one remote page in a WebView, picked by the "whoUrl" extra, with a custom action-bar
 * title, a progress bar tied to loading, and a back key that steps through the WebView history
 * first. JavaScript, DOM storage and multiple windows are turned on. When
 * appHelper.useWebChromeClient allows it, a chrome client reports progress, cancels JavaScript
 * dialogs and turns popup windows into appHelper.openUrl calls. The main WebViewClient hides the
 * page after a load error and hands mailto, tel, sms, smsto and map links to other apps, or drops
 * them. If appHelper.isOnline is false or whoUrl is missing, nothing loads and a message is shown
 * instead.
 */
package jalrevio.offline.activity;

import jalrevio.offline.TersemKeduadu;
import jalrevio.offline.BaseActivity;
import jalrevio.offline.R;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

public class WebActivity extends BaseActivity {

    private WebView webView;
    /**
     * Read from the extras and used three ways: it picks the title, names the analytics screen,
     * and becomes the path segment after the R.string.dlalulMemilih base with a trailing slash, so
     * "vid" loads base + "vid/".
     */
    private String whoUrl;
    private TextView headerText;
    /**
     * Holds for a single load only: onPageStarted clears it, onReceivedError sets it, and
     * onPageFinished reads it.
     */
    private boolean hasError;

    @Override
    public void onBackPressed() {
        // Back goes through the WebView history before it leaves the activity.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.hatiny_sauda);

        final ProgressBar progressBar;
        progressBar = findViewById(R.id.skausumBerse);
        // Stays hidden until the first onPageStarted makes it visible.
        progressBar.setVisibility(View.GONE);
        progressBar.setProgress(0);
        webView = findViewById(R.id.ddibagikYarha);

        appHelper.applyWindowStyle(context, getWindow());

        androidx.appcompat.app.ActionBar ab = this.getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setDisplayShowHomeEnabled(true);
            ab.setDisplayShowTitleEnabled(false);
            LayoutInflater inflater = LayoutInflater.from(this);
            // Inflated with no parent and then set as the action bar's custom view; headerText is
            // assigned only inside this branch.
            View customTitleView = inflater.inflate(R.layout.malahan_akhay, null);
            headerText = customTitleView.findViewById(R.id.ydikuburMenyert);
            ab.setCustomView(customTitleView);
            ab.setDisplayShowCustomEnabled(true);
        }

        // Resets the shared static counter each time this activity is created.
        TersemKeduadu.counter = 0;

        // Mendapat extras dari intent

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            whoUrl = extras.getString("whoUrl");
            if (whoUrl != null) {
                // Any whoUrl other than "str" or "vid" keeps this default title.
                int title = R.string.bberpagaSakit;
                switch (whoUrl) {
                    case "str":
                        title = R.string.bberundDihuku;
                        break;
                    case "vid":
                        title = R.string.gberperGemet;
                        break;
                }
            if (analytics != null) analytics.logScreen(this,whoUrl); // Logging
                headerText.setText(getResources().getString(title));
            }
        }

        if (webView != null) {
            webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
            WebSettings settings = webView.getSettings();
            // setAcceptThirdPartyCookies exists only from API 21, hence the version check.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.setAcceptThirdPartyCookies(webView, true);
            }
            // Only this client updates progressBar, so without it the bar stays at 0 while it is
            // shown.
            if (appHelper.useWebChromeClient(context)) {
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public void onProgressChanged(WebView view, int newProgress) {
                        super.onProgressChanged(view, newProgress);
                        progressBar.setProgress(newProgress);
                    }

                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        WebView newWebView = new WebView(view.getContext());
                        // Giving the new WebView to the transport and sending the message routes
                        // the popup's first navigation into newWebView; returning true reports
                        // that a window was created.
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(newWebView);
                        resultMsg.sendToTarget();

                        // The popup view is never added to the layout, so the address it is sent
                        // to is passed to appHelper.openUrl and not loaded there, and the popup is
                        // then destroyed. Null or empty addresses are ignored.
                        newWebView.setWebViewClient(new WebViewClient() {
                            @SuppressLint("NewApi")
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
                                return shouldOverrideUrlLoading(webView, request.getUrl().toString());
                            }

                            @Override
                            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                                if (url != null && !url.isEmpty()) {
                                    appHelper.openUrl(context, url);
                                }
                                // Posted to the parent view's queue so the popup is destroyed
                                // after this callback returns, not while it is running.
                                view.post(newWebView::destroy);
                                // Returning true stops the popup from loading the address itself.
                                return true;
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                        // Cancelling dismisses the alert. For confirm and prompt, the script gets
                        // false or null. Returning true stops the WebView from showing a dialog of
                        // its own.
                        result.cancel();
                        return true;
                    }

                    @Override
                    public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                        result.cancel();
                        return true;
                    }

                    @Override
                    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                        result.cancel();
                        return true;
                    }
                });
            }

            settings.setJavaScriptEnabled(true);
            // Together with setSupportMultipleWindows, this lets window.open reach onCreateWindow
            // above.
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setLoadWithOverviewMode(true);
            settings.setPluginState(WebSettings.PluginState.ON);
            settings.setDomStorageEnabled(true);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setSupportMultipleWindows(true);

            webView.setWebViewClient(new WebViewClient() {
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                    // The view is shown first and then hidden again after an error; INVISIBLE
                    // keeps its layout space.
                    webView.setVisibility(View.VISIBLE);
                    if (hasError) {
                        webView.setVisibility(View.INVISIBLE);
                    }
                }

                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    hasError = false;
                    webView.requestFocus();
                    progressBar.setProgress(0);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                    hasError = true;
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                    // The checks are separate ifs, not else-ifs, so each matching prefix runs. It
                    // returns true only if some scheme matched; for example, "tel:123" opens the
                    // dialer and returns true. Any other address returns false and loads in this
                    // WebView.
                    boolean isOverriding = false;
                    // E-mail
                    if (MailTo.isMailTo(url)) {
                        isOverriding = true;
                        MailTo mt = MailTo.parse(url);
                        // Null parts of the mailto become empty strings, so none of the extras is
                        // null.
                        final String email = (mt.getTo() != null) ? mt.getTo() : "";
                        final String subject = (mt.getSubject() != null) ? mt.getSubject() : "";
                        final String message = (mt.getBody() != null) ? mt.getBody() : "";

                        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
                        intent.putExtra(Intent.EXTRA_TEXT, message);
                        intent.setType("message/rfc822");
                        try {
                            // If no app can handle the intent, the exception is only logged and
                            // the link still counts as handled.
                            startActivity(Intent.createChooser(intent, "Send email using:"));
                        } catch (android.content.ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }

                    // Telepon
                    if (url.startsWith("tel:")) {
                        isOverriding = true;
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }

                    // SMS
                    if (url.startsWith("sms:") || url.startsWith("smsto:")) {
                        isOverriding = true;
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        try {
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }

                    // WhatsApp: swallowed, nothing is opened
                    if (url.startsWith("whatsapp:")) {
                        isOverriding = true;
                    }

                    // Lokasi gmaps
                    if (url.startsWith("map:")) {
                        isOverriding = true;
                        // substring(4) strips "map:" and adds the rest unencoded, so "map:Jakarta"
                        // becomes a query for "Jakarta".
                        String mapLink = "http://maps.google.com/maps?q=" + url.substring(4);
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mapLink));
                        try {
                            startActivity(intent);
                        } catch (android.content.ActivityNotFoundException ex) {
                            ex.printStackTrace();
                        }
                    }

                    return isOverriding;
                }
            });

            // The online check happens only here, at creation; a null whoUrl also leads to the
            // message branch.
            if (appHelper.isOnline(context) && whoUrl != null) {
                webView.loadUrl(context.getResources().getString(R.string.dlalulMemilih)+whoUrl+"/");
            } else {
                appHelper.showMessage(context, findViewById(android.R.id.content), String.valueOf(this.getResources().getText(R.string.udahinyaMenangg)), "LONG", 0);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is released after the superclass teardown; the null check covers a layout
        // without it.
        if (webView != null) webView.destroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The up arrow finishes the activity, and the item is still passed on to the superclass.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused only while online, but onResume resumes it every time.
        if (appHelper.isOnline(context)) {
            if (webView != null) webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) webView.onResume();
    }
}
