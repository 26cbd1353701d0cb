/*
 * Builds and runs a preference screen. It loads its entries from a resource and hides some of them
 * according to stored modes, the SDK level and whether any autostart activity resolves. A
 * text-to-speech engine is created in onCreatePreferences, and again in onResume after onPause
 * shuts it down; its onInit callback fills the audio language and voice lists. While the fragment
 * is resumed, it listens to the default shared preferences and reacts to the keys it knows:
 * permission switches ask for grants, and the daily-verses list, the time pickers and the remember
 * switch pass an "H:M" time and a frequency word to helper.scheduleAlarm. Night mode, toolbar mode
 * and similar integers are written to the store from helper.getPreferences, which is separate from
 * the default one.
 */
package intro;

import app.selvera.AppHelper;
import app.selvera.Analytics;
import app.dialog.FontSizeDialog;
import pub.devrel.easypermissions.EasyPermissions;

import jalrevio.offline.TersemKeduadu;
import jalrevio.offline.MainActivity;
import jalrevio.offline.R;
import jalrevio.offline.service.ToolbarService;
import jalrevio.offline.dinammelem.DirayaPatung;
import jalrevio.offline.dinammelem.MakedoSorgawi;
import jalrevio.offline.dinammelem.MenghBeginil;
import jalrevio.offline.dinammelem.NazarnyItulah;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.view.MenuCompat;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.SwitchPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The fragment is its own listener for preference changes, the system time picker, text-to-speech
 * initialisation and EasyPermissions results, so each of those callbacks below is reached because
 * `this` is passed to the matching API.
 */
public class SettingsFragment extends PreferenceFragmentCompat
        implements SharedPreferences.OnSharedPreferenceChangeListener,
        TimePickerDialog.OnTimeSetListener, TextToSpeech.OnInitListener, EasyPermissions.PermissionCallbacks {

    private final AppHelper helper = AppHelper.INSTANCE;
    private final Analytics analytics = Analytics.INSTANCE;
    /**
     * The default shared preferences, which hold the values of the preference keys. It stays null
     * until onCreatePreferences runs, which is why onPause and onResume check it before
     * registering the listener.
     */
    private SharedPreferences prefs;

    private Context context;
    private Activity activity;
    /**
     * Scratch holder for the stored "verTime" string in "H:M" form, such as "7:30", between
     * reading it and splitting it.
     */
    private String verTime;
    /**
     * Mirrors the stored "modType" integer. It is passed straight to
     * AppCompatDelegate.setDefaultNightMode, where 1 and 2 are MODE_NIGHT_NO and MODE_NIGHT_YES,
     * and 2 is the only value that checks the night-mode switch.
     */
    private int modType;
    private TextToSpeech tts;
    /**
     * Set to true once any of helper.autostartIntents resolves to an activity. Nothing in this
     * class sets it back to false.
     */
    private boolean autostartAvailable = false;

    private ListPreference dailyVersesPref;
    private ListPreference audioLangPref;
    private ListPreference audioVoicesPref;

    private SwitchPreference locationPermPref;
    private SwitchPreference statePermPref;
    private SwitchPreference overlayPermPref;
    private SwitchPreference rememberPref;

    private Preference dateFilterPref;

    /**
     * Only one of the two dialogs is created, depending on the SDK level. Both are kept in fields
     * so that onDestroy can dismiss whichever one exists.
     */
    private Dialog customTimeDialog;
    private TimePickerDialog timePickerDialog;

    private boolean textSizeChanged;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never called for
        // this fragment.
        setHasOptionsMenu(true);

        // This must run before the findPreference calls below; until the resource is loaded, they
        // return null.
        addPreferencesFromResource(R.xml.pref);

        // Falls back to the application context when onAttach has not run yet, or after onDetach
        // has cleared it.
        if (context == null) {
            context = TersemKeduadu.getAppContext();
        }

        if (getActivity() != null) {
            if (getActivity().getWindow() != null) {
                helper.applyWindowStyle(context, getActivity().getWindow());
            }
        }

        // sharedPref is the helper's store for modes such as "fontSize", "state", "find" and
        // "toolbar", while prefs is the default store behind the preference widgets.
        SharedPreferences sharedPref = helper.getPreferences(context);
        modType = sharedPref.getInt("modType", 1);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // Each fallback is a string resource parsed as an int, so these resources must hold plain
        // decimal numbers or parseInt throws NumberFormatException.
        int currentFontSize = sharedPref.getInt("fontSize", Integer.parseInt(context.getString(R.string.default_font_size)));
        int stateMode = sharedPref.getInt("state", Integer.parseInt(context.getString(R.string.default_state)));
        int findMode = sharedPref.getInt("find", Integer.parseInt(context.getString(R.string.default_find)));

        // findPreference returns null for any key that is not in R.xml.pref, which is why most
        // uses below are wrapped in null checks.
        locationPermPref = findPreference("pref_perm_location");
        statePermPref = findPreference("pref_perm_state");
        overlayPermPref = findPreference("pref_perm_overlay");
        dateFilterPref = findPreference("btnDateFilter");
        SwitchPreference autostartPermPref = findPreference("pref_perm_autostart");
        dailyVersesPref = findPreference("pref_daily_verses");
        audioLangPref = findPreference("pref_audio_lang");
        audioVoicesPref = findPreference("pref_audio_voices");
        rememberPref = findPreference("pref_remember");

        // Builds the scale from the stored size. For example, 5 gives 1.5. A single digit gives
        // 1.0 to 1.9, and 10 gives 2.0.
        float defaultTextSize = 1 + currentFontSize / 10f;
        // The scale is applied to the configuration of this fragment's resources before any of the
        // visibility logic runs.
        helper.applyFontScale(context, getResources().getConfiguration(), defaultTextSize);

        if (statePermPref != null) {
            // The phone-state switch starts out hidden here in every case. Only the "pref_caller"
            // branch of onSharedPreferenceChanged can show it again.
            statePermPref.setVisible(false);
        }

        SwitchPreference toolbarPref = findPreference("pref_toolbar");
        SwitchPreference callerPref = findPreference("pref_caller");
        SwitchPreference nightModePref = findPreference("pref_night_mode");

        //disable or remove referenced preferences from certain controls.
        if (toolbarPref != null) {
            int toolbarMode = sharedPref.getInt("toolbar", Integer.parseInt(context.getString(R.string.default_toolbar)));
            // The toolbar switch is hidden if the stored toolbar mode is 0 or if the helper
            // reports the toolbar as hidden; either condition on its own is enough.
            if (toolbarMode == 0 || helper.isToolbarHidden(context)) {
                toolbarPref.setVisible(false);
            }
        }

        // A stored state mode of 0 hides both the caller switch and the overlay permission switch.
        if (stateMode == 0) {
            if (callerPref != null) {
                callerPref.setVisible(false);
            }

            if (overlayPermPref != null) {
                overlayPermPref.setVisible(false);
            }
        }

        // The switch is set from modType, and only modType 2 leaves it checked. With the default
        // of 1, it starts unchecked.
        if (modType == 2) {
            if (nightModePref != null) {
                nightModePref.setChecked(true);
            }
        } else {
            if (nightModePref != null) {
                nightModePref.setChecked(false);
            }
        }

        // Runtime permissions only exist from API 23 (M), so on older devices the permission
        // switches and their whole category are hidden.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (locationPermPref != null) {
                locationPermPref.setVisible(false);
            }

            if (statePermPref != null) {
                statePermPref.setVisible(false);
            }

            if (overlayPermPref != null) {
                overlayPermPref.setVisible(false);
            }

            if (autostartPermPref != null) {
                autostartPermPref.setVisible(false);
            }

            PreferenceCategory prefCategory = findPreference("pref_permissions");
            if (prefCategory != null) {
                prefCategory.setVisible(false);
            }
        } else {
            if (findMode == 0) {
                // This branch has no null check, so on API 23 and above the resource must contain
                // "pref_perm_location" whenever findMode is 0.
                locationPermPref.setVisible(false);
            }
        }

        // The loop stops at the first intent that resolves. MATCH_DEFAULT_ONLY counts only
        // activities that accept CATEGORY_DEFAULT, which is what a plain startActivity needs.
        for (Intent intent : helper.autostartIntents) {
            ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (resolveInfo != null) {
                autostartAvailable = true;
                break;
            }
        }

        if (autostartPermPref != null) {
            autostartPermPref.setVisible(autostartAvailable);
        }

        // onInit is called later and asynchronously, so the language and voice lists keep their
        // resource defaults until the engine reports back.
        tts = new TextToSpeech(TersemKeduadu.getAppContext(), this, "com.google.android.tts");

        // activity is set in onAttach, which runs before onCreate and therefore before this
        // method.
        analytics.logScreen(activity, "Settings");

        if (dateFilterPref != null) {
            if (dailyVersesPref != null) {
                if (dailyVersesPref.getValue() != null) {
                    // Visibility follows the stored "verFreq" value, whose default is "day". Only
                    // the exact value "never" hides the time entry.
                    String verFreq = prefs.getString("verFreq", "day");

                    if (verFreq.equals("never")) {
                        dateFilterPref.setVisible(false);
                    }

                    // The time picker is wired up only when the daily-verses list already has a
                    // value. Returning false lets the preference run its default click handling
                    // after the picker opens.
                    dateFilterPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                        @Override
                        public boolean onPreferenceClick(Preference preference) {
                            showTimePicker();
                            return false;
                        }
                    });
                }
            }
        }

        Preference subs = findPreference("pref_subscribe");
        if (subs != null) {
            subs.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    analytics.logEvent(context, "Preferences", "Button", "Subscribe");

                    // Returning true below tells the preference that the click was fully handled.
                    Intent i = new Intent(activity, DirayaPatung.class);
                    startActivity(i);

                    return true;
                }
            });
        }

        Preference tsPref = findPreference("pref_text_size");
        if (tsPref != null) {
            tsPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // The flag lets onStop and onDestroy dismiss the dialog again when the screen goes away.
                    FontSizeDialog.INSTANCE.show(context, 1,1, 1, 1,"", 7);
                    textSizeChanged = true;
                    return true;
                }
            });
        }

        // hide the permissions category when none of its entries is shown
        if (statePermPref != null && !statePermPref.isVisible() && autostartPermPref != null && !autostartPermPref.isVisible()) {
            // The category is hidden only if all four permission switches exist and are hidden. If
            // any one of them is missing from the resource, the category stays visible.
            if (locationPermPref != null && !locationPermPref.isVisible()) {
                if (overlayPermPref != null && !overlayPermPref.isVisible()) {
                    PreferenceCategory prefCategory = findPreference("pref_permissions");
                    if (prefCategory != null) {
                        prefCategory.setVisible(false);
                    }
                }
            }
        }
    }

    /**
     * Both bounds are inclusive. For example, (21, 22) is true on API 21 and on API 22.
     */
    private static boolean isSdkInRange(int min, int max) {
        return Build.VERSION.SDK_INT >= min && Build.VERSION.SDK_INT <= max;
    }

    @Override
    public void onCreate(Bundle savedState) {
        // In PreferenceFragmentCompat, super.onCreate calls onCreatePreferences, so that method
        // has already run by the time the check below is reached.
        super.onCreate(savedState);
        if (context == null) {
            context = getContext();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Most handlers use both fields. They stay valid until onDetach clears context; activity
        // is not cleared there.
        this.context = context;
        activity = getActivity();
    }

    /**
     * The tts field is not cleared afterwards, so later calls stop and shut down the same instance
     * again, unless onPause has cleared it.
     */
    private void shutdownSpeech(TextToSpeech speech) {
        if (speech != null) {
            speech.stop();
            speech.shutdown();
        }
    }

    @Override
    public void onDestroyView() {
        // The engine is stopped when the view goes away, but the field still refers to it.
        shutdownSpeech(tts);
        super.onDestroyView();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent = null;

        // Each app case logs a "Conf menu" event first and then opens its target. Returning true
        // consumes the click so that the host does not handle it again.
        switch (item.getItemId()) {
            case R.id.menu_feedback:
                analytics.logEvent(this.context, "Conf menu", "Click", "Feedback");

                Intent email = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL expects an array of addresses. The subject becomes the subject
                // resource followed by ": " and the package name, and the "message/rfc822" type
                // narrows the chooser to apps that send mail.
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.feedback_email)});
                email.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.feedback_subject) + ": " + context.getPackageName());
                email.setType("message/rfc822");
                String emailTitle = getResources().getString(R.string.feedback_chooser_title);
                startActivity(Intent.createChooser(email, emailTitle));
                return true;
            case R.id.menu_high:
                analytics.logEvent(this.context, "Conf menu", "Click", "High");

                intent = new Intent(activity, MakedoSorgawi.class);
                activity.startActivity(intent);
                return true;
            case R.id.menu_store:
                analytics.logEvent(this.context, "Conf menu", "Click", "Store");

                // onCreateOptionsMenu hides this item when helper.isFeatureEnabled reports "str"
                // as off, so this case is only reached when that feature is on.
                helper.openFeature(this.context, "str");
                return true;
            case R.id.menu_video:
                analytics.logEvent(this.context, "Conf menu", "Click", "Video");

                helper.openFeature(this.context, "vid");
                return true;
            case R.id.menu_home:
                analytics.logEvent(this.context, "Conf menu", "Click", "Home");

                intent = new Intent(activity, MainActivity.class);
                activity.startActivity(intent);
                return true;
            case R.id.menu_notes:
                analytics.logEvent(this.context, "Conf menu", "Click", "Notes");

                intent = new Intent(activity, NazarnyItulah.class);
                activity.startActivity(intent);
                return true;
            case R.id.menu_fav:
                analytics.logEvent(this.context, "Conf menu", "Click", "Favorites");

                intent = new Intent(activity, MenghBeginil.class);
                activity.startActivity(intent);
                return true;
            case R.id.menu_ads:
                analytics.logEvent(this.context, "Conf menu", "Click", "Remove ads");

                String bannerAdId = this.context.getResources().getString(R.string.banner_ad_id);
                String interstitialAdId = this.context.getResources().getString(R.string.interstitial_ad_id);
                // If either ad unit id resource is empty, the click is consumed and DirayaPatung
                // is not opened.
                if (bannerAdId.equals("") || interstitialAdId.equals("")) {
                    return true;
                }

                intent = new Intent(activity, DirayaPatung.class);
                activity.startActivity(intent);
                return true;
            case android.R.id.home:
                // The back navigation happens first, and the item is then still handed on to the
                // superclass.
                activity.onBackPressed();
                return super.onOptionsItemSelected(item);
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onInit(int status) {
        // The status argument is not checked. Languages are filled before voices because
        // populateLanguages may store a default "pref_audio_lang", and populateVoices filters by
        // that value.
        populateLanguages();
        populateVoices();
    }

    private void populateVoices() {
        // Voice objects and getVoices require API 21 (LOLLIPOP). On older devices, or when the
        // engine is null, the voice list is hidden instead.
        if (tts != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            List<ListEntry> entries = new ArrayList<SettingsFragment.ListEntry>();

            String audioLang;

            try {
                Set<Voice> voices = tts.getVoices();
                if (voices != null) {
                    for (Voice v : voices) {
                        // The language is read again for each voice and cut at the first "_". For
                        // example, "en_US" becomes "en", so every voice whose locale string starts
                        // with "en" matches.
                        audioLang = PreferenceManager.getDefaultSharedPreferences(context).getString("pref_audio_lang", getString(R.string.default_audio_lang));

                        if (audioLang.contains("_")) {
                            String[] split = audioLang.split("_");
                            audioLang = split[0];
                        }
                        if (v.getLocale().toString().startsWith(audioLang)) {
                            // The stored value joins the name, locale, quality, latency, network
                            // flag and feature set with ";", while the label shown to the user is
                            // only the voice name.
                            StringBuilder sb = new StringBuilder();
                            sb.append(v.getName()).append(";");
                            sb.append(v.getLocale().toString()).append(";");
                            sb.append(v.getQuality()).append(";");
                            sb.append(v.getLatency()).append(";");
                            sb.append(v.isNetworkConnectionRequired()).append(";");
                            sb.append(v.getFeatures());

                            entries.add(new ListEntry(sb.toString(), v.getName()));
                        }
                    }
                } else {
                    // If the engine returns a null voice set, the screen for installing
                    // text-to-speech data is opened instead of building a list.
                    Intent installTTSIntent = new Intent();
                    installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installTTSIntent);
                }
            } catch (Exception e) {
                //do nothing.
            }

            // Entries are ordered by label, ignoring case.
            Collections.sort(entries, ListEntry.BY_LABEL);

            CharSequence[] entryTitles = new CharSequence[entries.size()];
            CharSequence[] entryValues = new CharSequence[entries.size()];

            int count = entries.size();

            for (int i = 0; i < count; i++) {
                String itemName = entries.get(i).getLabel();

                // For example, a label "de-de#female_1" yields the country part "female 1" and the
                // language part "de" with "DE". The result is "de_DE (" followed by
                // helper.formatName("female 1") and ")".
                if (itemName.contains("#")) {
                    String[] arr = itemName.split("#");
                    String countryName = arr[1].replace("_", " ").replace("-", " ");

                    arr = arr[0].split("-");
                    String langName = arr[0];
                    String countryId = arr[1].toUpperCase();

                    itemName = langName + "_" + countryId + " (" + helper.formatName(countryName) + ")";
                }

                // For example, "en-us-x-abc" splits into "en-us" and "abc", which gives "en_US ("
                // followed by helper.formatName("abc") and ")". The steps run in order, so a label
                // rewritten above is checked again here.
                if (itemName.contains("-x-")) {
                    String[] arr = itemName.split("-x-");
                    String langId = arr[0];
                    String specialName = arr[1].replace("-", " ");

                    arr = langId.split("-");
                    String langName = arr[0];
                    String countryId = arr[1].toUpperCase();

                    itemName = langName + "_" + countryId + " (" + helper.formatName(specialName) + ")";
                }

                // Hyphens that are left are handled by the number of parts. "fr-standard" gives
                // "fr (" + formatName("standard") + ")", and "fr-ca-standard" gives "fr_ca (...)"
                // without upper-casing the country. Other part counts leave the label unchanged.
                if (itemName.contains("-")) {
                    String[] arr = itemName.split("-");
                    if (arr.length == 2) {
                        itemName = arr[0] + " (" + helper.formatName(arr[1]) + ")";
                    } else if (arr.length == 3) {
                        itemName = arr[0] + "_" + arr[1] + " (" + helper.formatName(arr[2]) + ")";
                    }
                }

                entryTitles[i] = itemName;
                // The titles are reformatted, but the values stay as the full ";"-joined voice
                // strings.
                entryValues[i] = entries.get(i).value;
            }

            // When no voice matches, the old entries and the enabled state of the list are left as
            // they were.
            if (count > 0) {
                audioVoicesPref.setEntries(entryTitles);
                audioVoicesPref.setEntryValues(entryValues);
                audioVoicesPref.setEnabled(true);
            }
        } else {
            audioVoicesPref.setVisible(false);
        }
    }

    /**
     * True only on API 21 and API 22.
     */
    private static boolean isLollipopSdk() {
        return isSdkInRange(Build.VERSION_CODES.LOLLIPOP, Build.VERSION_CODES.LOLLIPOP_MR1);
    }

    private void showTimePicker() {
        // A stored "0:00" is treated the same as having no value. The string must be "H:M" with
        // numeric parts, or the split and parseInt below fail.
        verTime = PreferenceManager.getDefaultSharedPreferences(context).getString("verTime", helper.getDefaultVerseTime());

        if (verTime.equals("0:00")) {
            verTime = helper.getDefaultVerseTime();
        }

        String[] verArr = verTime.split(":");
        int minute = Integer.parseInt(verArr[1]);
        int hour = Integer.parseInt(verArr[0]);

        // On API 21 to 23, a spinner dialog is built by hand. On other levels, the platform
        // TimePickerDialog is used.
        if (isLollipopSdk() || Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {

            String ampm = "AM";
            // Converts to 12-hour form for the spinners. For example, "14:05" selects "02", "05"
            // and "PM".
            // Noon keeps "12" and is "PM".
            if (hour > 12) {
                hour -= 12;
                ampm = "PM";
            }
            if (hour == 12) {
                ampm = "PM";
            }

            // Values are padded to two digits so that they match the adapter strings and
            // getPosition finds them. For example, "0:30" selects "00", "30" and "AM".
            String hourDisplay = hour < 10 ? "0" + String.valueOf(hour) : String.valueOf(hour);
            String minuteDisplay = minute < 10 ? "0" + String.valueOf(minute) : String.valueOf(minute);

            List<String> hours = new ArrayList<String>();
            // The hour list has 13 items, "00" through "12". Both "00" and "12" can be selected,
            // and the OK handler maps either one through % 12.
            for (int i = 0; i <= 12; i++) {
                String item = Integer.toString(i);
                if (i < 10) {
                    item = "0" + item;
                }

                hours.add(item);
            }

            final ArrayAdapter<String> hourAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, hours);

            List<String> minutes = new ArrayList<String>();
            for (int i = 0; i <= 59; i++) {
                String item = Integer.toString(i);
                if (i < 10) {
                    item = "0" + item;
                }

                minutes.add(item);
            }

            final ArrayAdapter<String> minuteAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, minutes);

            List<String> amPm = new ArrayList<String>();
            amPm.add("AM");
            amPm.add("PM");

            final ArrayAdapter<String> amPmAdapter = new ArrayAdapter<String>(context, R.layout.spinner_item, amPm);

            // A new dialog is built on every click, and the field keeps only the most recent one.
            customTimeDialog = new Dialog(context, R.style.TimeDialogTheme);
            customTimeDialog.setCancelable(true);
            LayoutInflater inflater = LayoutInflater.from(context);
            final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.dialog_time_picker, null);

            final Spinner hourSpinner = view.findViewById(R.id.spinner_hour);
            hourSpinner.setAdapter(hourAdapter);

            final Spinner minuteSpinner = view.findViewById(R.id.spinner_minute);
            minuteSpinner.setAdapter(minuteAdapter);

            final Spinner amPmSpinner = view.findViewById(R.id.spinner_ampm);
            amPmSpinner.setAdapter(amPmAdapter);

            // getPosition returns -1 for a string that is not in the list, so the stored minute
            // must be in the range 0 to 59 for the spinner to show it.
            int hourPos = hourAdapter.getPosition(hourDisplay);
            hourSpinner.setSelection(hourPos);

            int minutePos = minuteAdapter.getPosition(minuteDisplay);
            minuteSpinner.setSelection(minutePos);

            int ampmPos = amPmAdapter.getPosition(ampm);
            amPmSpinner.setSelection(ampmPos);

            Button b = view.findViewById(R.id.btn_cancel);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customTimeDialog.dismiss();
                }
            });

            b = view.findViewById(R.id.btn_ok);
            b.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Converts back to 24-hour form. For example, "02" with PM gives 14. The
                    // minute keeps its padding, so the result is "14:05".
                    // 12 counts as 0 first, so 12 AM gives 0 and 12 PM gives 12.
                    int currentHour = Integer.parseInt(hourSpinner.getSelectedItem().toString());
                    currentHour %= 12;
                    String amPm = amPmSpinner.getSelectedItem().toString();

                    if (amPm.equals("PM")) {
                        currentHour += 12;
                    }

                    // Only the list values "0" (day) and "1" (week) schedule anything from this
                    // dialog; any other value closes it without a call.
                    if (dailyVersesPref != null) {
                        if (dailyVersesPref.getValue() != null) {
                            if (dailyVersesPref.getValue().equals("0")) {
                                // The hour is not padded but the minute is. For example, 2 PM and
                                // "05" give "14:05", and 12 AM and "30" give "0:30".
                                helper.scheduleAlarm(currentHour + ":" + minuteSpinner.getSelectedItem().toString(), context, "day", "neyingatin.NubtcKeluar", 1, "verTime", true);
                            } else if (dailyVersesPref.getValue().equals("1")) {
                                helper.scheduleAlarm(currentHour + ":" + minuteSpinner.getSelectedItem().toString(), context, "week", "neyingatin.NubtcKeluar", 1, "verTime", true);
                            }
                        }
                    }

                    if (customTimeDialog != null) {
                        customTimeDialog.dismiss();
                    }
                }
            });

            customTimeDialog.setContentView(view);
            if (customTimeDialog.getWindow() != null) {
                customTimeDialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }

            // The dialog is shown only while the host activity exists and is not finishing.
            if (activity != null && !activity.isFinishing()) {
                customTimeDialog.show();
            }
        } else {
            // Theme id 0 selects the default theme, and the final true requests the 24-hour view.
            // The chosen time comes back through onTimeSet because this fragment is passed as the
            // listener.
            timePickerDialog = new TimePickerDialog(getActivity(), 0, this, hour, minute, true);

            if (activity != null && !activity.isFinishing()) {
                timePickerDialog.show();
            }
        }
    }

    /**
     * Every locale the runtime knows is tested against the engine. TextToSpeech.SUCCESS is 0, the
     * same value as LANG_AVAILABLE, so only locales reported at that exact level are kept, not
     * those reported as 1 or 2.
     */
    private void populateLanguages() {
        List<ListEntry> entries = new ArrayList<SettingsFragment.ListEntry>();

        for (Locale l : Locale.getAvailableLocales()) {
            try {
                if (tts != null) {
                    if (tts.isLanguageAvailable(l) == TextToSpeech.SUCCESS) {
                        // The first character of the display name is upper-cased, while the value
                        // is the locale's toString form, such as "en_US".
                        String output = l.getDisplayName().substring(0, 1).toUpperCase() + l.getDisplayName().substring(1);
                        entries.add(new ListEntry(String.valueOf(l), output));
                    }
                }
            } catch (java.util.MissingResourceException e) {
                // skip locales that cannot be resolved
            }
        }

        Collections.sort(entries, ListEntry.BY_LABEL);
        CharSequence[] entryTitles = new CharSequence[entries.size()];
        CharSequence[] entryValues = new CharSequence[entries.size()];

        int count = entries.size();

        for (int i = 0; i < count; i++) {
            entryTitles[i] = entries.get(i).getLabel();
            entryValues[i] = entries.get(i).value;
        }

        // When the engine supports none of the locales, the list keeps its previous entries.
        if (count > 0) {
            audioLangPref.setEntries(entryTitles);
            audioLangPref.setEntryValues(entryValues);
            audioLangPref.setEnabled(true);
        }


        // The default is written only when the key is absent, and setValue also stores it under
        // "pref_audio_lang", so later runs find a value and skip this step.
        String defaultAudioLang = prefs.getString("pref_audio_lang", null);
        if (defaultAudioLang == null) {
            audioLangPref.setValue(getString(R.string.default_audio_lang));
        }
    }

    /**
     * Pairs a stored value with the label that is shown in a list. Both lists above are sorted
     * with BY_LABEL.
     */
    static class ListEntry implements Comparable<ListEntry> {
        /**
         * Compares labels without regard to case. For example, "english" and "English" compare
         * equal.
         */
        public static Comparator<ListEntry> BY_LABEL = new Comparator<ListEntry>() {
            @Override
            public int compare(ListEntry a, ListEntry b) {
                String nameA = a.getLabel().toUpperCase();
                String nameB = b.getLabel().toUpperCase();

                return nameA.compareToIgnoreCase(nameB);
            }
        };

        private final String value;
        private final String label;

        ListEntry(String v, String l) {
            value = v;
            label = l;
        }

        public String getLabel() {
            return label;
        }

        @Override
        public int compareTo(ListEntry entry) {
            return 0;
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The font size dialog is dismissed only if it was opened from this screen.
        if (textSizeChanged) {
            FontSizeDialog.INSTANCE.dismiss();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Listener registration is paired with onResume. Changes made between onPause and onResume
        // do not reach onSharedPreferenceChanged.
        shutdownSpeech(tts);
        // Clearing the field is what tells onResume to build a new engine.
        tts = null;

        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // The engine shut down in onPause is started again; onInit refills the lists.
        if (tts == null) {
            tts = new TextToSpeech(TersemKeduadu.getAppContext(), this, "com.google.android.tts");
        }
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onDestroy() {
        // Both dialogs are dismissed and then cancelled, whichever of them showTimePicker created.
        shutdownSpeech(tts);

        if (textSizeChanged) {
            FontSizeDialog.INSTANCE.dismiss();
        }

        if (customTimeDialog != null) {
            customTimeDialog.dismiss();
            customTimeDialog.cancel();
        }

        if (timePickerDialog != null) {
            timePickerDialog.dismiss();
            timePickerDialog.cancel();
        }

        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        if (tts != null) {
            // After onPause has run, the field is null and this block is skipped, so it acts only
            // on an engine that onPause did not clear.
            tts.stop();
            tts.shutdown();
        }

        // From here on, context stays null until onAttach sets it again.
        context = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        // Dividers are enabled before inflating. The three findItem calls below expect these ids
        // in R.menu.settings_menu; findItem returns null for an id that is not there.
        inflater.inflate(R.menu.settings_menu, menu);

        MenuItem setting = menu.findItem(R.id.menu_settings);
        MenuItem store = menu.findItem(R.id.menu_store);
        MenuItem video = menu.findItem(R.id.menu_video);

        if (!helper.isFeatureEnabled(context, "str")) {
            store.setVisible(false);
        }

        if (!helper.isFeatureEnabled(context, "vid")) {
            video.setVisible(false);
        }

        // The settings item is always hidden, because this screen is the settings screen.
        setting.setVisible(false);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // sharedPref is the helper's store, opened with the application context. The
        // sharedPreferences argument is the default store that fired this change.
        SharedPreferences sharedPref = helper.getPreferences(TersemKeduadu.getAppContext());
        boolean locPrefValue = true;
        boolean statePrefValue = true;

        // Each key is tested by its own if, and a change can match at most one of them.
        if (sharedPreferences != null) {

            if (key.equals("pref_perm_location")) {
                // A missing value counts as true. Turning the switch on requests coarse location
                // only if it is not already granted, and turning it off only shows a toast.
                locPrefValue = sharedPreferences.getBoolean("pref_perm_location", true);

                if (locPrefValue) {
                    if (!EasyPermissions.hasPermissions(context, "android.permission.ACCESS_COARSE_LOCATION")) {
                        // Request code 25 is the one that onPermissionsGranted and
                        // onPermissionsDenied use to recognise this request.
                        EasyPermissions.requestPermissions(helper.buildPermissionRequest(context, this, 25, "android.permission.ACCESS_COARSE_LOCATION"));
                    }
                } else {
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled)), Toast.LENGTH_LONG).show();
                }
            }

            if (key.equals("pref_perm_state")) {
                statePrefValue = sharedPreferences.getBoolean("pref_perm_state", true);

                if (statePrefValue) {
                    if (!EasyPermissions.hasPermissions(context, "android.permission.READ_PHONE_STATE")) {
                        // Request code 35 identifies the phone-state request in the permission
                        // callbacks.
                        EasyPermissions.requestPermissions(helper.buildPermissionRequest(context, this, 35, "android.permission.READ_PHONE_STATE"));
                    }

                } else {
                    Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_disabled)), Toast.LENGTH_LONG).show();
                }
            }

            if (key.equals("pref_perm_overlay")) {
                boolean overlayPrefValue = sharedPreferences.getBoolean("pref_perm_overlay", true);

                if (overlayPrefValue) {
                    // Only turning the switch on does anything here. onActivityResult checks the
                    // overlay grant again and switches this preference off if the grant is
                    // missing.
                    helper.requestOverlayPermission(context, this);
                }
            }

            if (key.equals("pref_perm_autostart")) {
                // Any change of the switch, on or off, opens the first autostart intent that
                // resolves and stores "chinesePermission" as 1 in the helper's store.
                for (Intent intent : helper.autostartIntents) {
                    ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                    if (resolveInfo != null) {
                        startActivity(intent);
                        if (sharedPref != null) {
                            sharedPref.edit().putInt("chinesePermission", 1).apply();
                        }
                        break;
                    }
                }
            }

            if (key.equals("pref_toolbar")) {
                // The switch value itself is not read. Without permission, ToolbarService is
                // stopped and "toolbar_mode" is set to 2; with permission, it is set to 1 and the
                // toolbar is started.
                boolean hasPermission = helper.canShowToolbar(context);

                if (!hasPermission) {
                    context.stopService(new Intent(context, ToolbarService.class));
                    if (sharedPref != null) {
                        sharedPref.edit().putInt("toolbar_mode", 2).apply();
                    }
                } else {
                    if (sharedPref != null) {
                        sharedPref.edit().putInt("toolbar_mode", 1).apply();
                    }

                    helper.startToolbar(context);
                }

                analytics.logEvent(context, "Preferences", "Toolbar", String.valueOf(hasPermission));
            }

            if (key.equals("pref_remember")) {
                if (rememberPref != null) {
                    boolean rememberPrefValue = sharedPreferences.getBoolean("pref_remember", true);

                    // If the switch is on, helper.setRememberAlarm is called with false. If it is
                    // off, an alarm is scheduled with "never" under "rememberTime".
                    if (rememberPrefValue) {
                        helper.setRememberAlarm(context, false);
                    } else {
                        helper.scheduleAlarm("00:00", context, "never", "neyingatin.NubtcKeluar", 3, "rememberTime", true);
                    }
                }
            }

            if (key.equals("pref_caller")) {
                boolean callerPrefValue = sharedPreferences.getBoolean("pref_caller", true);

                // Turning the caller switch on shows the phone-state and overlay permission
                // switches, and turning it off hides them.
                if (statePermPref != null) {
                    statePermPref.setVisible(callerPrefValue);
                }

                if (overlayPermPref != null) {
                    overlayPermPref.setVisible(callerPrefValue);
                }
            }

            if (key.equals("pref_night_mode")) {
                analytics.logEvent(TersemKeduadu.getAppContext(), "Preferences", "Action", "NightMode");

                // Toggles 2 to 1 and 1 to 2, and any other stored value resets to 1. The new value
                // is saved before setDefaultNightMode is called with it.
                if (modType == 2) {
                    modType = 1;
                    if (sharedPref != null) {
                        sharedPref.edit().putInt("modType", modType).apply();
                    }

                    androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(modType);
                } else if (modType == 1) {
                    modType = 2;
                    if (sharedPref != null) {
                        sharedPref.edit().putInt("modType", modType).apply();
                    }

                    androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(modType);
                } else {
                    modType = 1;
                    if (sharedPref != null) {
                        sharedPref.edit().putInt("modType", modType).apply();
                    }

                    androidx.appcompat.app.AppCompatDelegate.setDefaultNightMode(modType);
                }
            }

            if (key.equals("pref_audio_voices") && audioVoicesPref != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    SharedPreferences.Editor editor = sharedPreferences.edit();

                    // The value currently selected in the list is written back under its own key.
                    editor.putString("pref_audio_voices", audioVoicesPref.getValue());
                    editor.apply();
                }
            }

            if (key.equals("pref_audio_lang")) {
                // A new language changes the prefix that populateVoices filters by, so the voice
                // list is rebuilt.
                populateVoices();
            }

            if (key.equals("pref_daily_verses") && dailyVersesPref != null) {
                if (dailyVersesPref.getValue() != null) {
                    // Minutes and hours are parsed back to ints, so the padding is lost. For
                    // example, a stored "07:05" is rescheduled as "7:5".
                    verTime = sharedPreferences.getString("verTime", helper.getDefaultVerseTime());

                    if (verTime.equals("0:00")) {
                        verTime = helper.getDefaultVerseTime();
                    }

                    String[] verArr = verTime.split(":");
                    int minutes = Integer.parseInt(verArr[1]);
                    int hours = Integer.parseInt(verArr[0]);

                    String freq = "";
                    // Maps list values to frequency words, for example "0.5" to "2days" and "-1"
                    // to "half". Each known value logs an "Alarm" event.
                    switch (dailyVersesPref.getValue()) {
                        case "0":
                            freq = "day";
                            analytics.logEvent(context, "Alarm", "Set", freq);
                            break;
                        case "0.5":
                            freq = "2days";
                            analytics.logEvent(context, "Alarm", "Set", freq);
                            break;
                        case "1":
                            freq = "week";
                            analytics.logEvent(context, "Alarm", "Set", freq);
                            break;
                        case "1.5":
                            freq = "2weeks";
                            analytics.logEvent(context, "Alarm", "Set", freq);
                            break;
                        case "2":
                            freq = "never";
                            analytics.logEvent(context, "Alarm", "Set", freq);
                            helper.scheduleAlarm(hours + ":" + minutes, context, freq, "neyingatin.NubtcKeluar", 1, "verTime", true);
                            break;
                        case "-1":
                            freq = "half";
                            analytics.logEvent(context, "Alarm", "Set", freq);
                            break;
                        default:
                            break;
                    }

                    if (dateFilterPref != null) {
                        // The time entry is shown for every frequency except "never".
                        dateFilterPref.setVisible(freq.equals("never") ? false : true);
                    }
                    // This call runs for every list value that is reached, using the frequency
                    // chosen above and the stored time.
                    helper.scheduleAlarm(hours + ":" + minutes, context, freq, "neyingatin.NubtcKeluar", 1, "verTime", true);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets EasyPermissions call onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    // request code 25: location, 35: phone state
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Granted");
        }

        if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Granted");
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // A denial turns the matching switch off and stores false under its key. The toast below
        // is shown for every denied request code.
        if (requestCode == 25) {
            analytics.logEvent(context, "Permission", "Location", "Denied");
            prefs.edit().putBoolean("pref_perm_location", false).apply();
            locationPermPref.setChecked(false);
        }

        if (requestCode == 35) {
            analytics.logEvent(context, "Permission", "State", "Denied");
            prefs.edit().putBoolean("pref_perm_state", false).apply();
            statePermPref.setChecked(false);
        }

        Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        if (dailyVersesPref != null) {
            if (dailyVersesPref.getValue() != null) {
                String freq = "";
                // Uses the same mapping from list values to frequency words as the daily-verses
                // branch of onSharedPreferenceChanged.
                switch (dailyVersesPref.getValue()) {
                    case "0":
                        freq = "day";
                        analytics.logEvent(context, "Alarm", "Set", freq);
                        break;
                    case "0.5":
                        freq = "2days";
                        analytics.logEvent(context, "Alarm", "Set", freq);
                        break;
                    case "1":
                        freq = "week";
                        analytics.logEvent(context, "Alarm", "Set", freq);
                        break;
                    case "1.5":
                        freq = "2weeks";
                        analytics.logEvent(context, "Alarm", "Set", freq);
                        break;
                    case "2":
                        freq = "never";
                        analytics.logEvent(context, "Alarm", "Set", freq);
                        break;
                    case "-1":
                        freq = "half";
                        analytics.logEvent(context, "Alarm", "Set", freq);
                        break;
                    default:
                        break;
                }

                // The platform picker gives plain ints, so 7:05 is passed as "7:5".
                helper.scheduleAlarm(hourOfDay + ":" + minute, context, freq, "neyingatin.NubtcKeluar", 1, "verTime", true);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Runs for any request code. From API 23 on, a missing overlay grant turns the switch off,
        // stores false and shows the denied toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                prefs.edit().putBoolean("pref_perm_overlay", false).apply();
                overlayPermPref.setChecked(false);

                Toast.makeText(context, String.valueOf(getResources().getText(R.string.permission_denied)), Toast.LENGTH_LONG).show();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
