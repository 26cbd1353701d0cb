/*
 * Subscription screen that sets up a BillingProcessor and lets the user start a subscription or
 * open the store's subscription page. On a valid purchase it saves an encoded purchase record,
 * marks ads removed, re-registers for push and asks the user to restart. The buy button is
 * disabled up front when already purchased or when canbuy is 0. billing is created in onCreate and
 * released and nulled in onPause and onDestroy, and the buy click checks it for null. The restart
 * dialog schedules WjiovDihuk through an alarm and then exits the process.
 */
package jalrevio.offline.dinammelem;

import jalrevio.offline.R;
import jalrevio.offline.TersemKeduadu;
import jalrevio.offline.BaseActivity;
import jalrevio.offline.bengikemen.ZutchDamsy;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.PurchaseInfo;

import com.anjlab.android.iab.v3.BillingProcessor;

public class DirayaPatung extends BaseActivity implements BillingProcessor.IBillingHandler {

  private String deviceId;
  private int fontSize;
  /**
   * Static, so the value read in onCreate is shared by all instances; both the buy and unsubscribe
   * buttons use it.
   */
  private static String sku;
  private boolean billingReady;
  private BillingProcessor billing;
  /**
   * Set to this in onCreate. It is the activity passed to subscribe and is checked before the
   * dialog is shown.
   */
  private AppCompatActivity currentActivity;
  
  /**
   * Shows a non-cancelable dialog whose only action restarts the app, so the user cannot dismiss
   * it without restarting.
   */
  private void showRestartDialog() {
    final Dialog dialog = new Dialog(context);
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
    LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.mengha_sebag, null);
    final Button restartButton = layout.findViewById(R.id.gsesunggMulutm);
    restartButton.setOnClickListener(new Button.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
        // Schedule a relaunch shortly after the process exits
        Intent intent = new Intent(DirayaPatung.this, WjiovDihuk.class);
        PendingIntent pendingIntent;
        
        // From API 31 a PendingIntent must state its mutability, so FLAG_IMMUTABLE is added there.
        // FLAG_CANCEL_CURRENT drops any earlier intent with the same request code.
        if (Build.VERSION.SDK_INT >= 31) {
          pendingIntent = PendingIntent.getActivity(DirayaPatung.this, 3432456, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE );
        } else {
          pendingIntent = PendingIntent.getActivity(DirayaPatung.this, 3432456, intent, PendingIntent.FLAG_CANCEL_CURRENT);
          }
          AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
          if (mgr != null) {
            // An RTC alarm does not wake a sleeping device. The launch is set 100 ms ahead so that
            // it fires after System.exit below.
            mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
            }
            // Ends the whole process rather than finishing the activity, so the alarm is what
            // brings the app back.
            System.exit(0);
            }
      });
    dialog.setContentView(layout);
    dialog.setCancelable(false);
    // Showing a dialog on a finishing activity fails with a bad window token, so the dialog is
    // skipped in that case.
    if (currentActivity != null && !currentActivity.isFinishing()) {
      dialog.show();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.semenam_terhind);
    TersemKeduadu.counter = 0;
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    currentActivity = this;
    appHelper.applyWindowStyle(context, getWindow());
    if (analytics != null) {
      analytics.logScreen(this, "Subscription");
    }
    sku = context.getResources().getString(R.string.fkecuraMemegan);
    String key = context.getResources().getString(R.string.udidasTurut);
    final boolean purchased = prefs.getBoolean("isPurchased", false);
    // canbuy defaults to 0, which disables the buy button below.
    final boolean showMarket = (prefs.getInt("canbuy", 0) != 0);
    deviceId = appHelper.getUid(context);
    // When no size is stored, the default is an integer parsed from a string resource.
    fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.wmemataKelahir)));
    if (purchased) {
      // Re-asserts removeAds for a stored purchase every time this screen is created.
      prefs.edit().putInt("removeAds", 1).apply();
    }
    // this receives the IBillingHandler callbacks. initialize() starts the connection, which later
    // leads to onBillingInitialized.
    billing = new BillingProcessor(context.getApplicationContext(), "BASE64_LICENSE_KEY_PLACEHOLDER", key, this);
    billing.initialize();
    Button buyButton = (Button) findViewById(R.id.buy);
    if (purchased || !showMarket) {
      buyButton.setEnabled(false);
    }
    buyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // A click does nothing unless every check passes. billingReady becomes true only in onBillingInitialized().
        if (billing != null && appHelper.isOnline(context)) {
          if (billingReady && BillingProcessor.isIabServiceAvailable(context.getApplicationContext())) {
            if (billing.isConnected() && billing.isSubscriptionUpdateSupported()) {
              billing.subscribe(currentActivity, sku);
            }
          }
        }
      }
    });
    TextView unsubscribe = findViewById(R.id.ypulaseBarnab);
    unsubscribe.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        if (appHelper.isOnline(context)) {
          // Opens the store's subscription management page for this sku and package, and only when
          // the device is online.
          DirayaPatung.this.startActivity(new Intent(Intent.ACTION_VIEW,
              Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + sku + "&package=" + context.getPackageName())));
        }
      }
    });
  }

  @Override
  public void onDestroy() {
    // The null check matters because onPause may already have released billing.
    if (billing != null) {
      billing.release();
      billing = null;
    }
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      onBackPressed();
      return true;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onBackPressed() {
    super.onBackPressed();
  }

  @Override
  public void onPause() {
    // Released and nulled on every pause, and nothing shown recreates billing in onResume.
    if (billing != null) {
      billing.release();
      billing = null;
    }
    super.onPause();
  }
  
  @Override
  public void onResume() {
    super.onResume();
    // fontSize 2 gives 1.2. fontSize 10 gives 2.0.
    appHelper.applyFontScale(DirayaPatung.this, getResources().getConfiguration(), 1 + fontSize / 10f);
    prefs.edit().putString("ExtraData", "").apply();
  }

  @Override
  public void onStop() {
    super.onStop();
  }

  @Override
  public void onPurchaseHistoryRestored() {

  }

  @Override
  public void onBillingInitialized() {
    billingReady = true;
  }

  @Override
  public void onBillingError(int errorCode, Throwable error) {
    if (analytics != null) {
      analytics.logEvent(context, "Subscription", "Result", "Error: " + error);
    }
    Toast.makeText(getApplicationContext(), getResources().getString(R.string.etemukaMemimp), Toast.LENGTH_LONG).show();
  }

  @Override
  public void onProductPurchased(String productId, PurchaseInfo details) {
    // If details is null, billing.isValidPurchaseInfo is never called.
    if (details != null && billing.isValidPurchaseInfo(details)) {
      // Epoch milliseconds; the record below holds both this number and the Date's string form.
      long purchaseTime = details.purchaseData.purchaseTime.getTime();
      String postData;
      // Pipe-separated record of nine fields: device id, product, token, time as text, time in ms,
      // signature, order id, state, and auto-renew as 1 or 0. AppHelper encodes it before it is
      // stored.
      postData = deviceId + "|" + productId + "|" + details.purchaseData.purchaseToken + "|"
      + details.purchaseData.purchaseTime + "|" + purchaseTime + "|"
      + details.signature + "|"
      + details.purchaseData.orderId + "|"
      + details.purchaseData.purchaseState + "|"
      + (details.purchaseData.autoRenewing ? 1 : 0);
      SharedPreferences.Editor editor = prefs.edit();
      editor.putString("purchaseInfo", appHelper.encode(postData));
      editor.putBoolean("isPurchased", true);
      editor.putInt("removeAds", 1);
      editor.apply();
      // Runs a new token registration after the purchase flags have been saved.
      ZutchDamsy.getInstance().registerDevice(context);
      if (analytics != null) {
        analytics.logEvent(context, "Subscription", "Result", "Success");
      }
      // The restart dialog comes last, once the purchase state is already written.
      showRestartDialog();
    } else {
      if (analytics != null) {
        analytics.logEvent(context, "Subscription", "Result", "Error: Invalid market");
      }
      // The same toast is used when details is null and when the purchase info fails validation.
      Toast.makeText(getApplicationContext(), getResources().getString(R.string.etemukaMemimp), Toast.LENGTH_LONG).show();
    }
  }

}
