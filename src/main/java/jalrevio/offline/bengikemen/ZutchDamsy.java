/*
 * Turns incoming push data into notifications and registers the device's messaging token with the
 * server. onMessageReceived reads five optional data keys and passes them to NotificationHelper.
 * registerDevice fetches the current token asynchronously and stores it with the app version code
 * in preferences. It then hands the token to PushRegistrar. Whichever way the server call ends,
 * the result is logged to analytics and PushRegistrar's shared queue is stopped. The static
 * instance is created by getInstance, which lets other classes call registerDevice.
 */
package jalrevio.offline.bengikemen;

import app.selvera.AppHelper;
import app.selvera.Analytics;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Objects;

import notification.NotificationHelper;

public class ZutchDamsy extends FirebaseMessagingService {

  /**
   * Assigned only in getInstance.
   */
  private static ZutchDamsy instance = null;
  private final AppHelper appInfo = AppHelper.INSTANCE;
  private final Analytics analytics = Analytics.INSTANCE;

  /**
   * Creates the object on the first call and returns that same object on every later call.
   */
  public static ZutchDamsy getInstance() {
    if (instance == null) {
      instance = new ZutchDamsy();
    }
    return instance;
  }

  @Override
  public void onMessageReceived(RemoteMessage remoteMessage) {
    // A missing key becomes an empty string, so the helper never receives null for any of the five
    // fields.
    String title = ( remoteMessage.getData().get("Title") != null ) ? remoteMessage.getData().get("Title") : "";
    String description = ( remoteMessage.getData().get("Description") != null ) ? remoteMessage.getData().get("Description") : "";
    String link = ( remoteMessage.getData().get("Link") != null ) ? remoteMessage.getData().get("Link") : "";
    String extra = ( remoteMessage.getData().get("Extra") != null ) ? remoteMessage.getData().get("Extra") : "";
    String bigImg = ( remoteMessage.getData().get("BigImg") != null ) ? remoteMessage.getData().get("BigImg") : "";
    NotificationHelper.INSTANCE.showNotification(this, title, description, link, extra, bigImg);
  }

  @Override
  public void onNewToken(String token) {
    super.onNewToken(token);
  }

  public void registerDevice(final Context context) {
    // Fetched before the asynchronous call so the completion listener can write the token into
    // them.
    final SharedPreferences preferences = appInfo.getPreferences(context);
    FirebaseMessaging.getInstance().getToken()
            .addOnCompleteListener(new OnCompleteListener<String>() {
              @Override
              public void onComplete(Task<String> task) {
                // Objects.requireNonNull throws NullPointerException here if getException() returns
                // null, so the failure event is not logged in that case.
                if (!task.isSuccessful()) {
                  analytics.logEvent(context, "Register FCM", "Fail", Objects.requireNonNull(task.getException()).toString());
                } else {
                  String token = task.getResult();
                  // Stored next to the token, pairing the token with the version code it was
                  // obtained under.
                  int version = appInfo.getVersionCode(context);
                  SharedPreferences.Editor editor = preferences.edit();
                  editor.putString("registration_id", token);
                  editor.putInt("appVersion", version);
                  editor.apply();
                  // Both outcomes call cancelPending afterwards. That stops the shared Volley
                  // queue once this request has finished.
                  PushRegistrar.INSTANCE.sendToServer(token, new RegisterCallback() {
                    @Override
                    public void onSuccess(String response) {
                      analytics.logEvent(context, "Register FCM", "Ok", "Fine");
                      PushRegistrar.INSTANCE.cancelPending();
                    }
                    @Override
                    public void onFailure(String error) {
                      analytics.logEvent(context, "Register FCM", "Fail", error);
                      PushRegistrar.INSTANCE.cancelPending();
                    }
                  });
                }
              }
    });
  }

}
