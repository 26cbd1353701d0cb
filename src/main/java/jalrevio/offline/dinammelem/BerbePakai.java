/*
 * Shows one verse over a background image, with its reference, and lets the user draw a new one,
 * share the screen as an image or open the verse in the reader, while a banner area below is
 * filled with ads. onCreate takes the verse from the launch extras, from saved state or from a
 * random draw. It then posts a runnable that measures the banner area and uses that height to pick
 * the verse text size and the native ad layouts. The AdMob banner, Facebook native and AdMob
 * native loaders hand off to one another when they fail or are turned off, raising adAttempt as
 * they go. Once adAttempt passes maxAdAttempt, a WebView banner page is loaded instead. Sharing
 * renders rootLayout to an image and sends it through a chooser, either from the buttons or after
 * a permission result, and the lifecycle methods pause, resume and release the ad views.
 */
package jalrevio.offline.dinammelem;

import jalrevio.offline.MainActivity;
import jalrevio.offline.R;
import jalrevio.offline.TersemKeduadu;
import jalrevio.offline.BaseActivity;
import jalrevio.offline.baptissebulan.MoyanRajaraj;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.google.android.gms.ads.nativead.NativeAdView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Implements the EasyPermissions callbacks, so results forwarded from onRequestPermissionsResult
 * come back as onPermissionsGranted or onPermissionsDenied with the request code that picks the
 * share target.
 */
public class BerbePakai extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    private String verseText;
    private String reference;
    private String source;
    /**
     * Built from the package name, an underscore, then book id, chapter and verse with no
     * separators between them: package p, book 1, chapter 12, verse 3 gives p_1123. It is passed
     * to createImageUri as the image's file name.
     */
    private String shareFileName;
    /**
     * Book name, a space, then chapter:verse; for book name John, chapter 3 and verse 16 it is
     * John 3:16. It is shown in referenceTextView and passed to the share image.
     */
    private String verseReference;
    /**
     * A row from selveRa.getRandomBlessing(), read by index: 0 is the verse number, 1 the book id,
     * 2 the chapter number, 3 the book name and 4 the verse text. The numeric entries go through
     * Integer.parseInt.
     */
    private ArrayList<String> verses;

    /**
     * Read from prefs in onCreate, with a string resource as the default, and turned into a font
     * scale in onResume.
     */
    private int fontSize;
    /**
     * The step passed to getTextSize together with the quoted verse. onCreate sets it to 15, and
     * the measuring runnable then replaces it with a value from 7 to 70 based on the banner area's
     * height.
     */
    private int textSizeLevel;
    /**
     * A background index from getRandomBackground or the launch extras. getBackgroundDrawable
     * turns it into a drawable, and it is saved across recreation so the same background comes
     * back.
     */
    private int backgroundImage;
    private int chapterNumber;
    private int bookId;
    private int verseNumber;
    private int chapterQuantity;

    private androidx.appcompat.app.AppCompatActivity activity;
    private LinearLayout bannerContainer;
    private RelativeLayout rootLayout;
    private TextView referenceTextView;
    private MoyanRajaraj verseTextView;
    private AdView admobBannerView;
    private WebView webView;
    /**
     * Counts hops through the three ad loaders. It starts at 1, and the loaders keep trying while
     * it is at most maxAdAttempt; with a cap of 6, the web banner is loaded once it reaches 7.
     */
    private int adAttempt = 1;
    private final int maxAdAttempt = 6;
    /**
     * Holds whichever runnable was posted to bannerContainer last, either the measuring one from
     * onCreate or the banner one. onPause and onDestroy remove that runnable.
     */
    private Runnable adRunnable;
    /**
     * Set in onCreate below Lollipop, where it picks the low-resolution image for the refresh
     * control.
     */
    private boolean useLowImage;

    /**
     * The layout inflated for an AdMob native ad; the next field is the item layout for a Facebook
     * native ad. The measuring runnable reassigns both, and the loaders read them only when an ad
     * arrives, not when it is requested.
     */
    private int nativeAdLayoutId;
    private int nativeAdItemLayoutId;
    private com.google.android.gms.ads.nativead.NativeAd admobNativeAd;
    private NativeAdView admobNativeView;
    private NativeAd facebookNativeAd;
    private NativeAdLayout nativeAdLayout;
    private LinearLayout nativeAdView;
    private NativeAdListener facebookAdListener;
    private MediaView nativeMediaView;
    private MediaView nativeAdMediaView;

    /**
     * True when the verse was drawn at random, either from a Random source or with no extras and
     * no saved state. Only then does the background button also draw a new verse.
     */
    private boolean isRandom;

    /**
     * Set by onReceivedError during a page load and cleared when the next page starts.
     * onPageFinished hides the WebView if it is set.
     */
    private boolean webError;

    // Each failed ad network moves on to the next one; after maxAdAttempt the web banner is shown
    private void loadAdmobBanner() {
        // Runs only while attempts remain. With AdMob off or no container, control passes to the
        // Facebook loader without counting a hop; that loader then either counts one or starts a
        // request, so the chain cannot loop without end.
        if (adAttempt <= maxAdAttempt) {
            if (TersemKeduadu.admobEnabled && bannerContainer != null) {
                // Posted so the code runs after layout, when bannerContainer has a measured width
                // and height. It is also kept in adRunnable so the lifecycle methods can cancel
                // it.
                bannerContainer.post(adRunnable = new Runnable() {
                    @Override
                    public void run() {
                        int adHeight;
                        int adWidth;
                        int paddingV;

                        int orientation = getResources().getConfiguration().orientation;
                        int containerHeight = appHelper.pxToDp(context, bannerContainer.getHeight());
                        adWidth = appHelper.pxToDp(context, bannerContainer.getWidth());
                        // All sizes are in dp. Portrait example: a container 200 high and 360 wide
                        // with a bar of 24 gives height 200-24-10 = 166 and width 360-70 = 290.
                        // The same numbers in landscape give height 200-70 = 130 and width
                        // 360-24-30 = 306.
                        paddingV = appHelper.pxToDp(context, appHelper.getBarHeight(context));
                        adHeight = containerHeight - paddingV;
                        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            adHeight = containerHeight - 70;
                            adWidth = adWidth - paddingV - 30;
                        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                            adHeight -= 10;
                            adWidth -= 70;
                        }
                        AdSize adSize;

                        // A zero or negative result, such as a container that has not been laid
                        // out yet (height 0), falls back to -1 and -2, the library's full-width
                        // and auto-height values.
                        if (adWidth > 0 && adHeight > 0) {
                            adSize = new AdSize(adWidth, adHeight);
                        } else {
                            adSize = new AdSize(-1, -2);
                        }

                        admobBannerView = new AdView(context);
                        admobBannerView.setAdSize(adSize);
                        admobBannerView.setAdUnitId(context.getString(R.string.visjpoMengem));

                        bannerContainer.setGravity(Gravity.CENTER);

                        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                        bannerContainer.addView(admobBannerView);
                        admobBannerView.loadAd(adRequestBuilder.build());

                        admobBannerView.setAdListener(new com.google.android.gms.ads.AdListener() {

                            @Override
                            public void onAdLoaded() {

                            }

                            @Override
                            public void onAdClosed() {
                                analytics.logEvent(context, "Admob", "Banner", "Closed");
                            }

                            @Override
                            public void onAdFailedToLoad(LoadAdError error) {
                                // On failure the empty banner view is removed and destroyed, the
                                // hop is counted and the chain moves on to the Facebook native
                                // loader.
                                bannerContainer.removeView(admobBannerView);
                                admobBannerView.destroy();
                                analytics.logEvent(context, "Admob", "Banner", "Error: " + error);
                                adAttempt++;
                                loadFacebookNative();
                            }

                            @Override
                            public void onAdClicked() {
                                analytics.logEvent(context, "Admob", "Banner", "Click");
                            }

                            @Override
                            public void onAdOpened() {

                            }
                        });
                    }
                });
            } else {
                loadFacebookNative();
            }
        } else {
            loadWebView();
        }
    }

    /**
     * Second loader in the chain. It requests a Facebook native ad and, on error, counts a hop and
     * moves to loadAdmobNative. If the app check, the enabled flag or the container check fails,
     * it counts a hop and moves on at once.
     */
    private void loadFacebookNative() {
        if (adAttempt <= maxAdAttempt) {
            if (appHelper.isFacebookAvailable(context) && TersemKeduadu.facebookEnabled && bannerContainer != null) {
                facebookNativeAd = new NativeAd(context, getString(R.string.ptanganmJengkel));
                facebookAdListener = new NativeAdListener() {
                    @Override
                    public void onMediaDownloaded(Ad ad) {

                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {
                        analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());
                        bannerContainer.removeView(nativeAdView);
                        // The hop is counted before handing off, so a run of errors ends in the
                        // web banner once adAttempt passes the cap.
                        adAttempt++;
                        loadAdmobNative();
                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        // unregisterView clears any earlier binding before the views are bound
                        // again to this ad.
                        if (facebookNativeAd != null) {
                            facebookNativeAd.unregisterView();

                            // The ad is placed in nativeAdLayout, found in the activity layout,
                            // not in bannerContainer. It is made visible, and the item layout from
                            // nativeAdItemLayoutId is inflated without attaching and added below.
                            nativeAdLayout = findViewById(R.id.lmelaluiYosua);
                            if (nativeAdLayout != null) {
                                nativeAdLayout.setVisibility(View.VISIBLE);

                                LayoutInflater inflater = LayoutInflater.from(BerbePakai.this);
                                nativeAdView = (LinearLayout) inflater.inflate(nativeAdItemLayoutId, nativeAdLayout, false);
                            }
                            if (nativeAdView != null && nativeAdLayout != null) {
                                nativeAdLayout.addView(nativeAdView);

                                nativeMediaView = nativeAdView.findViewById(R.id.smenunjBerlin);
                                TextView nativeAdTitle = nativeAdView.findViewById(R.id.abawalahBeeste);
                                TextView nativeAdBody = nativeAdView.findViewById(R.id.dcemetiBerdasa);
                                nativeAdMediaView = nativeAdView.findViewById(R.id.native_ad_media);
                                Button nativeAdCallToAction = nativeAdView.findViewById(R.id.tmenggabYeremi);

                                nativeAdTitle.setText(facebookNativeAd.getAdvertiserName());
                                nativeAdBody.setText(facebookNativeAd.getAdBodyText());
                                nativeAdCallToAction.setText(facebookNativeAd.getAdCallToAction());

                                LinearLayout adChoicesContainer = findViewById(R.id.edtihnXeagq);

                                // Add the AdOptionsView
                                AdOptionsView adOptionsView = new AdOptionsView(BerbePakai.this, facebookNativeAd, nativeAdLayout);
                                adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.cdisampaMelekat));
                                adOptionsView.setSingleIcon(true);
                                adOptionsView.setIconSizeDp(15);
                                // The options container is cleared first, so a later load does not
                                // stack a second options icon.
                                adChoicesContainer.removeAllViews();
                                adChoicesContainer.addView(adOptionsView, 0);

                                // Register the media, title, body and CTA views to listen for clicks.
                                List<View> clickableViews = new ArrayList<>();
                                clickableViews.add(nativeMediaView);
                                clickableViews.add(nativeAdTitle);
                                clickableViews.add(nativeAdBody);
                                clickableViews.add(nativeAdCallToAction);

                                // Binds the whole item view, with nativeAdMediaView as the media
                                // view and nativeMediaView as the icon view. Only the four listed
                                // views take clicks.
                                facebookNativeAd.registerViewForInteraction(
                                        nativeAdView,
                                        nativeAdMediaView,
                                        nativeMediaView,
                                        clickableViews);
                            }
                        } else {
                            // A load callback with no held ad is logged, its view is removed from
                            // the container, and control passes to loadAdmobNative.
                            analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");
                            bannerContainer.removeView(nativeAdView);
                            loadAdmobNative();
                        }
                    }

                    @Override
                    public void onAdClicked(Ad ad) {
                        analytics.logEvent(context, "Facebook", "Native", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }
                };

                // Request an ad
                facebookNativeAd.loadAd(facebookNativeAd.buildLoadAdConfig()
                        .withAdListener(facebookAdListener)
                        .build());
            } else {
                adAttempt++;
                loadAdmobNative();
            }
        } else {
            loadWebView();
        }
    }

    /**
     * Renders the given view to a bitmap and passes it to createImageUri together with the
     * reference, the verse text and the file name. shareImage checks the returned URI for null
     * before attaching it.
     */
    private Uri createShareUri(View v, boolean isTransparent) {
        Bitmap bitmap = appHelper.getBitmapFromView(v);
        return appHelper.createImageUri(context, bitmap, isTransparent,
                verseReference,
                verseText,
                shareFileName,
                "", true);
    }

    /**
     * Third loader in the chain. When the native type is 1 it loads an AdMob native ad; otherwise
     * it passes to loadAdmobBanner without counting a hop. With AdMob off it counts a hop and
     * returns to the Facebook loader, and a failed native load counts a hop and tries the banner.
     */
    @SuppressLint("InflateParams")
    private void loadAdmobNative() {
        if (adAttempt <= maxAdAttempt) {
            if (TersemKeduadu.admobEnabled && bannerContainer != null) {
                if (appHelper.getNativeAdType(context) == 1) {
                    com.google.android.gms.ads.AdLoader.Builder builder = new com.google.android.gms.ads.AdLoader.Builder(context, getString(R.string.rmenetapPrksm));

                    builder.forNativeAd(new com.google.android.gms.ads.nativead.NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(com.google.android.gms.ads.nativead.NativeAd nativeAd) {
                            // An ad that arrives while the activity is finishing or being
                            // recreated is not attached; destroy() is called on it and it is dropped.
                            if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
                                nativeAd.destroy();
                                return;
                            }
                            // The previously held ad gets destroy() before being replaced, so at most
                            // one native ad is kept in admobNativeAd.
                            if (admobNativeAd != null) {
                                admobNativeAd.destroy();
                            }
                            admobNativeAd = nativeAd;

                            // Inflated with a null parent, which is why InflateParams is
                            // suppressed. The layout id is read at this point, so a layout chosen
                            // by the measuring runnable applies if that runnable ran first.
                            admobNativeView = (NativeAdView) getLayoutInflater().inflate(nativeAdLayoutId, null);
                            appHelper.populateNativeAdView(nativeAd, admobNativeView, true);
                            // Anything already in the container, such as an earlier ad or banner
                            // view, is cleared before the new native view is added.
                            bannerContainer.removeAllViews();
                            bannerContainer.addView(admobNativeView);
                        }
                    });

                    // Video in the native ad starts muted.
                    VideoOptions videoOptions = new VideoOptions.Builder()
                            .setStartMuted(true)
                            .build();

                    com.google.android.gms.ads.nativead.NativeAdOptions nativeOptions = new com.google.android.gms.ads.nativead.NativeAdOptions.Builder()
                            .setVideoOptions(videoOptions)
                            .build();
                    builder.withNativeAdOptions(nativeOptions);

                    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
                    com.google.android.gms.ads.AdLoader adLoader = builder.withAdListener(new com.google.android.gms.ads.AdListener() {
                        @Override
                        public void onAdClosed() {
                            analytics.logEvent(context, "Admob", "Native", "Closed");
                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            bannerContainer.removeView(admobNativeView);
                            analytics.logEvent(context, "Admob", "Native", "Error: " + error);
                            adAttempt++;
                            loadAdmobBanner();
                        }

                        @Override
                        public void onAdClicked() {
                            analytics.logEvent(context, "Admob", "Native", "Click");
                        }
                    }).build();
                    adLoader.loadAd(adRequestBuilder.build());
                } else {
                    loadAdmobBanner();
                }
            } else {
                adAttempt++;
                loadFacebookNative();
            }
        } else {
            loadWebView();
        }
    }

    /**
     * Last stage of the chain and also banner type 3. It shows the WebView and loads the banner
     * page, but returns at once when canShowAds is false. The page address is a base string from
     * resources plus a/ plus the package name plus .banner.html, so package x.y gives base +
     * a/x.y.banner.html.
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void loadWebView() {
        if (!appHelper.canShowAds(context)) return;

        webView = findViewById(R.id.ehidungnYoduw);
        if (webView != null) {
            webView.setVisibility(View.VISIBLE);
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            WebSettings webSettings = webView.getSettings();
            // The third-party cookie setting exists only from Lollipop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            }
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webSettings.setLoadWithOverviewMode(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            webSettings.setDomStorageEnabled(true);
            webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            webSettings.setSupportMultipleWindows(true);

            // Enable opening web page when clicking the ad in webview
            if (appHelper.isPopupAllowed(context)) {
                webView.setWebChromeClient(new WebChromeClient() {
                    @Override
                    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                        // When the page asks for a new window, a fresh WebView is passed back
                        // through the transport message. That WebView is never added to a layout;
                        // it only catches the first URL it is asked to load.
                        WebView newWebView = new WebView(view.getContext());
                        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
                        transport.setWebView(newWebView);
                        resultMsg.sendToTarget();
                        newWebView.setWebViewClient(new WebViewClient() {
                            @Override
                            @SuppressWarnings("deprecation")
                            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                                if (url != null && !url.isEmpty()) {
                                    appHelper.openUrl(context, url);
                                }
                                // Returning true keeps the popup WebView from loading the URL itself;
                                // the popup is then destroyed.
                                webView.post(newWebView::destroy);
                                return true;
                            }

                            @SuppressLint("NewApi")
                            @Override
                            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                                // The request-based overload forwards its URL to the string
                                // overload, so both routes open the link outside the app and
                                // destroy the popup.
                                Uri uri = request.getUrl();
                                return shouldOverrideUrlLoading(view, uri.toString());
                            }
                        });
                        return true;
                    }
                });
            }

            webView.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    webError = false;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // INVISIBLE hides the failed page but keeps its space in the layout.
                    if (webError) {
                        webView.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onLoadResource(WebView view, String url) {

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // http, https and market links open outside the app through openUrl and return
                    // true, so they are not loaded here. The banner page itself, whose URL ends in
                    // .banner.html, and every other scheme return false and load in the WebView.
                    if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://"))) {
                        if (!url.endsWith(".banner.html")) {
                            appHelper.openUrl(context, url);
                            return true;
                        }
                    }

                    return false;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    webError = true;
                }

                @Override
                public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                    super.doUpdateVisitedHistory(view, url, isReload);
                }
            });
            webView.loadUrl(getResources().getString(R.string.dlalulMemilih) + "a/" + getPackageName() + ".banner.html");
        }
    }

    /**
     * Click handler shared by pairs of view ids. The first pair swaps the background and, in
     * random mode, draws a new verse. The next four pairs share the image to all, Facebook,
     * WhatsApp or Instagram. The last pair opens MainActivity.
     */
    public void lgfmYvisg(View v) {
        int id = v.getId();
        if (id == R.id.smenugasMungkin || id == R.id.kdikeheKejiji) {
            // The result of getRandomBackground is stored in backgroundImage in the same call, so
            // a later onSaveInstanceState keeps the new background.
            rootLayout.setBackground(appHelper.getBackgroundDrawable(context, backgroundImage = appHelper.getRandomBackground(context)));
            Animation backgroundAnim = AnimationUtils.loadAnimation(context, R.anim.keadaa_bukank);
            rootLayout.startAnimation(backgroundAnim);

            // Only random verses are redrawn. A verse passed in extras keeps its text, and only
            // the background changes.
            if (isRandom) {
                verses = selveRa.getRandomBlessing();
                // An empty draw leaves the current verse as it is. Otherwise every derived value
                // is rebuilt as in onCreate, including the reference and file name, and the text
                // size is recomputed from the current textSizeLevel for the new quoted text.
                if (verses.size() > 0) {
                    verseText = verses.get(4);
                    reference = verses.get(3);
                    verseNumber = Integer.parseInt(verses.get(0));
                    chapterNumber = Integer.parseInt(verses.get(2));
                    bookId = Integer.parseInt(verses.get(1));
                    chapterQuantity = selveRa.getChapterCount(bookId);
                    verseReference = reference + " " + chapterNumber + ":" + verseNumber;
                    shareFileName = getPackageName() + "_" + bookId + chapterNumber + verseNumber;
                    referenceTextView.setText(verseReference);
                    verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appHelper.getTextSize(textSizeLevel, "\"" + verseText + "\""));
                    verseTextView.setText("\"" + verseText + "\"");
                }
            }
        } else if (id == R.id.xumatkuMenurut || id == R.id.ibertoHzoax) {
            // The buttons pass true for isTransparent; the permission callbacks pass false.
            shareImage(rootLayout, true, "all");
        } else if (id == R.id.nrempaBernubu || id == R.id.xpuripurMemara) {
            shareImage(rootLayout, true, "fb");
        } else if (id == R.id.umenderiMenyen || id == R.id.clawannyTinda) {
            shareImage(rootLayout, true, "wp");
        } else if (id == R.id.nurielPleti || id == R.id.qditanaBerbak) {
            shareImage(rootLayout, true, "ig");
        } else if (id == R.id.kmenewaAvqxi || id == R.id.cmuntahnWymvg) {
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    /**
     * Routes the Up button through onBackPressed so the Daily handling also runs, and reports it as handled.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // returnFromDaily runs only for a Daily source, after the default back handling; other
        // sources just take the default path.
        super.onBackPressed();
        if (source != null && source.equals("Daily")) {
            appHelper.returnFromDaily(context, "After");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, which is called below.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        activity = this;
        int contentLayout;

        // Pre-Lollipop devices get a separate layout and the low-resolution button image chosen
        // later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            contentLayout = R.layout.ajaib_pembeba;
        } else {
            contentLayout = R.layout.ketig_dahsya;
            useLowImage = true;
        }
        setContentView(contentLayout);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        appHelper.applyWindowStyle(context, getWindow());

        rootLayout = findViewById(R.id.gkcnbmMempuny);
        bannerContainer = findViewById(R.id.skujawaMenego);
        verseTextView = findViewById(R.id.kkeperDilulu);
        referenceTextView = findViewById(R.id.xpagipApaka);
        TextView label = findViewById(R.id.apengajaPeraw);

        verseTextView.setText("");
        referenceTextView.setText("");
        label.setText("");
        label.setText(context.getPackageName());

        // These are the default native layouts until the measuring runnable replaces them.
        nativeAdLayoutId = R.layout.rembang_bersenj;
        nativeAdItemLayoutId = R.layout.engka_panahm;

        if (actionBar != null) {
            actionBar.hide();
        }

        if (analytics != null) {
            analytics.logScreen(this, "After");
        }

        // Either isPurchased or noBanner turns off all banner loading, and canShowAds must also
        // pass.
        boolean isPurchased = prefs.getBoolean("isPurchased", false);

        boolean noBanner = prefs.getBoolean("noBanner", false);

        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.wmemataKelahir)));

        TersemKeduadu.counter = 0;

        if (appHelper.canShowAds(context)) {
            if (!noBanner && !isPurchased) {
                // The banner type picks the first loader: 0 clears the container and then uses
                // Facebook native, 1 Facebook native, 2 AdMob native, 3 the web banner and 4 the
                // AdMob banner. Any other value loads nothing.
                int adNetworkCode = appHelper.getBannerType(context);

                switch (adNetworkCode) {
                    case 0:
                        if (bannerContainer != null) {
                            bannerContainer.removeAllViews();
                        }
                        loadFacebookNative();
                        break;
                    case 1:
                        loadFacebookNative();
                        break;
                    case 2:
                        loadAdmobNative();
                        break;
                    case 3:
                        loadWebView();
                        break;
                    case 4:
                        loadAdmobBanner();
                        break;
                }
            }
        }

        // Drawn before the branches below. The random and no-extras branches use it; the other
        // branches fill the fields from extras or saved state instead.
        verses = selveRa.getRandomBlessing();

        Bundle extras = getIntent().getExtras();
        // Launch extras take precedence over saved state. After recreation the intent still
        // carries its extras, so this branch runs again, except for a "Random" source, whose
        // drawn verse is restored from the saved state instead.
        if (extras != null && (savedInstanceState == null || !"Random".equals(extras.getString("qakujauhDindin")))) {
            source = extras.getString("qakujauhDindin");

            if (source != null && source.equals("Daily")) {
                TersemKeduadu.fromDaily = true;
            }

            if (source != null && source.equals("Random")) {
                isRandom = true;
                // With an empty draw the verse fields keep their defaults: null text, zero numbers
                // and background 0.
                if (verses.size() > 0) {
                    verseText = verses.get(4);
                    reference = verses.get(3);
                    verseNumber = Integer.parseInt(verses.get(0));
                    chapterNumber = Integer.parseInt(verses.get(2));
                    bookId = Integer.parseInt(verses.get(1));
                    chapterQuantity = selveRa.getChapterCount(bookId);
                    backgroundImage = appHelper.getRandomBackground(context);
                }
            } else {
                // For a launch that is not random, the refresh control gets another image (the
                // low-resolution one below Lollipop) and the title gets another string. The verse
                // is read from the extras using the same keys that onSaveInstanceState writes.
                ImageView refreshButton = findViewById(R.id.kdikeheKejiji);
                TextView title = findViewById(R.id.smenugasMungkin);
                refreshButton.setImageResource(useLowImage ?
                        R.drawable.ic_low_image :
                        R.drawable.depann_bertany);
                title.setText(R.string.gterlaluKusera);

                verseText = extras.getString("v_text");
                reference = extras.getString("b_name");
                verseNumber = extras.getInt("v_number");
                chapterNumber = extras.getInt("c_number");
                bookId = extras.getInt("b_id");
                chapterQuantity = extras.getInt("ChapQuant");
                backgroundImage = extras.getInt("imgBg");
            }
        } else if (savedInstanceState != null) {
            verseText = savedInstanceState.getString("v_text");
            reference = savedInstanceState.getString("b_name");
            verseNumber = savedInstanceState.getInt("v_number");
            chapterNumber = savedInstanceState.getInt("c_number");
            bookId = savedInstanceState.getInt("b_id");
            chapterQuantity = savedInstanceState.getInt("ChapQuant");
            backgroundImage = savedInstanceState.getInt("imgBg");
            source = savedInstanceState.getString("qakujauhDindin");
            isRandom = savedInstanceState.getBoolean("isRandom");
        } else {
            isRandom = true;
            // A second draw is made if the first returned nothing, and the fields then read
            // entries 0 to 4 directly.
            if (verses.size() == 0) {
                verses = selveRa.getRandomBlessing();
            }
            verseText = verses.get(4);
            reference = verses.get(3);
            verseNumber = Integer.parseInt(verses.get(0));
            chapterNumber = Integer.parseInt(verses.get(2));
            bookId = Integer.parseInt(verses.get(1));
            backgroundImage = appHelper.getRandomBackground(context);
            chapterQuantity = selveRa.getChapterCount(bookId);
        }

        shareFileName = getPackageName() + "_" +
                bookId +
                chapterNumber +
                verseNumber;
        // The background and its animation start at once; the verse text appears only when the
        // posted runnable runs.
        rootLayout.setBackground(appHelper.getBackgroundDrawable(context, backgroundImage));
        Animation backgroundAnim = AnimationUtils.loadAnimation(context, R.anim.keadaa_bukank);
        rootLayout.startAnimation(backgroundAnim);

        final String text = "\"" + verseText + "\"";
        verseReference = reference + " " + chapterNumber + ":" + verseNumber;
        // This is a placeholder: each branch of the posted runnable assigns a level before the
        // text is sized.
        textSizeLevel = 15;

        // Runs after layout, so bannerContainer has a measured height, converted to dp. That
        // height picks both the text level and the native ad layouts, and a taller area gives a
        // higher level. Example: 320 dp falls in the up-to-350 step, giving level 13 and the
        // timbun_didapa pair. Assigning adRunnable here replaces any banner runnable stored
        // earlier.
        bannerContainer.post(adRunnable = new Runnable() {
            @Override
            public void run() {
                int height = appHelper.pxToDp(context, bannerContainer.getHeight());
                if (height <= 100) {
                    textSizeLevel = 7;
                    nativeAdLayoutId = R.layout.bergaul_gerbang;
                    nativeAdItemLayoutId = R.layout.demiki_dijanji;
                } else if (height <= 150) {
                    textSizeLevel = 8;
                    nativeAdLayoutId = R.layout.rembang_bersenj;
                    nativeAdItemLayoutId = R.layout.engka_panahm;
                } else if (height <= 200) {
                    textSizeLevel = 9;
                    nativeAdLayoutId = R.layout.rembang_bersenj;
                    nativeAdItemLayoutId = R.layout.engka_panahm;
                } else if (height <= 250) {
                    textSizeLevel = 10;
                    nativeAdLayoutId = R.layout.diken_gembir;
                    nativeAdItemLayoutId = R.layout.memasuk_lakuny;
                } else if (height <= 300) {
                    textSizeLevel = 11;
                    nativeAdLayoutId = R.layout.mempers_menemu;
                    nativeAdItemLayoutId = R.layout.atasn_mengusi;
                } else if (height <= 350) {
                    textSizeLevel = 13;
                    nativeAdLayoutId = R.layout.timbun_didapa;
                    nativeAdItemLayoutId = R.layout.bohong_selamal;
                } else if (height <= 400) {
                    textSizeLevel = 16;
                    nativeAdLayoutId = R.layout.timbun_didapa;
                    nativeAdItemLayoutId = R.layout.bohong_selamal;
                } else if (height <= 450) {
                    textSizeLevel = 19;
                    nativeAdLayoutId = R.layout.timbun_didapa;
                    nativeAdItemLayoutId = R.layout.bohong_selamal;
                } else if (height <= 500) {
                    textSizeLevel = 23;
                    nativeAdLayoutId = R.layout.timbun_didapa;
                    nativeAdItemLayoutId = R.layout.bohong_selamal;
                } else if (height <= 550) {
                    textSizeLevel = 27;
                    nativeAdLayoutId = R.layout.timbun_didapa;
                    nativeAdItemLayoutId = R.layout.bohong_selamal;
                } else if (height <= 600) {
                    textSizeLevel = 32;
                    nativeAdLayoutId = R.layout.timbun_didapa;
                    nativeAdItemLayoutId = R.layout.bohong_selamal;
                } else if (height <= 650) {
                    textSizeLevel = 38;
                    nativeAdLayoutId = R.layout.timbun_didapa;
                    nativeAdItemLayoutId = R.layout.bohong_selamal;
                } else if (height <= 700) {
                    textSizeLevel = 42;
                    nativeAdLayoutId = R.layout.pulang_setan;
                    nativeAdItemLayoutId = R.layout.baginya_kubur;
                } else if (height <= 750) {
                    textSizeLevel = 50;
                    nativeAdLayoutId = R.layout.pulang_setan;
                    nativeAdItemLayoutId = R.layout.baginya_kubur;
                } else if (height <= 800) {
                    textSizeLevel = 62;
                    nativeAdLayoutId = R.layout.pulang_setan;
                    nativeAdItemLayoutId = R.layout.baginya_kubur;
                } else {
                    textSizeLevel = 70;
                    nativeAdLayoutId = R.layout.pulang_setan;
                    nativeAdItemLayoutId = R.layout.baginya_kubur;
                }
                // The size is derived from the level and the quoted text.
                verseTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, appHelper.getTextSize(textSizeLevel, text));

                Animation verseAnim = AnimationUtils.loadAnimation(context, R.anim.keadaa_bukank);
                verseTextView.startAnimation(verseAnim);
                verseTextView.setText(text);

                referenceTextView.setText(verseReference);
            }
        });

        // Tapping the verse or its reference calls openVerse with the same arguments. The fields
        // are read at tap time, so a redrawn random verse is the one that opens.
        verseTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.openVerse(activity, reference, chapterNumber,
                        bookId, verseNumber, chapterQuantity, 1, source);
            }
        });


        referenceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appHelper.openVerse(activity, reference, chapterNumber,
                        bookId, verseNumber, chapterQuantity, 1, source);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Each ad resource that was created is released; the fields stay null for loaders that
        // never ran.
        if (admobNativeAd != null) {
            admobNativeAd.destroy();
        }

        if (admobBannerView != null) {
            admobBannerView.destroy();
        }

        if (webView != null) {
            webView.destroy();
        }

        // The last posted runnable is cancelled, so it does not touch views after destruction.
        if (bannerContainer != null && adRunnable != null) {
            bannerContainer.removeCallbacks(adRunnable);
        }

        if (bannerContainer != null) {
            bannerContainer.removeAllViews();
        }

        if (facebookNativeAd != null) {
            facebookNativeAd.destroy();
            facebookNativeAd.unregisterView();
            facebookNativeAd = null;
        }

        if (nativeAdLayout != null) {
            nativeAdLayout.removeAllViews();
            nativeAdLayout = null;
        }

        if (facebookAdListener != null) {
            facebookAdListener = null;
        }

        if (nativeMediaView != null) {
            nativeMediaView.destroy();
        }

        if (nativeAdMediaView != null) {
            nativeAdMediaView.destroy();
        }
    }

    @Override
    public void onPause() {
        // The WebView is paused only when ads may be shown, matching onResume; the AdMob banner
        // view is paused whenever it exists.
        if (appHelper.canShowAds(context)) {
            if (webView != null) webView.onPause();
        }

        if (admobBannerView != null) admobBannerView.pause();

        // A pending measuring or banner runnable is cancelled before the activity leaves the
        // foreground.
        if (bannerContainer != null && adRunnable != null) {
            bannerContainer.removeCallbacks(adRunnable);
        }

        super.onPause();
    }

    /**
     * Passes results to EasyPermissions with this activity as the callback target.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onResume() {
        // The scale is 1 plus a tenth of fontSize: 5 gives 1.5 and 10 gives 2.0.
        appHelper.applyFontScale(this, getResources().getConfiguration(), 1 + fontSize / 10f);

        if (admobBannerView != null) admobBannerView.resume();

        if (appHelper.canShowAds(context)) {
            if (webView != null) webView.onResume();
        }

        super.onResume();
    }

    /**
     * These keys are read back in onCreate's saved-state branch.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("ChapQuant", chapterQuantity);
        outState.putString("v_text", verseText);
        outState.putString("b_name", reference);
        outState.putInt("v_number", verseNumber);
        outState.putInt("c_number", chapterNumber);
        outState.putInt("b_id", bookId);
        outState.putInt("imgBg", backgroundImage);
        outState.putString("qakujauhDindin", source);
        outState.putBoolean("isRandom", isRandom);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Request codes 12 to 15 map to all, fb, wp and ig, the same targets as the share buttons.
        // Here the share image is made with isTransparent set to false.
        analytics.logEvent(context, "Permission", "Write external", "Granted");
        switch (requestCode) {
            case 12:
                shareImage(rootLayout, false, "all");
                break;
            case 13:
                shareImage(rootLayout, false, "fb");
                break;
            case 14:
                shareImage(rootLayout, false, "wp");
                break;
            case 15:
                shareImage(rootLayout, false, "ig");
                break;
        }
    }

    /**
     * Same mapping as onPermissionsGranted; a denial still shares.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        analytics.logEvent(context, "Permission", "Write external", "Denied");
        switch (requestCode) {
            case 12:
                shareImage(rootLayout, false, "all");
                break;
            case 13:
                shareImage(rootLayout, false, "fb");
                break;
            case 14:
                shareImage(rootLayout, false, "wp");
                break;
            case 15:
                shareImage(rootLayout, false, "ig");
                break;
        }
    }

    /**
     * Builds an ACTION_SEND intent carrying the app name as subject and the share text. For ig, fb
     * or wp it limits the intent to that app when the app is present; all matches no case and
     * leaves the intent open to any app. The rendered image is attached only if some activity can
     * take the intent; otherwise the share falls back to plain text.
     */
    private void shareImage(View view, boolean isTransparent, String appToShare) {
        Intent intentShare;

        // Shared text without image
        String sharedText = appHelper.buildShareText(context,
                "Other",
                reference,
                String.valueOf(chapterNumber),
                String.valueOf(verseNumber),
                verseText);

        intentShare = new Intent(Intent.ACTION_SEND);
        intentShare.putExtra(Intent.EXTRA_SUBJECT, context.getResources().getString(R.string.app_name));
        intentShare.putExtra(Intent.EXTRA_TEXT, sharedText);
        // The JPEG type is set before the activity query below, so that query looks for apps that
        // accept images.
        intentShare.setType("image/jpeg");
        try {
            switch (appToShare) {
                case "ig":
                    if (appHelper.isInstagramAvailable(context)) {
                        if (analytics != null) {
                            analytics.logEvent(context, "After", "Share image", "Instagram");
                        }
                        intentShare.setPackage("com.instagram.android");
                    }
                    break;
                case "fb":
                    if (appHelper.isFacebookAvailable(context)) {
                        if (analytics != null) {
                            analytics.logEvent(context, "After", "Share image", "Facebook");
                        }
                        // The first installed package in this order is used; if none is installed,
                        // the intent stays open to any app.
                        if (appHelper.isPackageInstalled(context, "com.facebook.katana")) {
                            intentShare.setPackage("com.facebook.katana");
                        } else if (appHelper.isPackageInstalled(context, "com.facebook.orca")) {
                            intentShare.setPackage("com.facebook.orca");
                        } else if (appHelper.isPackageInstalled(context, "com.facebook.android")) {
                            intentShare.setPackage("com.facebook.android");
                        } else if (appHelper.isPackageInstalled(context, "com.facebook.lite")) {
                            intentShare.setPackage("com.facebook.lite");
                        }
                    }
                    break;
                case "wp":
                    if (appHelper.isWhatsAppInstalled(context)) {
                        if (analytics != null) {
                            analytics.logEvent(context, "After", "Share image", "Whatsapp");
                        }
                        intentShare.setPackage("com.whatsapp");
                    }
                    break;
            }
        } catch (ActivityNotFoundException ignored) {
        }

        String chooserTitle = context.getResources().getString(R.string.ykaumurSukac);
        // If no activity matches, for instance because the chosen package takes no images, the
        // type becomes text/plain and no image is made. If activities match, createShareUri
        // renders the view, and a null URI leaves the intent as image/jpeg with text only.
        if (getPackageManager().queryIntentActivities(intentShare,
                PackageManager.MATCH_DEFAULT_ONLY).size() > 0) {
            Uri uri = createShareUri(view, isTransparent);

            if (uri != null) {
                intentShare.setType("image/jpeg");
                intentShare.putExtra(Intent.EXTRA_STREAM, uri);
            }
        } else {
            intentShare.setType("text/plain");
        }

        // An ActivityNotFoundException from the chooser is caught and dropped, so a share with no
        // target does nothing.
        try {
            startActivity(Intent.createChooser(intentShare, chooserTitle));
        } catch (ActivityNotFoundException e) {
        }
    }
}
