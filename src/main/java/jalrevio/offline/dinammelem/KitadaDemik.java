/*
 * Lists the chapters of one book in a grid and, on a tap, saves the chosen chapter and passes
 * book, chapter and chapter count on to ChapterActivity. onCreate reads the book from the
 * launching intent's extras and starts a cursor loader, whose callbacks swap each delivered cursor
 * into the grid's adapter and record its row count. It also builds a custom action bar title that
 * opens a book picker. The options menu opens other screens, logs each choice to analytics when
 * that is available, and toggles night mode through the modType preference. Lifecycle methods
 * rebuild the screen on restart and, on the way out, release the cursor, the picker and any prompt
 * dialog.
 */
package jalrevio.offline.dinammelem;

import app.selvera.AppHelper;
import app.selvera.Analytics;

import jalrevio.offline.BaseActivity;
import jalrevio.offline.MainActivity;
import jalrevio.offline.R;
import jalrevio.offline.TersemKeduadu;
import jalrevio.offline.baptissebulan.DamsyiSempi;
import jalrevio.offline.baptissebulan.BibleContract;
import jalrevio.offline.activity.ChapterActivity;

import app.dialog.BookPickerDialog;
import adapter.ChapterCursorAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

/**
 * Shows the chapter grid for the book named in the launching intent. It highlights the last opened
 * chapter, and tapping a cell opens ChapterActivity.
 */
public class KitadaDemik extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private Integer bookNumber;
    private String bookName;
    /**
     * Row count of the cursor last delivered to onLoadFinished; null until the first load, and
     * sent to ChapterActivity as ChapQuant.
     */
    private Integer chapterCount;
    private String source;
    private Dialog dialog;
    private AppCompatActivity activity;
    private TextView titleView;
    /**
     * The helper's stored last chapter for this book, kept as text: each cell's label is compared
     * with it as a string, and it is parsed as an int for the first scroll.
     */
    private String lastChapter;
    private ChapterCursorAdapter adapter;
    private GridView gridView;
    private TextView selectedView;
    /**
     * Whichever cell holder getView bound most recently; it is only cleared in onDestroy.
     */
    private ChapterCursorAdapter.ViewHolder holder;
    /**
     * Read from preferences with 1 as the default; 2 makes the night menu item use its alternate
     * title, and the night item toggles it.
     */
    private int modType;
    private int fontSize;
    /**
     * Set from the Daily extra, which is 0 when absent; a nonzero value makes a chapter tap close
     * this screen.
     */
    private Integer daily;
    /**
     * Set once the book picker has been opened, so onStop and onDestroy know to release it; it is
     * never reset.
     */
    private boolean pickerShown = false;


    /**
     * Maps the cursor's capitulo column onto the cell's text view, so each grid cell shows one
     * row's value.
     */
    String[] fromColumns = {"capitulo"};
    int[] toViews = {R.id.ianggotKauamb};

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {

        Uri uri = BibleContract.getInstance().contentUri;
        String where = String.valueOf(bookNumber);

        // Projection, selection and selection arguments are all null; the book number goes to the
        // provider as the sort-order string, the last CursorLoader argument.
        return new CursorLoader(this, uri, null, null, null, where);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // A null or closed cursor is ignored, so the adapter keeps its previous rows and
        // chapterCount keeps its previous value.
        if (data != null && !data.isClosed()) {
            adapter.swapCursor(data);
            chapterCount = data.getCount();
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        if (adapter != null) {
            // swapCursor returns the cursor it replaced, which is closed here once the adapter no
            // longer points at it.
            Cursor old = adapter.swapCursor(null);
            if (old != null) {
                old.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only when the screen was opened with source Remember is MainActivity started again,
        // carrying the same source value.
        super.onBackPressed();
        if (source != null) {
            if (source.equals("Remember")) {
                Intent intent = new Intent(KitadaDemik.this, MainActivity.class);
                intent.putExtra("qakujauhDindin", "Remember");
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.perkar_apabil);

        activity = this;
        appHelper.applyWindowStyle(context, this.getWindow());
        // Resets a counter held on another class each time this screen is created.
        TersemKeduadu.counter = 0;
        ActionBar ab = getSupportActionBar();

        if (analytics != null) {
            analytics.logScreen(activity, "Chapters");
        }

        Bundle extras = getIntent().getExtras();

        // With no extras, none of the grid, loader or title setup runs, so gridView, titleView and
        // lastChapter all stay null.
        if (extras != null) {
            // getInt returns 0 for a missing key, so Book and Daily default to 0 rather than null.
            bookNumber = extras.getInt("Book");
            bookName = extras.getString("BookName");
            daily = extras.getInt("Daily");
            source = extras.getString("qakujauhDindin");

            // Loader id 112; forceLoad starts the query at once rather than waiting for the loader
            // to start on its own.
            LoaderManager.getInstance(KitadaDemik.this).initLoader(112, null, KitadaDemik.this).forceLoad();

            lastChapter = appHelper.getLastChapter(context, bookName);
            modType = prefs.getInt("modType", 1);
            fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.wmemataKelahir)));
            int shortcutInstalled = prefs.getInt("ShorcutInstalled", 0);
            int numRun = prefs.getInt("numRun", 0);
            int rateMeCall = prefs.getInt("rateMeCall", 0);

            if (source != null) {
                if (source.equals("Main")) {
                    if (appHelper.isStartupFlagSet(context)) {
                        appHelper.setStartupFlag(context, false);
                    }
                }
            }

            // From the second run on, an even run count with no earlier rating prompt shows the
            // prompt, so numRun 4 with rateMeCall 0 shows it. Any other case, such as numRun 3,
            // instead creates a shortcut when the stored shortcut state differs from the helper's
            // and creation is possible.
            if (numRun >= 2) {
                if (numRun % 2 == 0 && rateMeCall == 0) {
                    // The dialog is kept so onDestroy can dismiss it.
                    dialog = appHelper.showPromptDialog(context, "dial");
                } else {
                    if (shortcutInstalled != appHelper.getShortcutState(context)) {
                        if (appHelper.canCreateShortcut(context)) {
                            appHelper.createShortcut(context);
                        }
                    }
                }
            }

            if (ab != null) {
                ab.setDisplayHomeAsUpEnabled(true);
                ab.setDisplayShowHomeEnabled(true);
                ab.setDisplayShowTitleEnabled(false);

                LayoutInflater inflater = LayoutInflater.from(this);
                // The custom view replaces the standard title, so the book name appears in a view
                // that can take the click listener set further down.
                View view = inflater.inflate(R.layout.malahan_akhay, null);
                titleView = view.findViewById(R.id.ydikuburMenyert);
                ab.setCustomView(view);

                ab.setDisplayShowCustomEnabled(true);
                if (titleView != null) {
                    titleView.setText(bookName);
                }
            }

            gridView = findViewById(R.id.ypasyhPenjur);
            gridView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            // The adapter starts with no cursor; rows arrive later through onLoadFinished, and the
            // observer flag lets the adapter follow changes in the data behind the cursor.
            adapter = new ChapterCursorAdapter(this, R.layout.berag_tetapi, null, fromColumns, toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER) {

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    View view = super.getView(position, convertView, parent);
                    ViewHolder holder = (ViewHolder) view.getTag();
                    KitadaDemik.this.holder = holder;
                    if (holder != null) {
                        TextView capitulo = holder.text;
                        String current = capitulo.getText().toString();
                        // The cell whose label equals lastChapter is marked checked and drawn with
                        // the highlighted background and white text. Every other cell gets the
                        // plain style, so recycled views never keep an old highlight.
                        if (current.equals(lastChapter)) {
                            gridView.setItemChecked(position, true);
                            capitulo.setBackground(ContextCompat.getDrawable(KitadaDemik.this.context, R.drawable.selai_kaumkau));
                            capitulo.setTextColor(getResources().getColor(android.R.color.white));
                        } else {
                            capitulo.setBackground(ContextCompat.getDrawable(KitadaDemik.this.context, R.drawable.mengga_orango));
                            capitulo.setTextColor(getResources().getColor(R.color.obaptisaMenama));
                        }
                    }
                    return view;
                }

            };

            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                    selectedView = view.findViewById(R.id.ianggotKauamb);
                    // The cell label must parse as a number, since it is sent on as the Chap
                    // extra.
                    final Integer selected = Integer.valueOf(selectedView.getText().toString());
                    view.setSelected(true);
                    selectedView.setBackgroundResource(R.drawable.barang_nantika);
                    selectedView.setTextColor(getResources().getColor(android.R.color.white));
                    SharedPreferences.Editor editor = prefs.edit();
                    // The choice is stored under "last" plus the book name, so choosing chapter 3
                    // in a book named X writes "3" under the key "lastX".
                    editor.putString("last" + bookName, String.valueOf(selected));
                    editor.apply();

                    Intent intent = new Intent(KitadaDemik.this, ChapterActivity.class);
                    intent.putExtra("Book", bookNumber);
                    intent.putExtra("Chap", selected);
                    intent.putExtra("ChapQuant", chapterCount);
                    intent.putExtra("BookName", bookName);
                    intent.putExtra("qakujauhDindin", "Chap");

                    // With a nonzero daily, this screen finishes before the chapter opens, so
                    // going back skips the chapter grid.
                    if (daily != 0) {
                        finish();
                    }

                    startActivity(intent);

                }

            });

        }

        if (titleView != null) {
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker is opened with the current book number; pickerShown tells onStop
                    // and onDestroy to release it.
                    BookPickerDialog.INSTANCE.showBookPicker(context, bookNumber);
                    pickerShown = true;
                }
            });
        }

        if (lastChapter != null) {
            // The scroll is posted so that it runs after the grid has been attached and laid out.
            // setSelection takes the parsed chapter number as an adapter position.
            gridView.post(new Runnable() {
                @Override
                public void run() {
                    gridView.setSelection(Integer.parseInt(lastChapter));
                }
            });
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuCompat.setGroupDividerEnabled(menu, true);
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.pertemu_ukqht, menu);

        MenuItem menuNight = menu.findItem(R.id.menu_night);
        MenuItem menuHome = menu.findItem(R.id.menu_home);
        MenuItem menuStore = menu.findItem(R.id.menu_store);
        MenuItem menuVideo = menu.findItem(R.id.menu_video);
        // Home is always shown; store and video stay visible only while the helper reports their
        // features enabled.
        menuHome.setVisible(true);

        if (!appHelper.isFeatureEnabled(context, "str")) {
            menuStore.setVisible(false);
        }

        if (!appHelper.isFeatureEnabled(context, "vid")) {
            menuVideo.setVisible(false);
        }

        // Only modType 2 swaps the night item to its alternate title; any other value leaves the
        // menu's own title.
        if (modType == 2) {
            menuNight.setTitle(getResources().getString(R.string.ltidakkYahudi));
        }

        return true;

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (adapter != null) {
            // The adapter drops its cursor and the grid drops the adapter, so neither keeps
            // references once the screen is gone.
            adapter.swapCursor(null);
        }

        if (gridView != null) {
            gridView.setAdapter(null);
        }

        if (holder != null) {
            holder = null;
        }

        if (pickerShown) {
            BookPickerDialog.INSTANCE.release();
        }

        // Only set when onCreate showed the rating prompt.
        if (dialog != null) {
            dialog.dismiss();
            dialog.cancel();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.menu_home) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Home");
            }

            Intent menu_home = new Intent(KitadaDemik.this, MainActivity.class);
            startActivity(menu_home);
            return true;
        }

        if (id == R.id.menu_fav) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Favorites");
            }

            Intent menu_fav = new Intent(KitadaDemik.this, MenghBeginil.class);
            startActivity(menu_fav);
            return true;
        }

        if (id == R.id.menu_notes) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Notes");
            }

            Intent menu_notes = new Intent(KitadaDemik.this, NazarnyItulah.class);
            startActivity(menu_notes);
            return true;
        }

        if (id == R.id.menu_high) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Marked");
            }

            Intent menu_high = new Intent(KitadaDemik.this, MakedoSorgawi.class);
            startActivity(menu_high);
            return true;
        }

        if (id == R.id.menu_daily) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Daily");
            }
            // The list is read by position: 0 chapter count, 1 text, 2 book, 3 book name, 4 verse,
            // 5 chapter, 7 background; entry 6 is never read. A non-empty list must hold at
            // least eight entries, with 0, 2, 5 and 7 numeric.
            ArrayList<String> daily_verse = appHelper.loadVerseData(context, "dailyVerse");
            // An empty list means no daily verse is stored, and the item does nothing but still
            // reports the click as handled.
            if (daily_verse.size() > 0) {
                int chapterCount = Integer.parseInt(daily_verse.get(0));
                String text = daily_verse.get(1);
                int book = Integer.parseInt(daily_verse.get(2));
                String bookName = daily_verse.get(3);
                String verse = daily_verse.get(4);
                int chapter = Integer.parseInt(daily_verse.get(5));
                int background = Integer.parseInt(daily_verse.get(7));

                appHelper.openDailyVerse(context, "Chap", chapterCount, text, bookName, verse, chapter, book, background);
            }
            return true;
        }

        if (id == R.id.menu_random) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Random");
            }

            Intent menu_random = new Intent(KitadaDemik.this, BerbePakai.class);
            menu_random.putExtra("qakujauhDindin", "Random");
            startActivity(menu_random);
            return true;
        }

        if (id == R.id.menu_night) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Night");
            }

            // Every modType other than 1 switches to day mode and becomes 1; only 1 switches to
            // night mode and becomes 2.
            if (modType == 2 || modType != 1) {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                modType = 1;
            } else {
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                modType = 2;
            }

            // The new mode is saved before recreating, so the rebuilt screen reads the same
            // modType in onCreate.
            prefs.edit().putInt("modType", modType).apply();

            if (activity != null && !activity.isFinishing()) {
                activity.recreate();
            }

            return true;
        }

        if (id == R.id.menu_rateus) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Rate Us");
            }

            appHelper.openRateApp(context);
            return true;
        }

        if (id == R.id.menu_more) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "More apps");
            }

            Intent intent_more = new Intent(Intent.ACTION_VIEW, Uri.parse(this.getResources().getString(R.string.eapabiBerkud)));
            startActivity(intent_more);
            return true;
        }

        if (id == R.id.menu_feedback) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Feedback");
            }

            Intent emailintent = new Intent(Intent.ACTION_SEND);
            emailintent.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.btuhanhHaran)});
            emailintent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.emajulaPekerj) + ": " + getPackageName());
            emailintent.setType("message/rfc822");
            startActivity(Intent.createChooser(emailintent, getResources().getString(R.string.nvyxzqPagipag)));
            return true;
        }

        if (id == R.id.menu_settings) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Settings");
            }

            Intent menu_settings = new Intent(KitadaDemik.this, DamsyiSempi.class);
            startActivity(menu_settings);
            return true;
        }

        if (id == R.id.menu_ads) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Remove ads");
            }

            // If either of these two string resources is empty, the item is treated as handled
            // without opening anything.
            if (context.getResources().getString(R.string.fkecuraMemegan).equals("") || context.getResources().getString(R.string.udidasTurut).equals("")) {
                return true;
            }

            Intent intent_ads = new Intent(this, DirayaPatung.class);
            startActivity(intent_ads);
            return true;
        }

        if (id == R.id.menu_share) {

            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Share app");
            }

            Intent intent_share = new Intent();
            intent_share.setAction(Intent.ACTION_SEND);
            intent_share.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.ikepalakMenaru));
            // The shared text is a string resource, then a newline, then the store listing link
            // built from the application's package name.
            intent_share.putExtra(Intent.EXTRA_TEXT, this.getResources().getString(R.string.pberlutuKndtg) + "\n" + " https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName());
            intent_share.setType("text/plain");
            startActivity(Intent.createChooser(intent_share, this.getResources().getString(R.string.mtongkatPadangd)));
            return true;
        }

        if (id == R.id.menu_store) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Store");
            }

            appHelper.openFeature(context, "str");

            return true;
        }

        if (id == R.id.menu_video) {
            if (analytics != null) {
                analytics.logEvent(context, "Chapter menu", "Click", "Video");
            }

            appHelper.openFeature(context, "vid");

            return true;
        }

        // The up button is handled like back, and the call then falls through to the superclass,
        // whose result is returned.
        if (id == android.R.id.home) {
            onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Each return from the stopped state ends this instance and starts a new one with the same
        // intent. The grid, the last-chapter highlight and the font scale are therefore rebuilt
        // from the original extras and the current preferences.
        finish();
        startActivity(getIntent());
    }

    @Override
    public void onResume() {
        super.onResume();
        // The stored font size becomes a scale factor such as 1.2: the scale is 1 plus a tenth of
        // the stored size, so a stored 2 gives 1.2 and a stored 10 gives 2.0.
        appHelper.applyFontScale(this, this.getResources().getConfiguration(), 1 + fontSize / 10f);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // pickerShown stays true after this, so onDestroy calls release again.
        if (pickerShown) {
            BookPickerDialog.INSTANCE.release();
        }
    }

}
