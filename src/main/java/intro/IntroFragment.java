/*
 * Shows one slide of an intro pager and, on the permission slides, runs the matching request.
 * Phone state goes through EasyPermissions, overlay goes through AppHelper, and the autostart and
 * background-start steps open settings intents whose use is recorded in preferences. Each instance
 * gets its slide index from the newInstance arguments and uses it to index the parallel resource
 * arrays. The application object carries the last visited step, as a title string id, between
 * instances. setUserVisibleHint first replays the step read in onCreate and then stores the
 * current slide's id, and onDestroy resets the step to 0. Permission results pass from
 * onRequestPermissionsResult through EasyPermissions to the PermissionCallbacks methods, which log
 * analytics.
 */
package intro;

import app.selvera.AppHelper;
import app.selvera.Analytics;

import jalrevio.offline.TersemKeduadu;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;
import java.util.List;

import pub.devrel.easypermissions.EasyPermissions;

public class IntroFragment extends Fragment implements EasyPermissions.PermissionCallbacks {

    /**
     * Titles by slide position. The four arrays are parallel with seven entries each, so a
     * position must lie between 0 and 6. A slide's title id also serves as its step id in
     * setUserVisibleHint, runPermissionAction and openPermissionStep.
     */
    private static final int[] titleIds = {jalrevio.offline.R.string.intro_title_first, jalrevio.offline.R.string.intro_title_second, jalrevio.offline.R.string.intro_title_phone_permission,
            jalrevio.offline.R.string.intro_title_overlay_permission, jalrevio.offline.R.string.intro_title_autostart_permission, jalrevio.offline.R.string.intro_title_background_start_permission, jalrevio.offline.R.string.intro_title_last};
    /**
     * Positions 4 and 5 share one description string.
     */
    private static final int[] descriptionIds = {jalrevio.offline.R.string.intro_desc_first, jalrevio.offline.R.string.intro_desc_second, jalrevio.offline.R.string.intro_desc_phone_permission,
            jalrevio.offline.R.string.intro_desc_overlay_permission, jalrevio.offline.R.string.intro_desc_background_permissions, jalrevio.offline.R.string.intro_desc_background_permissions, jalrevio.offline.R.string.intro_desc_last};
    private static final int[] imageIds = {jalrevio.offline.R.drawable.intro_image_first, jalrevio.offline.R.drawable.intro_image_second,
            jalrevio.offline.R.drawable.intro_image_phone_permission, jalrevio.offline.R.drawable.intro_image_overlay_permission, jalrevio.offline.R.drawable.intro_image_autostart_permission,
            jalrevio.offline.R.drawable.intro_image_background_start_permission, jalrevio.offline.R.drawable.intro_image_last};
    /**
     * Every slide uses the same background drawable.
     */
    private static final int[] backgroundIds = {jalrevio.offline.R.drawable.intro_background, jalrevio.offline.R.drawable.intro_background, jalrevio.offline.R.drawable.intro_background,
            jalrevio.offline.R.drawable.intro_background, jalrevio.offline.R.drawable.intro_background, jalrevio.offline.R.drawable.intro_background, jalrevio.offline.R.drawable.intro_background};
    private final Analytics analytics = Analytics.INSTANCE;
    private final AppHelper helper = AppHelper.INSTANCE;
    /**
     * Holds this fragment only weakly. pendingCallback is removed from it in onPause, in onDestroy
     * and at the start of openPermissionStep.
     */
    private final FragmentHandler handler = new FragmentHandler(this);
    private Context context;
    private SharedPreferences preferences;
    /**
     * The slide index read from the arguments in onCreate; it indexes every resource array.
     */
    private int position;
    /**
     * The font size preference, turned into a font scale in onResume; it stays 0 when no context
     * was attached in onCreate.
     */
    private int fontSize;
    private Runnable pendingCallback;
    /**
     * The title string id of the step stored in the application when this fragment was created. A
     * value of 0 matches no step, since Android never gives a resource the id 0.
     */
    private int savedStep = 0;

    /**
     * Asks only when READ_PHONE_STATE is not already held, so a repeat visit after a grant does
     * not prompt again.
     */
    private void requestPhonePermission() {
        // 35 is the request code that onPermissionsGranted and onPermissionsDenied match below.
        if (!EasyPermissions.hasPermissions(context, Manifest.permission.READ_PHONE_STATE)){
            EasyPermissions.requestPermissions(helper.buildPermissionRequest(context, this,
                    35, Manifest.permission.READ_PHONE_STATE));
        }
    }

    /**
     * Stores the slide index and count as arguments, which survive the platform recreating the
     * fragment; onCreate reads the index back.
     */
    public static IntroFragment newInstance(int position, int size) {
        IntroFragment f = new IntroFragment();
        Bundle b = new Bundle();
        b.putInt("slider-position", position);
        b.putInt("slider-quantity", size);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Cache variable
        context = getContext();
        // Preferences and fontSize load only when a context is attached. Otherwise preferences
        // stays null, which is why every later write checks it first.
        if (context != null) {
            preferences = helper.getPreferences(context);
            // The default font size is a string resource parsed to an int, and a non-numeric value
            // throws NumberFormatException.
            fontSize = preferences.getInt("fontSize", Integer.parseInt(context.getString(jalrevio.offline.R.string.default_font_size)));
        }
        // The step is read only here, so a setIntroStep call made later by another slide does not
        // change this instance's savedStep.
        savedStep = ((TersemKeduadu) requireActivity().getApplication()).getIntroStep();

        if (getArguments() != null) {
            position = getArguments().getInt("slider-position");
            getArguments().getInt("slider-quantity");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(jalrevio.offline.R.layout.fragment_intro, container, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // position indexes the arrays directly, and a value outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException.
        view.setBackground(ContextCompat.getDrawable(context, backgroundIds[position]));

        TextView textViewTitle = view.findViewById(jalrevio.offline.R.id.intro_title);
        TextView textViewDescription = view.findViewById(jalrevio.offline.R.id.description);
        ImageView imageView = view.findViewById(jalrevio.offline.R.id.intro_image);

        textViewTitle.setText(titleIds[position]);
        textViewDescription.setText(descriptionIds[position]);
        imageView.setImageResource(imageIds[position]);

        final TextView actionView = view.findViewById(jalrevio.offline.R.id.intro_action);
        if (actionView != null) {
            // The first slide hides the action and the last slide relabels it with the never-ask
            // text. The other slides keep the text from the layout.
            if (titleIds[position] == jalrevio.offline.R.string.intro_title_first) {
                actionView.setVisibility(View.GONE);
            } else if (titleIds[position] == jalrevio.offline.R.string.intro_title_last) {
                actionView.setText(getString(jalrevio.offline.R.string.intro_never_ask));
            }
        }

        if (actionView != null) {
            actionView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The label decides the branch. Only the last slide carries the never-ask
                    // text, so every other slide runs its permission step instead.
                    if (actionView.getText().toString().contentEquals(context.getText(jalrevio.offline.R.string.intro_never_ask))) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, jalrevio.offline.R.style.DialogTheme);
                        // The confirmation cannot be dismissed by back or outside touch. The
                        // negative button has no listener, so it only closes the dialog and writes
                        // nothing.
                        builder.setTitle(context.getString(jalrevio.offline.R.string.never_permissions_title)).setMessage(context.getString(jalrevio.offline.R.string.never_permissions_message))
                                .setCancelable(false).setPositiveButton(context.getString(jalrevio.offline.R.string.never_permissions_confirm), new  DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int i) {
                                // Only the positive button stores neverPermissions as true and
                                // logs the choice.
                                if (preferences != null) preferences.edit().putBoolean("neverPermissions", true).apply();
                                analytics.logEvent(context, "Intro", "Click", "Never permissions");
                            }
                        }).setNegativeButton(context.getString(jalrevio.offline.R.string.never_permissions_cancel), null).show();
                    } else {
                        openPermissionStep(position);
                    }
                }
            });
        }

        // Tapping the image runs the same step on every slide. On the first, second and last
        // slides no branch matches, so nothing is requested.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPermissionStep(position);
            }
        });
    }

    @Override
    public void onStop()
    {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (context != null) {
            float screenScaling;
            // The scale is 1 plus a tenth of fontSize: fontSize 2 gives 1.2, and fontSize 10 gives
            // 2.0.
            screenScaling = 1 + fontSize / 10f;
            // Applied on each resume, while a context was attached in onCreate.
            helper.applyFontScale(context, getResources().getConfiguration(), screenScaling);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drops any queued callback so it cannot run while the fragment is paused.
        if (pendingCallback != null) handler.removeCallbacks(pendingCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingCallback != null) handler.removeCallbacks(pendingCallback);
        // Resets both the local step and the application step to 0, which matches no title id, so
        // a fragment created afterwards replays nothing.
        savedStep = 0;
        ((TersemKeduadu) requireActivity().getApplication()).setIntroStep(0);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Position 0, the first slide, neither replays nor records a step.
        if (visible && position > 0) {
            // Replays the step saved before this fragment was created, and only then stores the
            // current slide's step. For example, if the overlay slide stored its title id, a
            // fragment created after that reads the id into savedStep and asks for overlay
            // permission again when it becomes visible.
            runPermissionAction(savedStep);

            // Slides at positions 1 to 5 record their title id as the step. The last slide records
            // nothing, so the step already stored stays in place.
            if (titleIds[position] == jalrevio.offline.R.string.intro_title_second) {
                ((TersemKeduadu) requireActivity().getApplication()).setIntroStep(jalrevio.offline.R.string.intro_title_second);
            } else if (titleIds[position] == jalrevio.offline.R.string.intro_title_phone_permission) {
                ((TersemKeduadu) requireActivity().getApplication()).setIntroStep(jalrevio.offline.R.string.intro_title_phone_permission);
            } else if (titleIds[position] == jalrevio.offline.R.string.intro_title_overlay_permission) {
                ((TersemKeduadu) requireActivity().getApplication()).setIntroStep(jalrevio.offline.R.string.intro_title_overlay_permission);
            } else if (titleIds[position] == jalrevio.offline.R.string.intro_title_autostart_permission) {
                ((TersemKeduadu) requireActivity().getApplication()).setIntroStep(jalrevio.offline.R.string.intro_title_autostart_permission);
            } else if (titleIds[position] == jalrevio.offline.R.string.intro_title_background_start_permission) {
                ((TersemKeduadu) requireActivity().getApplication()).setIntroStep(jalrevio.offline.R.string.intro_title_background_start_permission);
            }
        }
    }

    /**
     * Runs the permission action for a step given as a title string id. Unlike openPermissionStep,
     * it leaves pendingCallback alone and logs nothing for the overlay request.
     */
    private void runPermissionAction(int value) {
        if (value == jalrevio.offline.R.string.intro_title_phone_permission) {
            requestPhonePermission();
        } else if (value == jalrevio.offline.R.string.intro_title_overlay_permission) {
            helper.requestOverlayPermission(context, this);
        } else if (value == jalrevio.offline.R.string.intro_title_autostart_permission) {
            // Starts the first autostart intent that resolves to an activity and then stops. If
            // none resolves, nothing starts and no preference is written.
            for (Intent intent : helper.autostartIntents) {
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    startActivity(intent);
                    // Records the start both in the app preferences, when present, and in the
                    // default shared preferences.
                    if (preferences != null) preferences.edit().putInt("chinesePermission", 1).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (value == jalrevio.offline.R.string.intro_title_background_start_permission) {
            // Targets one explicitly named component and passes this package name as an extra.
            // Both preferences are written after the start.
            // A component that does not resolve starts nothing and writes neither.
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) return;
            startActivity(intent);
            if (preferences != null) preferences.edit().putInt("xiaomiPermission", 1).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to EasyPermissions, which calls back onPermissionsGranted or
        // onPermissionsDenied on this fragment.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Runs the action for the slide at viewPosition, found by its title id, after cancelling any
     * queued callback. Slides without a permission step match no branch.
     */
    public void openPermissionStep(int viewPosition) {
        if (pendingCallback != null) handler.removeCallbacks(pendingCallback);
        if (titleIds[viewPosition] == jalrevio.offline.R.string.intro_title_phone_permission) {
            requestPhonePermission();
        } else if (titleIds[viewPosition] == jalrevio.offline.R.string.intro_title_overlay_permission) {
            // Tracked only when requestOverlayPermission returns true.
            if (helper.requestOverlayPermission(context, this)) {
                analytics.logEvent(context, "Permission", "Overlay", "Granted");
            }
        } else if (titleIds[viewPosition] == jalrevio.offline.R.string.intro_title_autostart_permission) {
            // Uses the same first-match rule as runPermissionAction: one resolving intent is
            // started and the loop ends.
            for (Intent intent : helper.autostartIntents) {
                ResolveInfo resolveInfo = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (resolveInfo != null) {
                    startActivity(intent);
                    if (preferences != null) preferences.edit().putInt("chinesePermission", 1).apply();
                    PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_autostart", true).apply();
                    break;
                }
            }
        } else if (titleIds[viewPosition] == jalrevio.offline.R.string.intro_title_background_start_permission) {
            Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
            intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.PermissionsEditorActivity");
            intent.putExtra("extra_pkgname", context.getPackageName());
            // Returns before starting anything or writing preferences when the named component
            // does not resolve.
            if (context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) return;
            startActivity(intent);
            if (preferences != null) preferences.edit().putInt("xiaomiPermission", 1).apply();
            PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("pref_perm_startinbg", true).apply();
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Only request codes 25 and 35 are logged, and any other code is ignored.
        // requestPhonePermission uses 35.
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Granted");
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Granted");
                break;
            default:
                break;
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 25:
                analytics.logEvent(context, "Permission", "Location", "Denied");
                break;
            case 35:
                analytics.logEvent(context, "Permission", "State", "Denied");
                break;
            default:
                break;
        }
        // The toast shows for every denial, whatever the request code, after any logging.
        Toast.makeText(context, String.valueOf(getResources().getText(jalrevio.offline.R.string.permission_denied)), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Below API 23 nothing is checked. From API 23 up, any activity result, not only the one
        // from the overlay screen, shows the denial toast while overlay permission is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context.getApplicationContext())) {
                Toast.makeText(context, String.valueOf(getResources().getText(jalrevio.offline.R.string.permission_denied)), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * A static nested class that keeps only a weak reference, so a queued Runnable does not keep
     * the fragment reachable. It overrides nothing and only runs posted callbacks on the looper of
     * the thread that creates the fragment.
     */
    private static class FragmentHandler extends Handler {
        private final WeakReference<IntroFragment> fragmentRef;

        public FragmentHandler(IntroFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }
    }
}
