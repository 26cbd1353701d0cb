package jalrevio.offline.bengikemen;

import app.selvera.AppHelper;

import jalrevio.offline.R;
import jalrevio.offline.TersemKeduadu;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import r1.e_2;
import r1.k_2;
import r1.n_2;
import r1.o_2;
import r1.p_2;
import r1.u_2;

import s1.j_2;

/**
 * Enum singleton. requestQueue is static and is replaced on every send, so it always refers to the
 * most recent queue.
 */
public enum PushRegistrar {

  INSTANCE;
  private static o_2 requestQueue;

  /**
   * The RegisterRequest constructor builds and queues the request itself. The object is not kept.
   */
  void sendToServer(final String appToken, final RegisterCallback callback) {
    new RegisterRequest(appToken, callback);
  }

  /**
   * This is a no-op until a request has been sent, because requestQueue is assigned only in
   * RegisterRequest. PushRegistrar.class is the same object passed to jsonRequest.Q for every
   * request.
   */
  public void cancelPending() {
    if (requestQueue != null) {
      requestQueue.j();
      requestQueue.c(PushRegistrar.class);
    }
  }

  private static class RegisterRequest {
    int statusCode;
    RegisterRequest(final String appToken, final RegisterCallback callback) {
      final AppHelper appInfo = AppHelper.INSTANCE;
      final Context context = TersemKeduadu.getAppContext();
      // Reads the BiblePreferences file directly. purchaseInfo defaults to "" and removeAds to 0
      // when they are absent.
      final SharedPreferences preferences = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
      final String purchased = preferences.getString("purchaseInfo", "");
      final int ads = preferences.getInt("removeAds", 0);
      // The final URL is the dlalulMemilih string resource followed by push/api-user/. The
      // resource must therefore end where push/ can be appended directly.
      final String baseUrl = context.getResources().getString(R.string.dlalulMemilih) + "push/";
      JSONObject data = new JSONObject();
      try {
        data.put("gcm_regid", appToken);
        data.put("name", appInfo.getAppName());
        data.put("package", context.getPackageName());
        data.put("version", appInfo.getVersion());
        data.put("language", Locale.getDefault().toString());
        data.put("country", appInfo.getCountry(context));
        data.put("ver_code", appInfo.getVersionCode(context));
        data.put("ver_name", appInfo.getVersionName(context));
        data.put("source", appInfo.getSource(context));
        data.put("billing", purchased);
        data.put("fb", appInfo.getSocialLink(1, context));
        data.put("tw", appInfo.getSocialLink(2, context));
        data.put("ig", appInfo.getSocialLink(3, context));
        data.put("wa", appInfo.getSocialLink(4, context));
        data.put("ch", appInfo.getSocialLink(5, context));
        data.put("ads", ads);
        data.put("uid", appInfo.getUid(context));
        // "*" is sent when no installReferer has been stored.
        data.put("ref", preferences.getString("installReferer", "*"));
        // Booleans are sent as 1 or 0, not as JSON true or false.
        data.put("debug", appInfo.isDebug(context) ? 1 : 0);
        data.put("emulator", appInfo.isEmulator(context) ? 1 : 0);
        String url = baseUrl + "api-user/";
        n_2<JSONObject> jsonRequest = new j_2(1, url, data, new p_2.b_2<JSONObject>() {
          @Override
          public void a(JSONObject response) {
            // A null response still counts as success, with the literal text "Volley Ok".
            if (response != null) {
              callback.onSuccess(response.toString());
            } else {
              callback.onSuccess("Volley Ok");
            }
          }
        }, new p_2.a_2() {
          // This listener does not call callback. onFailure is reached only from the catch below.
          @Override
          public void a(u_2 error) {

          }
        }) {
          @Override
          protected p_2<JSONObject> J(k_2 response) {
            statusCode = response.a;
            return super.J(response);
          }
          @Override
          public String n() {
            // The JSON content type is declared both as the body type and as an explicit header.
            return "application/json; charset=utf-8";
          }
          @Override
          public Map<String, String> q() {
            Map<String, String> params = new HashMap<>();
            params.put("Content-Type","application/json; charset=utf-8");
            return params;
          }
        };
        int socketTimeout = 12500;
        e_2 policy = new e_2(socketTimeout, 3, 0.0f);
        jsonRequest.O(policy);
        jsonRequest.Q(PushRegistrar.class);
        // A queue is created on every send and stored statically, which is what cancelPending
        // later acts on.
        requestQueue = s1.o_2.a(TersemKeduadu.getAppContext());
        requestQueue.a(jsonRequest);
      } catch (Exception e) {
        callback.onFailure(e.toString());
      }
    }

  }

}
