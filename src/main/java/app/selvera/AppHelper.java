package app.selvera;

import jalrevio.offline.MainActivity;
import jalrevio.offline.R;
import jalrevio.offline.TersemKeduadu;
import jalrevio.offline.activity.ChapterActivity;
import jalrevio.offline.activity.WebActivity;
import jalrevio.offline.dinammelem.BerbePakai;
import jalrevio.offline.dinammelem.WjiovDihuk;
import jalrevio.offline.service.ToolbarService;

import neyingatin.NubtcKeluar;

import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.facebook.ads.AudienceNetworkAds;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.snackbar.Snackbar;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import pub.devrel.easypermissions.PermissionRequest;

/**
 * The app's helper: preferences, window and text formatting, navigation between the screens,
 * sharing, the daily verse and reminder alarms, device facts and the ads.
 */
public enum AppHelper {

	INSTANCE;

	// Mark ids 1..10 in the order of the colour sheet (gray, blue, pink, sky blue, marine blue,
	// yellow, orange, violet, green, brown); each name is a colour resource
	private static final String[] MARK_COLORS = {"okoyakSembur", "eabrahamDikar", "yterlaBerbal", "jxdwknDiilham",
			"jihtmzUmurm", "pbertaBijak", "xsusulDipakai", "xambillaKemarau", "mberkilMilik", "vpercaKejijik"};
	private static final String[] FACEBOOK_APPS = {"com.facebook.katana", "com.facebook.orca", "com.facebook.android", "com.facebook.lite"};
	// getSocialLink 1..5: Facebook, Twitter, Instagram, WhatsApp, YouTube (channel)
	private static final String[] SOCIAL_APPS = {"com.facebook.katana", "com.twitter.android", "com.instagram.android", "com.whatsapp", "com.google.android.youtube"};
	private static final String PREFS = "BiblePreferences";
	private static final String RECEIVER = "neyingatin.NubtcKeluar";
	private static final int OVERLAY_REQUEST = 5469;
	private final Random random = new Random();

	/**
	 * The autostart / protected-apps screens of the makers that stop background apps; the first
	 * that resolves on the device is the one to open.
	 */
	public final Intent[] autostartIntents = {
			component("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"),
			component("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"),
			component("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
			component("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity"),
			component("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"),
			component("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity"),
			component("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity"),
			component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity"),
			component("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager"),
			component("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"),
			component("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity"),
			component("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity"),
			component("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity")};

	private static Intent component(String pkg, String cls) {
		return new Intent().setComponent(new ComponentName(pkg, cls));
	}

	// ---- preferences and state ----

	public SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	/**
	 * Marks the app as running again: the home screen calls it when it is created.
	 */
	public void attach(Application app) {
		setAppRunning(app, true);
	}

	/**
	 * False once the user has chosen to exit; a home screen still left over then closes itself
	 * (shouldClose).
	 */
	public void setAppRunning(Context context, boolean running) {
		getPreferences(context).edit().putBoolean("appRunning", running).apply();
	}

	public boolean shouldClose(Activity activity) {
		return !getPreferences(activity).getBoolean("appRunning", true);
	}

	public void setActivityActive(boolean active, Activity activity) {
		TersemKeduadu.activityVisible = active && !activity.isFinishing();
	}

	/**
	 * True on a fresh install until a book is first opened from the home screen.
	 */
	public boolean isStartupFlagSet(Context context) {
		return getPreferences(context).getBoolean("startupFlag", true);
	}

	public void setStartupFlag(Context context, boolean set) {
		getPreferences(context).edit().putBoolean("startupFlag", set).apply();
	}

	/**
	 * The last chapter read in the book, as stored under "last" + book name, or null.
	 */
	public String getLastChapter(Context context, String bookName) {
		return getPreferences(context).getString("last" + bookName, null);
	}

	/**
	 * A list of strings stored as a JSON array under key (the daily verse, the reminder passage);
	 * empty when nothing valid is stored.
	 */
	public ArrayList<String> loadVerseData(Context context, String key) {
		ArrayList<String> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(getPreferences(context).getString(key, "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			list.clear();
		}
		return list;
	}

	// ---- window, text and views ----

	/**
	 * Gives the status bar the theme's dark primary colour.
	 */
	public void applyWindowStyle(Context context, Window window) {
		TypedValue value = new TypedValue();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && context.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimaryDark, value, true)) {
			window.clearFlags(android.view.WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(value.resourceId != 0 ? ContextCompat.getColor(context, value.resourceId) : value.data);
		}
	}

	/**
	 * Scales the text of the context's resources (1.0 = system size).
	 */
	public void applyFontScale(Context context, Configuration configuration, float scale) {
		Resources resources = context.getResources();
		DisplayMetrics metrics = resources.getDisplayMetrics();
		configuration.fontScale = scale;
		metrics.scaledDensity = scale * metrics.density;
		resources.updateConfiguration(configuration, metrics);
	}

	public float getFontScale(Context context) {
		return context.getResources().getConfiguration().fontScale;
	}

	/**
	 * A Snackbar on view ("SHORT" or "LONG"); type adds an icon: 1 favourite, 2 warning, 3 mark,
	 * 4 speech, 0 none.
	 */
	public void showMessage(Context context, View view, String message, String length, int type) {
		int duration = "LONG".equals(length) ? Snackbar.LENGTH_LONG : Snackbar.LENGTH_SHORT;
		if (view == null) {
			Toast.makeText(context, message, duration == Snackbar.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
			return;
		}
		Snackbar snackbar = Snackbar.make(view, message, duration);
		int[] icons = {0, android.R.drawable.btn_star_big_on, android.R.drawable.ic_dialog_alert,
				android.R.drawable.ic_menu_edit, android.R.drawable.ic_lock_silent_mode_off};
		TextView text = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
		if (text != null && type > 0 && type < icons.length) {
			text.setCompoundDrawablesWithIntrinsicBounds(icons[type], 0, 0, 0);
			text.setCompoundDrawablePadding(dpToPx(context, 8));
		}
		snackbar.show();
	}

	/**
	 * Fades the view in over duration ms.
	 */
	public void animateView(View view, int duration) {
		AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(duration);
		view.startAnimation(fadeIn);
	}

	/**
	 * Fades the view's background colour from one colour to another, starting after delay ms.
	 */
	public void animateBackground(Context context, final View view, int fromColor, int toColor, int duration, int delay) {
		if (view == null) return;
		ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), fromColor, toColor);
		animator.setDuration(duration);
		animator.setStartDelay(delay);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				view.setBackgroundColor((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	/**
	 * The row view shown for an adapter position; a fresh one from the adapter when it is off
	 * screen.
	 */
	public View getViewAtPosition(int position, AdapterView<?> listView) {
		int first = listView.getFirstVisiblePosition();
		if (position < first || position > listView.getLastVisiblePosition()) {
			return listView.getAdapter().getView(position, null, listView);
		}
		return listView.getChildAt(position - first);
	}

	public int getColorByName(Context context, String name) {
		int id = name == null ? 0 : context.getResources().getIdentifier(name, "color", context.getPackageName());
		return id == 0 ? Color.TRANSPARENT : ContextCompat.getColor(context, id);
	}

	/**
	 * The colour name of a mark id (1..10), null for any other id.
	 */
	public String getColorName(int markId) {
		return markId >= 1 && markId <= MARK_COLORS.length ? MARK_COLORS[markId - 1] : null;
	}

	/**
	 * The mark id (1..10) of a colour name, 0 (no mark) for any other name.
	 */
	public int getMarkId(String colorName) {
		for (int i = 0; i < MARK_COLORS.length; i++) {
			if (MARK_COLORS[i].equals(colorName)) return i + 1;
		}
		return 0;
	}

	/**
	 * Applies the text mode: a Unicode normalization form name (NFC, NFD, NFKC, NFKD) normalizes
	 * the text; "DEFAULT" and any other mode leave it unchanged.
	 */
	public String convertText(String text, String mode) {
		if (text == null || mode == null) return text;
		for (Normalizer.Form form : Normalizer.Form.values()) {
			if (form.name().equals(mode)) return Normalizer.normalize(text, form);
		}
		return text;
	}

	/**
	 * A note stamp "yyyy-MM-dd HH:mm:ss" (local time) as a readable local date and time; any
	 * other text is returned as it is.
	 */
	public String formatDate(String stamp) {
		if (stamp == null) return "";
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(stamp);
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(date);
		} catch (ParseException e) {
			return stamp;
		}
	}

	/**
	 * "en us" → "En Us": each word capitalised.
	 */
	public String formatName(String name) {
		StringBuilder result = new StringBuilder();
		for (String word : name.trim().split("\\s+")) {
			if (word.isEmpty()) continue;
			if (result.length() > 0) result.append(' ');
			result.append(word.substring(0, 1).toUpperCase(Locale.getDefault())).append(word.substring(1));
		}
		return result.toString();
	}

	public String encode(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	/**
	 * The verse text for sharing: "FB" is the quote alone (the link goes with the post), "WA"
	 * puts the reference in WhatsApp bold, each followed by the app's store link.
	 */
	public String buildShareText(Context context, String type, String bookName, String chapter, String verse, String text) {
		String reference = bookName + " " + chapter + ":" + verse;
		if ("FB".equals(type)) {
			return "\"" + text + "\" " + reference;
		}
		String link = "https://play.google.com/store/apps/details?id=" + context.getPackageName()
				+ "&referrer=utm_source%3Dapp%26utm_medium%3D" + ("WA".equals(type) ? "wa" : "other")
				+ "%26utm_term%3D" + context.getPackageName();
		if ("WA".equals(type)) {
			reference = "*" + reference + "*";
		}
		return reference + "\n" + text + "\n\n" + link;
	}

	public int dpToPx(Context context, float dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public int pxToDp(Context context, int px) {
		return Math.round(px / context.getResources().getDisplayMetrics().density);
	}

	/**
	 * The status bar height in px.
	 */
	public int getBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id == 0 ? 0 : context.getResources().getDimensionPixelSize(id);
	}

	/**
	 * Text size (sp) for the verse screen: the level chosen from the free height, lowered for long
	 * texts; a text's area grows with the square of its size, so the size falls with the square
	 * root of the length beyond 160 characters.
	 */
	public float getTextSize(int level, String text) {
		int length = text == null ? 0 : text.length();
		return length <= 160 ? level : level * (float) Math.sqrt(160f / length);
	}

	public Bitmap getBitmapFromView(View view) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	// ---- backgrounds of the verse screen (R.array.verse_backgrounds) ----

	public int getRandomBackground(Context context) {
		TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.verse_backgrounds);
		int index = random.nextInt(Math.max(1, backgrounds.length()));
		backgrounds.recycle();
		return index;
	}

	public Drawable getBackgroundDrawable(Context context, int index) {
		TypedArray backgrounds = context.getResources().obtainTypedArray(R.array.verse_backgrounds);
		Drawable drawable = backgrounds.length() == 0 ? null : backgrounds.getDrawable(Math.abs(index) % backgrounds.length());
		backgrounds.recycle();
		return drawable;
	}

	/**
	 * The background a verse shared as an image starts with.
	 */
	public int getImageStyle(Context context) {
		return getRandomBackground(context);
	}

	/**
	 * Saves the picture in the gallery (Pictures/folder, the app's name when folder is empty):
	 * PNG with its transparency, or JPEG on white; replace first removes an earlier picture of the
	 * same name. Null when it cannot be saved.
	 */
	public Uri createImageUri(Context context, Bitmap bitmap, boolean transparent, String title, String description,
			String fileName, String folder, boolean replace) {
		ContentResolver resolver = context.getContentResolver();
		String name = fileName + (transparent ? ".png" : ".jpg");
		Uri uri = null;
		try {
			if (replace) {
				try {
					resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media.DISPLAY_NAME + " = ?", new String[]{name});
				} catch (SecurityException e) {
					// none to remove, or one another install saved: the new picture is saved beside it
				}
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
			values.put(MediaStore.Images.Media.MIME_TYPE, transparent ? "image/png" : "image/jpeg");
			values.put(MediaStore.Images.Media.TITLE, title);
			values.put(MediaStore.Images.Media.DESCRIPTION, description);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
				values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + (folder.isEmpty() ? getAppName() : folder));
			}
			uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
			if (uri == null) return null;
			Bitmap image = bitmap;
			if (!transparent) {
				image = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(image);
				canvas.drawColor(Color.WHITE);
				canvas.drawBitmap(bitmap, 0, 0, null);
			}
			OutputStream out = resolver.openOutputStream(uri);
			if (out == null) throw new java.io.IOException("no stream for " + uri);
			image.compress(transparent ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
			out.close();
			return uri;
		} catch (Exception e) {
			Analytics.INSTANCE.logError(context, "Share", "Image", "Error: " + e);
			if (uri != null) resolver.delete(uri, null, null);
			return null;
		}
	}

	// ---- navigation ----

	private void start(Context context, Intent intent) {
		if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Analytics.INSTANCE.logError(context, "Open", intent.toString(), "Error: " + e);
		}
	}

	/**
	 * Opens the reader at the verse, with the extras ChapterActivity reads.
	 */
	public void openVerse(Context context, String bookName, int chapter, int book, int verse, int chapterCount, int daily, String source) {
		Intent intent = new Intent(context, ChapterActivity.class);
		intent.putExtra("Book", book);
		intent.putExtra("Chap", chapter);
		intent.putExtra("Ver", verse);
		intent.putExtra("ChapQuant", chapterCount);
		intent.putExtra("BookName", bookName);
		intent.putExtra("Daily", daily);
		intent.putExtra("qakujauhDindin", source);
		start(context, intent);
	}

	/**
	 * Opens the verse screen on the given verse and background, with the extras BerbePakai reads.
	 */
	public void openDailyVerse(Context context, String source, int chapterCount, String text, String bookName, String verse,
			int chapter, int book, int background) {
		Intent intent = new Intent(context, BerbePakai.class);
		intent.putExtra("ChapQuant", chapterCount);
		intent.putExtra("v_text", text);
		intent.putExtra("b_name", bookName);
		intent.putExtra("v_number", Integer.parseInt(verse.trim()));
		intent.putExtra("c_number", chapter);
		intent.putExtra("b_id", book);
		intent.putExtra("imgBg", background);
		intent.putExtra("qakujauhDindin", source);
		start(context, intent);
	}

	/**
	 * The verse screen renders the verse over its background and shares that picture (to all apps,
	 * Facebook, WhatsApp or Instagram), so sharing a verse as an image opens it there.
	 */
	public void shareAsImage(Context context, String source, int chapterCount, String text, String bookName, String verse,
			int chapter, int book, int background) {
		openDailyVerse(context, source, chapterCount, text, bookName, verse, chapter, book, background);
	}

	/**
	 * Back from a daily verse opened by its notification returns to the home screen.
	 */
	public void returnFromDaily(Context context, String source) {
		if (!TersemKeduadu.fromDaily) return;
		TersemKeduadu.fromDaily = false;
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("qakujauhDindin", source);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		start(context, intent);
	}

	/**
	 * Closes the screen for the home screen, telling it where the user came from.
	 */
	public void closeActivity(Context context, String source) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra("qakujauhDindin", source);
		start(context, intent);
		if (context instanceof Activity) ((Activity) context).finish();
	}

	/**
	 * The store ("str") and video ("vid") pages of the app's server.
	 */
	public void openFeature(Context context, String whoUrl) {
		start(context, new Intent(context, WebActivity.class).putExtra("whoUrl", whoUrl));
	}

	/**
	 * A store or video page exists when the app has a server address.
	 */
	public boolean isFeatureEnabled(Context context, String whoUrl) {
		return ("str".equals(whoUrl) || "vid".equals(whoUrl)) && !context.getString(R.string.dlalulMemilih).isEmpty();
	}

	public void openUrl(Context context, String url) {
		start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * The app's page in the store app, or on the web without it.
	 */
	public void openRateApp(Context context) {
		Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
		if (market.resolveActivity(context.getPackageManager()) == null) {
			market.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
		}
		start(context, market);
	}

	// ---- prompts ----

	/**
	 * The rating prompt shown at the home screen ("tool", silenced by "rateMeTool") and at the
	 * chapters ("dial", silenced by "rateMeCall").
	 */
	public Dialog showPromptDialog(Context context, String kind) {
		return showRateDialog(context, "tool".equals(kind) ? "rateMeTool" : "rateMeCall");
	}

	/**
	 * Rating needs the store, so it is offered only online.
	 */
	public boolean canShowPromo(Context context) {
		return isOnline(context);
	}

	/**
	 * The "rate now" prompt (silenced by "rateMeNow").
	 */
	public Dialog showPromoDialog(Context context, Activity activity) {
		return showRateDialog(activity, "rateMeNow");
	}

	// Rate opens the store page; rate and never store 1 under prefKey so the prompt stops
	private Dialog showRateDialog(final Context context, final String prefKey) {
		final SharedPreferences prefs = getPreferences(context);
		Dialog dialog = new AlertDialog.Builder(context, R.style.DialogTheme)
				.setTitle(R.string.rate_title)
				.setMessage(R.string.rate_message)
				.setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putInt(prefKey, 1).apply();
						openRateApp(context);
					}
				})
				.setNeutralButton(R.string.rate_later, null)
				.setNegativeButton(R.string.rate_never, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						prefs.edit().putInt(prefKey, 1).apply();
					}
				})
				.create();
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) dialog.show();
		return dialog;
	}

	/**
	 * Volume is off for speech: the speech hint tells the user to turn it up.
	 */
	public boolean shouldShowSpeechHint(Context context) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audio != null && audio.getStreamVolume(AudioManager.STREAM_MUSIC) == 0;
	}

	// ---- home screen shortcut ----

	/**
	 * The shortcut is offered once per app version: the state is the version it was made for.
	 */
	public int getShortcutState(Context context) {
		return getVersionCode(context);
	}

	public boolean canCreateShortcut(Context context) {
		return ShortcutManagerCompat.isRequestPinShortcutSupported(context);
	}

	public void createShortcut(Context context) {
		int icon = context.getApplicationInfo().icon;
		ShortcutInfoCompat shortcut = new ShortcutInfoCompat.Builder(context, "home")
				.setShortLabel(getAppName())
				.setIcon(IconCompat.createWithResource(context, icon != 0 ? icon : android.R.drawable.sym_def_app_icon))
				.setIntent(new Intent(context, WjiovDihuk.class).setAction(Intent.ACTION_MAIN))
				.build();
		if (ShortcutManagerCompat.requestPinShortcut(context, shortcut, null)) {
			getPreferences(context).edit().putInt("ShorcutInstalled", getShortcutState(context)).apply();
		}
	}

	// ---- daily verse and reminder alarms ----

	/**
	 * "H:MM", the daily verse time until one is chosen.
	 */
	public String getDefaultVerseTime() {
		return "8:00";
	}

	// The receiver's broadcast for alarm id, the id as request code
	private PendingIntent alarmIntent(Context context, String className, int id, int flags) {
		Intent intent = new Intent().setClassName(context, className).putExtra("id", id);
		return PendingIntent.getBroadcast(context, id, intent, flags | PendingIntent.FLAG_IMMUTABLE);
	}

	/**
	 * Sets the repeating alarm id for the broadcast receiver className at time ("H:MM", next
	 * occurrence), every frequency: "half" (12 hours), "day", "2days", "week", "2weeks"; "never"
	 * or no frequency cancels it. With save, the time is stored under prefKey and the frequency
	 * beside it ("verTime" / "verFreq").
	 */
	public void scheduleAlarm(String time, Context context, String frequency, String className, int id, String prefKey, boolean save) {
		if (save) {
			PreferenceManager.getDefaultSharedPreferences(context).edit()
					.putString(prefKey, time)
					.putString(prefKey.replace("Time", "Freq"), frequency)
					.apply();
		}
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent pending = alarmIntent(context, className, id, PendingIntent.FLAG_UPDATE_CURRENT);
		alarms.cancel(pending);
		long interval;
		switch (frequency == null ? "" : frequency) {
			case "half": interval = AlarmManager.INTERVAL_HALF_DAY; break;
			case "day": interval = AlarmManager.INTERVAL_DAY; break;
			case "2days": interval = 2 * AlarmManager.INTERVAL_DAY; break;
			case "week": interval = 7 * AlarmManager.INTERVAL_DAY; break;
			case "2weeks": interval = 14 * AlarmManager.INTERVAL_DAY; break;
			default:
				pending.cancel();
				return;
		}
		String[] parts = time.split(":");
		Calendar next = Calendar.getInstance();
		next.set(Calendar.HOUR_OF_DAY, Integer.parseInt(parts[0].trim()));
		next.set(Calendar.MINUTE, Integer.parseInt(parts[1].trim()));
		next.set(Calendar.SECOND, 0);
		next.set(Calendar.MILLISECOND, 0);
		while (next.getTimeInMillis() <= System.currentTimeMillis()) {
			next.add(Calendar.MINUTE, (int) Math.min(interval, AlarmManager.INTERVAL_DAY) / 60000);
		}
		alarms.setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), interval, pending);
	}

	/**
	 * The daily reading reminder (alarm 3) at the stored "rememberTime", or at this time of day when
	 * none is stored.
	 */
	public void setRememberAlarm(Context context, boolean save) {
		String time = PreferenceManager.getDefaultSharedPreferences(context).getString("rememberTime", "");
		if (time.isEmpty() || time.equals("00:00") || time.equals("0:00")) {
			Calendar now = Calendar.getInstance();
			time = now.get(Calendar.HOUR_OF_DAY) + ":" + now.get(Calendar.MINUTE);
		}
		scheduleAlarm(time, context, "day", RECEIVER, NubtcKeluar.ALARM_REMEMBER, "rememberTime", save);
	}

	/**
	 * The daily verse alarm is missing (first run, reboot, update) while its frequency is not
	 * "never".
	 */
	public boolean needsSetup(Context context) {
		String frequency = PreferenceManager.getDefaultSharedPreferences(context).getString("verFreq", "day");
		return !"never".equals(frequency) && alarmIntent(context, RECEIVER, NubtcKeluar.ALARM_DAILY, PendingIntent.FLAG_NO_CREATE) == null;
	}

	/**
	 * Sets the daily verse alarm from the stored time and frequency, and the reminder when it is on.
	 */
	public void runSetup(Context context) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
		String time = settings.getString("verTime", getDefaultVerseTime());
		if (time.equals("0:00")) time = getDefaultVerseTime();
		scheduleAlarm(time, context, settings.getString("verFreq", "day"), RECEIVER, NubtcKeluar.ALARM_DAILY, "verTime", true);
		if (settings.getBoolean("pref_remember", false)) setRememberAlarm(context, false);
	}

	// ---- notification toolbar ----

	/**
	 * The toolbar is a notification: it cannot be seen while the app's notifications are off.
	 */
	public boolean isToolbarHidden(Context context) {
		return !NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	public boolean canShowToolbar(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("pref_toolbar", false) && !isToolbarHidden(context);
	}

	public void startToolbar(Context context) {
		Intent service = new Intent(context, ToolbarService.class);
		if (canShowToolbar(context)) {
			context.startService(service);
		} else {
			context.stopService(service);
		}
	}

	// ---- permissions ----

	public PermissionRequest buildPermissionRequest(Context context, Fragment fragment, int requestCode, String permission) {
		return new PermissionRequest.Builder(fragment, requestCode, permission)
				.setRationale(context.getString(R.string.kkebenaKiran))
				.setPositiveButtonText(context.getString(R.string.uhfaerJauhla))
				.setNegativeButtonText(context.getString(R.string.zdinyatSelebar))
				.setTheme(R.style.vmembaptAbraha)
				.build();
	}

	/**
	 * True when the app may draw over other apps; otherwise opens the system screen that grants it
	 * (the result returns to the fragment) and answers false.
	 */
	public boolean requestOverlayPermission(Context context, Fragment fragment) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context)) return true;
		Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + context.getPackageName()));
		try {
			fragment.startActivityForResult(intent, OVERLAY_REQUEST);
		} catch (ActivityNotFoundException e) {
			Analytics.INSTANCE.logError(context, "Permission", "Overlay", "Error: " + e);
		}
		return false;
	}

	// ---- device and app facts ----

	public boolean isOnline(Context context) {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity == null ? null : connectivity.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	public boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public boolean isWhatsAppInstalled(Context context) {
		return isPackageInstalled(context, "com.whatsapp");
	}

	public boolean isInstagramAvailable(Context context) {
		return isPackageInstalled(context, "com.instagram.android");
	}

	/**
	 * A Facebook app is installed (its ads and sharing need one).
	 */
	public boolean isFacebookAvailable(Context context) {
		for (String app : FACEBOOK_APPS) {
			if (isPackageInstalled(context, app)) return true;
		}
		return false;
	}

	/**
	 * 1 when the social app (1 Facebook, 2 Twitter, 3 Instagram, 4 WhatsApp, 5 YouTube) is
	 * installed, else 0.
	 */
	public int getSocialLink(int which, Context context) {
		return which >= 1 && which <= SOCIAL_APPS.length && isPackageInstalled(context, SOCIAL_APPS[which - 1]) ? 1 : 0;
	}

	public String getAppName() {
		Context context = TersemKeduadu.getAppContext();
		return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
	}

	/**
	 * The Android version of the device.
	 */
	public String getVersion() {
		return Build.VERSION.RELEASE;
	}

	private PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	public int getVersionCode(Context context) {
		return packageInfo(context).versionCode;
	}

	public String getVersionName(Context context) {
		return packageInfo(context).versionName;
	}

	/**
	 * The SIM's country, or the locale's.
	 */
	public String getCountry(Context context) {
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String country = telephony == null ? null : telephony.getSimCountryIso();
		return (country == null || country.isEmpty() ? Locale.getDefault().getCountry() : country).toUpperCase(Locale.US);
	}

	/**
	 * The package that installed the app ("" when unknown, e.g. sideloaded).
	 */
	public String getSource(Context context) {
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		return installer == null ? "" : installer;
	}

	public String getUid(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	public boolean isDebug(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

	public boolean isEmulator(Context context) {
		return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator") || Build.FINGERPRINT.contains("robolectric")
				|| Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
				|| Build.PRODUCT.contains("sdk") || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu");
	}

	// ---- web pages and ads ----

	/**
	 * Pages may open windows when there is a browser to show them in.
	 */
	public boolean isPopupAllowed(Context context) {
		return new Intent(Intent.ACTION_VIEW, Uri.parse("https://")).resolveActivity(context.getPackageManager()) != null;
	}

	/**
	 * The chrome client (progress, script dialogs, new windows) is used when pages may open windows.
	 */
	public boolean useWebChromeClient(Context context) {
		return isPopupAllowed(context);
	}

	/**
	 * Ads only online, and never once ads are removed (bought) or turned off.
	 */
	public boolean canShowAds(Context context) {
		SharedPreferences prefs = getPreferences(context);
		return isOnline(context) && !prefs.getBoolean("isPurchased", false) && prefs.getInt("removeAds", 0) == 0
				&& !prefs.getBoolean("noBanner", false);
	}

	/**
	 * The first ad provider that can run: 0 none, 1 Facebook native, 2 AdMob native, 4 AdMob banner,
	 * 3 the web banner.
	 */
	public int getBannerType(Context context) {
		if (!canShowAds(context)) return 0;
		if (TersemKeduadu.facebookEnabled && isFacebookAvailable(context)) return 1;
		if (TersemKeduadu.admobEnabled) return getNativeAdType(context) == 1 ? 2 : 4;
		return 3;
	}

	/**
	 * 1 for native AdMob ads, 0 for the banner: native ads cost memory, so low-RAM devices get the
	 * banner.
	 */
	public int getNativeAdType(Context context) {
		android.app.ActivityManager manager = (android.app.ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		return manager != null && manager.isLowRamDevice() ? 0 : 1;
	}

	public void initPrimaryAdSdk(Context context) {
		MobileAds.initialize(context);
	}

	public void initSecondaryAdSdk(Context context) {
		AudienceNetworkAds.initialize(context);
	}

	/**
	 * Fills the ad view's headline, body, button and icon (and media when withMedia) and binds the
	 * ad to it.
	 */
	public void populateNativeAdView(NativeAd ad, NativeAdView view, boolean withMedia) {
		TextView headline = view.findViewById(R.id.ad_headline);
		TextView body = view.findViewById(R.id.ad_body);
		TextView action = view.findViewById(R.id.ad_call_to_action);
		ImageView icon = view.findViewById(R.id.ad_icon);
		MediaView media = view.findViewById(R.id.ad_media);
		headline.setText(ad.getHeadline());
		view.setHeadlineView(headline);
		body.setText(ad.getBody());
		body.setVisibility(ad.getBody() == null ? View.INVISIBLE : View.VISIBLE);
		view.setBodyView(body);
		action.setText(ad.getCallToAction());
		action.setVisibility(ad.getCallToAction() == null ? View.INVISIBLE : View.VISIBLE);
		view.setCallToActionView(action);
		if (ad.getIcon() != null) icon.setImageDrawable(ad.getIcon().getDrawable());
		icon.setVisibility(ad.getIcon() == null ? View.GONE : View.VISIBLE);
		view.setIconView(icon);
		if (media != null) {
			media.setVisibility(withMedia ? View.VISIBLE : View.GONE);
			if (withMedia) {
				media.setMediaContent(ad.getMediaContent());
				view.setMediaView(media);
			}
		}
		view.setNativeAd(ad);
	}

	/**
	 * An adaptive banner as wide as the screen.
	 */
	public AdSize getAdSize(Context context, Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, (int) (metrics.widthPixels / metrics.density));
	}

	/**
	 * A full-screen ad on the first chapter opened from another screen (those reset the counter),
	 * except for the first chapter of the session.
	 */
	public void showInterstitial(Context context, final Activity activity) {
		if (TersemKeduadu.counter++ != 0 || TersemKeduadu.chapterOpenCount <= 1) return;
		if (!TersemKeduadu.admobEnabled || !canShowAds(context)) return;
		InterstitialAd.load(context, context.getString(R.string.interstitial_ad_unit), new AdRequest.Builder().build(),
				new InterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(InterstitialAd ad) {
						if (!activity.isFinishing()) ad.show(activity);
					}

					@Override
					public void onAdFailedToLoad(LoadAdError error) {
						Analytics.INSTANCE.logEvent(activity, "Admob", "Interstitial", "Error: " + error);
					}
				});
	}
}
