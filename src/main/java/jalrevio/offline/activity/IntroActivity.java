/*
 * Builds an intro pager whose pages depend on which permissions are missing and on two device
 * flags, all read once in onCreate from intent extras and stored preferences. The list of page
 * type codes goes to TabPagerAdapter, and the tab strip follows the pager. One button moves
 * forward a page at a time, and its label changes on the last page, where pressing it closes the
 * activity through appHelper. onResume applies a font scale worked out from the stored fontSize.
 */
package jalrevio.offline.activity;

import jalrevio.offline.BaseActivity;
import jalrevio.offline.R;
import adapter.TabPagerAdapter;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class IntroActivity extends BaseActivity {

    private Button nextButton;
    private ViewPager pager;
    /**
     * Copied from the adapter once it is set up; both listeners compare positions against it to
     * spot the last page.
     */
    private int pageCount;
    private boolean hasLocationPerm;
    private boolean hasStatePerm;
    private boolean hasOverlayPerm;
    private boolean hasChinesePerm;
    private boolean hasXiaomiPerm;
    private boolean isChinese = false;
    private boolean isXiaomi = false;
    private int findMode;
    private int stateMode;
    private int fontSize;

    /**
     * Page type codes in display order: 0 is always first and 6 always last, and 1 to 5 are added
     * only when their conditions hold. Example: all flags false, findMode 1 and stateMode 0 give
     * [0, 1, 6].
     */
    private List<Integer> pageTypes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.krist_asyur);

        appHelper.applyWindowStyle(context, getWindow());

        if (analytics != null) analytics.logScreen(this,"Intro"); // Logging

        Bundle extras = getIntent().getExtras();
        // Missing or empty extras leave all seven flags false, so pages 1 to 3 then depend only on
        // the modes, and pages 4 and 5 are skipped.
        if (extras != null && !extras.isEmpty()) {
            hasLocationPerm = extras.getBoolean("Perm_Location");
            hasStatePerm = extras.getBoolean("Perm_State");
            hasOverlayPerm = extras.getBoolean("Perm_Overlay");
            hasChinesePerm = extras.getBoolean("Perm_Chinese");
            hasXiaomiPerm = extras.getBoolean("Perm_Xiaomi");
            isChinese = extras.getBoolean("Is_Chinese");
            isXiaomi = extras.getBoolean("Is_Xiaomi");
        }

        // Each default is an integer string resource run through Integer.parseInt, which throws
        // NumberFormatException on non-numeric text. If prefs is null, all three fields stay 0:
        // pages 1 to 3 are left out and the font scale is 1.
        if (prefs != null) {
            findMode = prefs.getInt("find", Integer
                    .parseInt(this.getString(R.string.adidirikDaera)));
            stateMode = prefs.getInt("state", Integer
                    .parseInt(this.getString(R.string.lludahOdhaz)));
            fontSize = prefs.getInt("fontSize", Integer.parseInt(
                    this.context.getString(R.string.wmemataKelahir)));
        }

        // Pages shown in the intro, first and last always
        pageTypes.add(0);
        if (!hasLocationPerm && findMode == 1) {
            pageTypes.add(1);
        }
        if (!hasStatePerm && stateMode == 1) {
            pageTypes.add(2);
        }
        // Pages 2 and 3 are both gated on stateMode; findMode only affects page 1.
        if (!hasOverlayPerm && stateMode == 1) {
            pageTypes.add(3);
        }
        if (isChinese && !hasChinesePerm) {
            pageTypes.add(4);
        }
        if (isXiaomi && !hasXiaomiPerm) {
            pageTypes.add(5);
        }
        pageTypes.add(6);

        pager = findViewById(R.id.qmenyebaBerpeta);
        TabLayout tabLayout = findViewById(R.id.tabs);
        nextButton = findViewById(R.id.button);

        // BEHAVIOR_SET_USER_VISIBLE_HINT: IntroFragment runs each page's step from setUserVisibleHint
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), TabPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT, pageTypes);
        pager.setAdapter(adapter);
        tabLayout.setupWithViewPager(pager);

        // Cached once here; nothing updates it if the adapter changes later.
        pageCount = adapter.getCount();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing needs two things: the label must equal R.string.bkubawaMembisu, which
                // onPageSelected sets only on the last position, and the pager must be on the last
                // item. Otherwise the click just asks for the next page.
                if (nextButton.getText().toString().equals(getResources().getString(R.string.bkubawaMembisu))) {
                    if (pager.getCurrentItem() + 1 == pageCount) {
                        appHelper.closeActivity(context, "IntroActivity");
                    }
                }
                if (pager.getCurrentItem() <  pageCount){
                    pager.setCurrentItem(pager.getCurrentItem() + 1);
                }
            }
        });

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: with pageTypes [0, 1, 6], pageCount is 3, so position 2 gets
                // R.string.bkubawaMembisu and positions 0 and 1 get R.string.npemerTimotiu.
                if (position == pageCount -1){
                    nextButton.setText(R.string.bkubawaMembisu);
                }
                else {
                    nextButton.setText(R.string.npemerTimotiu);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        // This is redone on every resume, so the scale is applied again after returning to the
        // activity. It is 1 + fontSize / 10 in float division: fontSize 2 gives 1.2, 0 gives 1.0,
        // and a negative value shrinks text.
        super.onResume();

        // penetapan Font sizes
        appHelper.applyFontScale(this, getResources()
                .getConfiguration(), 1 + fontSize / 10f);
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
