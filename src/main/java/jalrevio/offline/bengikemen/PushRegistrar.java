/*
 * Builds a JSON registration for a push token and POSTs it to a server path made from a string
 * resource plus "push/api-user/". The outcome is reported as text through a RegisterCallback.
 * sendToServer does all its work by constructing a RegisterRequest. That constructor reads stored
 * purchase, ad and referrer values, gathers app and device details from AppHelper, and queues a
 * Volley request. The static requestQueue is shared state: each queued request replaces it with a
 * new queue, and cancelPending stops and clears the queue created last.
 */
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

public enum PushRegistrar {

  INSTANCE;
  /**
   * Static, so it is shared by every request; each RegisterRequest that reaches the add step
   * overwrites it, leaving only the newest queue reachable.
   */
  private static RequestQueue requestQueue;

  /**
   * The RegisterRequest constructor queues the request itself, so the new object is not kept. The
   * result arrives later on the callback, or at once through onFailure if building the request
   * throws.
   */
  void sendToServer(final String appToken, final RegisterCallback callback) {
    new RegisterRequest(appToken, callback);
  }

  /**
   * This is a no-op until a request has been sent, because requestQueue is assigned only in
   * RegisterRequest. PushRegistrar.class is the same object passed to jsonRequest.setTag for every
   * request.
   */
  public void cancelPending() {
    if (requestQueue != null) {
      requestQueue.stop();
      requestQueue.cancelAll(PushRegistrar.class);
    }
  }

  private static class RegisterRequest {
    int statusCode;
    RegisterRequest(final String appToken, final RegisterCallback callback) {
      final AppHelper appInfo = AppHelper.INSTANCE;
      final Context context = TersemKeduadu.getAppContext();
      final SharedPreferences preferences = context.getSharedPreferences("BiblePreferences", Context.MODE_PRIVATE);
      final String purchased = preferences.getString("purchaseInfo", "");
      // Defaults to 0 when the key is absent and is sent as the "ads" field.
      final int ads = preferences.getInt("removeAds", 0);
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
        // The referrer falls back to "*" when none is stored.
        data.put("ref", preferences.getString("installReferer", "*"));
        // These two flags are sent as 1 or 0, not as JSON booleans.
        data.put("debug", appInfo.isDebug(context) ? 1 : 0);
        data.put("emulator", appInfo.isEmulator(context) ? 1 : 0);
        String url = baseUrl + "api-user/";
        Request<JSONObject> jsonRequest = new JsonObjectRequest(Request.Method.POST, url, data, new Response.Listener<JSONObject>() {
          @Override
          public void onResponse(JSONObject response) {
            // A null response still counts as success and reports a fixed message instead of a
            // body.
            if (response != null) {
              callback.onSuccess(response.toString());
            } else {
              callback.onSuccess("Volley Ok");
            }
          }
        }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError error) {
            // Timeouts after all retries, error statuses and parse failures all land here as the
            // error's string form.
            callback.onFailure(error.toString());
          }
        }) {
          @Override
          protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            // The status is recorded before delegating, so it is set even if JSON parsing then
            // fails.
            statusCode = response.statusCode;
            return super.parseNetworkResponse(response);
          }
          @Override
          public String getBodyContentType() {
            return "application/json; charset=utf-8";
          }
          @Override
          public Map<String, String> getHeaders() {
            Map<String, String> params = new HashMap<>();
            params.put("Content-Type","application/json; charset=utf-8");
            return params;
          }
        };
        int socketTimeout = 12500;
        // Each attempt times out after 12500 ms, with up to 3 retries. A backoff multiplier of 0
        // keeps every timeout at 12500 ms, so there are at most 4 attempts, about 50 s in all.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 3, 0.0f);
        jsonRequest.setRetryPolicy(policy);
        // The class object is the same tag that cancelPending passes to cancelAll.
        jsonRequest.setTag(PushRegistrar.class);
        requestQueue = Volley.newRequestQueue(TersemKeduadu.getAppContext());
        requestQueue.add(jsonRequest);
      } catch (Exception e) {
        // A JSONException from put, or any other failure inside the try, reaches the callback
        // synchronously and nothing is queued.
        callback.onFailure(e.toString());
      }
    }

  }

}
