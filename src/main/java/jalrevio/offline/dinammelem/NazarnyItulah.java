/*
 * Shows the rows returned by the notes content URI in a list, with a large title row, a loading
 * overlay, and per-row commentary, note, mark colour and italic styling. A CursorLoader with id
 * 112 feeds onLoadFinished, which swaps its cursor into a VerseCursorAdapter whose getView
 * override restyles each bound row. Bookmark and mark changes, and every click handled by
 * bdikudusMengunj, restart that loader to refresh the rows. A long-press, or the row's menu
 * button, opens a context menu for bookmarking, sharing, copying, notes and marking. Marking an
 * unmarked verse first saves that verse to prefs in saveAndShowBottomSheet; bdikudusMengunj later
 * reads it back from there.
 */
package jalrevio.offline.dinammelem;

import app.dialog.VerseNoteDialog;
import adapter.VerseCursorAdapter;

import jalrevio.offline.BaseActivity;
import jalrevio.offline.MainActivity;
import jalrevio.offline.R;
import jalrevio.offline.TersemKeduadu;
import jalrevio.offline.baptissebulan.DamsyiSempi;
import jalrevio.offline.baptissebulan.BibleContract;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.lang.ref.WeakReference;

/**
 * Uses the same loader id, 112, for initLoader in onCreate and for every restartLoader call, so
 * each restart replaces the single notes query rather than adding another.
 */
public class NazarnyItulah
   extends BaseActivity
   implements LoaderManager.LoaderCallbacks<Cursor> {
   private ListView listView;
   private TextView headerText;
   private RelativeLayout loadingLayout;
   private VerseCursorAdapter cursorAdapter;
   /**
    * Last cursor taken from the adapter. getView and onContextItemSelected overwrite it, and
    * onDestroy closes it.
    */
   private Cursor cursor;
   /**
    * Background colour of unmarked rows, read from a colour resource in onCreate. The context menu
    * compares a row's background against it to pick the mark item's title, and removing a mark
    * fades the row back to it.
    */
   private int defaultColor;
   private ViewGroup rootView;
   /**
    * Single handler instance, used only for the delayed message posted in onNewIntent.
    */
   private final ActivityHandler handler = new ActivityHandler(this);
   /**
    * The colour sheet currently shown, or null. bdikudusMengunj, onPause and onDestroy dismiss it
    * and clear the field.
    */
   private BottomSheetDialog bottomSheet;
   /**
    * Last runnable posted in onNewIntent, kept so that onPause and onDestroy can remove it before
    * it runs.
    */
   private Runnable pendingRunnable;
   /**
    * Set whenever a note dialog is opened from this screen; onDestroy then releases the shared
    * VerseNoteDialog.
    */
   private boolean notesChanged;
   /**
    * Set to this in onCreate. It is used for the LoaderManager calls and for the isFinishing check
    * before the sheet is shown.
    */
   private AppCompatActivity hostActivity;
   /**
    * List position taken from the "Ver" extra. It counts the header row, and 0 means no scroll is
    * done.
    */
   private int verseIndex;
   /**
    * Font size preference, read once in onCreate. onResume turns it into a font scale.
    */
   private int fontSize;
   /**
    * Holder of the row most recently bound in getView; onDestroy clears it.
    */
   private VerseCursorAdapter.ViewHolder selectedHolder;

    /**
     * Cursor columns bound by the adapter, paired by index with viewIds: "texto" goes to
     * lminyaBagia, "numero" to sataskuBabel, and so on. Both arrays must therefore keep the same
     * length and order.
     */
    String[] columnNames = {"texto", "numero", "capitulo", "notas","date"};
    int[] viewIds = {R.id.lminyaBagia, R.id.sataskuBabel, R.id.bmenanSemua, R.id.klihatSepul, R.id.cberpaliKetaku};

    private static class ActivityHandler
       extends Handler {
        /**
         * The activity is held weakly, so a handler that outlives it while a delayed post is
         * pending does not keep it in memory.
         */
        private final WeakReference<NazarnyItulah> activityRef;

        public ActivityHandler(NazarnyItulah activity) {
            this.activityRef = new WeakReference<NazarnyItulah>(activity);
        }
    }

    /**
     * Handles a click on a view chosen by its id: colour buttons, bookmark, note, copy and share.
     * It acts on the verse that saveAndShowBottomSheet stored in prefs, not on the list's current
     * state.
     */
    public void bdikudusMengunj(View view) {
        // Any open sheet is closed first, so every button both does its action and dismisses the
        // sheet.
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

        // These keys are written by saveAndShowBottomSheet; the defaults apply only if nothing was
        // saved yet. pos is the list position including the header row, so it can go straight to
        // getViewAtPosition.
        String idc = prefs.getString("ver_id_color", "1");
        String vere = prefs.getString("sataskuBabelber", "1");
        String text = prefs.getString("ver_text", "");
        String nombre = prefs.getString("ver_nombre_libro", "");
        int pos = prefs.getInt("ver_position_color", 0);
        int pri_col = prefs.getInt("ver_prior_color", defaultColor);
        int cap = prefs.getInt("ver_capitulo", 0);
        final int libro = prefs.getInt("ver_id_libro", 0);

        // v is the on-screen row at that position. The colour branches animate its background
        // between pri_col, the colour the row had when the sheet opened, and the chosen mark
        // colour.
        View v = appHelper.getViewAtPosition(pos, listView);

        final String shareBody = appHelper.buildShareText(context, "Other", nombre, String.valueOf(cap), vere, text);

        // Each colour branch repeats one pattern with a different mark name. A true result from
        // toggleMark fades the row over 300 ms from pri_col to that colour and shows a message. A
        // false result fades it back to pri_col with no message.
        if (view.getId() == R.id.gray) {

            // mark and unmark
            if (selveRa.toggleMark(idc, appHelper.getMarkId("okoyakSembur"))) {
                appHelper.animateBackground(context, v, pri_col, appHelper.getColorByName(context, "okoyakSembur"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
            } else {
                appHelper.animateBackground(context, v, appHelper.getColorByName(context, "okoyakSembur"), pri_col, 300, 0);
            }
        } else if (view.getId() == R.id.blue) {

            // mark and unmark
            if (selveRa.toggleMark(idc, appHelper.getMarkId("eabrahamDikar"))) {
                appHelper.animateBackground(context, v, pri_col, appHelper.getColorByName(context, "eabrahamDikar"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
            } else {
                appHelper.animateBackground(context, v, appHelper.getColorByName(context, "eabrahamDikar"), pri_col, 300, 0);
            }
        } else if (view.getId() == R.id.pink) {

            // mark and unmark
            if (selveRa.toggleMark(idc, appHelper.getMarkId("yterlaBerbal"))) {
                appHelper.animateBackground(context, v, pri_col, appHelper.getColorByName(context, "yterlaBerbal"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
            } else {
                appHelper.animateBackground(context, v, appHelper.getColorByName(context, "yterlaBerbal"), pri_col, 300, 0);
            }
        } else if (view.getId() == R.id.skyblue) {

            // mark and unmark
            if (selveRa.toggleMark(idc, appHelper.getMarkId("jxdwknDiilham"))) {
                appHelper.animateBackground(context, v, pri_col, appHelper.getColorByName(context, "jxdwknDiilham"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
            } else {
                appHelper.animateBackground(context, v, appHelper.getColorByName(context, "jxdwknDiilham"), pri_col, 300, 0);
            }
        } else if (view.getId() == R.id.marineblue) {

            // mark and unmark
            if (selveRa.toggleMark(idc, appHelper.getMarkId("jihtmzUmurm"))) {
                appHelper.animateBackground(context, v, pri_col, appHelper.getColorByName(context, "jihtmzUmurm"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
            } else {
                appHelper.animateBackground(context, v, appHelper.getColorByName(context, "jihtmzUmurm"), pri_col, 300, 0);
            }
        } else if (view.getId() == R.id.yellow) {

            // mark and unmark
            if (selveRa.toggleMark(idc, appHelper.getMarkId("pbertaBijak"))) {
                appHelper.animateBackground(context, v, pri_col, appHelper.getColorByName(context, "pbertaBijak"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
            } else {
                appHelper.animateBackground(context, v, appHelper.getColorByName(context, "pbertaBijak"), pri_col, 300, 0);
            }
        } else if (view.getId() == R.id.orange) {

            // mark and unmark
            if (selveRa.toggleMark(idc, appHelper.getMarkId("xsusulDipakai"))) {
                appHelper.animateBackground(context, v, pri_col, appHelper.getColorByName(context, "xsusulDipakai"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
            } else {
                appHelper.animateBackground(context, v, appHelper.getColorByName(context, "xsusulDipakai"), pri_col, 300, 0);
            }
        } else if (view.getId() == R.id.violet) {

            // mark and unmark
            if (selveRa.toggleMark(idc, appHelper.getMarkId("xambillaKemarau"))) {
                appHelper.animateBackground(context, v, pri_col, appHelper.getColorByName(context, "xambillaKemarau"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
            } else {
                appHelper.animateBackground(context, v, appHelper.getColorByName(context, "xambillaKemarau"), pri_col, 300, 0);
            }
        } else if (view.getId() == R.id.green) {

            // mark and unmark
            if (selveRa.toggleMark(idc, appHelper.getMarkId("mberkilMilik"))) {
                appHelper.animateBackground(context, v, pri_col, appHelper.getColorByName(context, "mberkilMilik"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
            } else {
                appHelper.animateBackground(context, v, appHelper.getColorByName(context, "mberkilMilik"), pri_col, 300, 0);
            }
        } else if (view.getId() == R.id.brown) {

            // mark and unmark
            if (selveRa.toggleMark(idc, appHelper.getMarkId("vpercaKejijik"))) {
                appHelper.animateBackground(context, v, pri_col, appHelper.getColorByName(context, "vpercaKejijik"), 300, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
            } else {
                appHelper.animateBackground(context, v, appHelper.getColorByName(context, "vpercaKejijik"), pri_col, 300, 0);
            }
        } else if (view.getId() == R.id.zlebahPxmay) {
            // Same bookmark toggle as the context menu's fav item, but on the saved id. The
            // message shown depends on the state that toggleBookmark returns.
            if (analytics != null) analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
            // bookmark and unbookmark
            boolean bookmarked = selveRa.toggleBookmark(idc);
            if (bookmarked) {
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dsekejaCedokla)), "SHORT", 1);
            } else {
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wterbakaKenala)), "SHORT", 1);
            }

        } else if (view.getId() == R.id.ebernamaItu) {
            if (analytics != null) analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
            // Open the note dialog
            VerseNoteDialog.INSTANCE.showNoteDialog(context, Integer.parseInt(idc), 2);

            // The flag makes onDestroy release the shared note dialog. idc is parsed as an int
            // because it holds the numeric row id saved from the context menu.
            notesChanged = true;
        } else if (view.getId() == R.id.yrumahkBerlore) {
            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Copy");
            // plain copy
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            // Copies only the verse text, whereas the context menu's copy item copies the whole
            // formatted share text.
            if (clipboard != null) {
                ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), text);
                clipboard.setPrimaryClip(clip);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lmendekaTerpel)), "SHORT", 0);
            }

        } else if (view.getId() == R.id.ibertoHzoax) {
            // Sends shareBody, built above in the "Other" format, as plain text through the system
            // chooser.
            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share");
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zkuasailKulaku));
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.ykaumurSukac)));

        } else if (view.getId() == R.id.epengirYonad) {
            if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share as img");
            // Share as image needs the book's chapter count from getChapterCount, plus the saved
            // book id and chapter number.
            appHelper.shareAsImage(context, "Verse", selveRa.getChapterCount(libro), text, nombre, vere, cap, libro, appHelper.getImageStyle(context));

        }

        view.setSelected(true);
        // The loader is restarted after every button, copy and share included, so the list shows
        // any mark or bookmark change made above.
        LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The id and args are ignored: every loader made here queries the full notes URI with no
        // projection, selection or sort order.
        Uri baseUri = BibleContract.getInstance().notesUri;
        return new CursorLoader(context, baseUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {

        // Make the loader invisible again
        loadingLayout.setVisibility(View.INVISIBLE);

        // The loading overlay is hidden even when data is null or closed. In that case the adapter
        // keeps whatever cursor it had before.
        if (data != null && !data.isClosed()) {

            // bind to the adapter
            cursorAdapter.swapCursor(data);

            // An empty result is still bound, which clears the list, and a long message is shown.
            if (data.getCount() == 0) {
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.amenampTabut)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {

        // Detaches the cursor from the adapter and closes the one it returns, so no row keeps
        // reading a cursor the loader is giving up.
        if (cursorAdapter != null) {
            Cursor temp = cursorAdapter.swapCursor(null);
            if (temp != null) {
                temp.close();
            }
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        int position = info.position;
        // Takes the adapter's current cursor. The "mark" and "libro" columns read later in this
        // method come from the row positioned below.
        this.cursor = this.cursorAdapter.getCursor();
        // info.position counts the header TextView added in onCreate, so the cursor row is one
        // less. For example, a long-press on the first verse gives position 1 and cursor row 0.
        this.cursor.moveToPosition(position - 1);

        if (this.cursor.getCount() != 0 && this.cursor != null) {
            // The row's holder supplies the displayed verse, chapter, book, text, commentary and
            // note, so these values are exactly what the user sees.
            LinearLayout nLayout = (LinearLayout)info.targetView;
            VerseCursorAdapter.ViewHolder holder = (VerseCursorAdapter.ViewHolder)nLayout.getTag();
            TextView vX = holder.verseView;
            TextView tX = holder.textView;
            TextView cX = holder.commentView;
            TextView nX = holder.noteView;
            TextView aX = holder.chapterView;
            TextView lX = holder.bookView;

            // info.id is the adapter row id of the long-pressed row. It is the key for bookmarks,
            // marks and the note dialog.
            String id = String.valueOf(info.id);
            String vere = String.valueOf(vX.getText());
            // getView writes the chapter as "3:", so the colon is removed here, giving "3", before
            // cap is shared or parsed as an int.
            String cap = String.valueOf(aX.getText()).replace(":", "");
            String text = String.valueOf(tX.getText());
            String nombre = String.valueOf(lX.getText());
            String comment = String.valueOf(cX.getText());
            String notes = String.valueOf(nX.getText());

            // share texts
            final String shareFBText = appHelper.buildShareText(context, "FB", nombre, cap, vere, text);
            final String shareOtherText = appHelper.buildShareText(context, "Other", nombre, cap, vere, text);
            final String shareWA = appHelper.buildShareText(context, "WA", nombre, cap, vere, text);

            int itemId = item.getItemId();
            // Each handled item returns true; an id matching none of them falls through to the
            // superclass call at the end.
            if (itemId == R.id.fav) {
                // bookmark and unbookmark

                boolean bookmarked = selveRa.toggleBookmark(id);
                if (bookmarked) {
                    appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dsekejaCedokla)), "SHORT", 1);
                } else {
                    appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wterbakaKenala)), "SHORT", 1);
                }
                // Restarting the loader rebinds the rows, so the new bookmark state shows at once.
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

                return true;

            } else if (itemId == R.id.share) {

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zkuasailKulaku));
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareOtherText);
                sendIntent.setType("text/plain");
                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.ykaumurSukac)));

                return true;

            } else if (itemId == R.id.whats) {
                // If the package check fails nothing is started. An ActivityNotFoundException from
                // startActivity is caught. The item returns true in every case.
                if (appHelper.isWhatsAppInstalled(context)) {
                    // share it to WhatsApp
                    try {
                        if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        Intent whatsappIntent = new Intent();
                        whatsappIntent.setAction(Intent.ACTION_SEND);
                        whatsappIntent.setPackage("com.whatsapp");
                        whatsappIntent.putExtra(Intent.EXTRA_TEXT, shareWA);
                        whatsappIntent.setType("text/plain");
                        startActivity(whatsappIntent);
                    } catch (ActivityNotFoundException ex) {
                    }
                }

                return true;
            } else if (itemId == R.id.face) {
                // The quote carries the FB-format share text. The content URL is this app's store
                // listing, built from getPackageName.
                if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Facebook");

                // share it to Facebook
                ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                    .setQuote(shareFBText)
                    .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()+ "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                    .build();
                ShareDialog shareDialog = new ShareDialog(this);

                shareDialog.show(shareLinkContent);
                return true;
            } else if (itemId == R.id.note) {
                // Open the note dialog
                VerseNoteDialog.INSTANCE.showNoteDialog(context, Integer.parseInt(id), 2);

                // Same flag as in bdikudusMengunj; onDestroy uses it to release the dialog.
                notesChanged = true;
                return true;
            } else if (itemId == R.id.copy) {
                // plain copy
                ClipboardManager clipboard =  (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    // Copies the full "Other" share text, reference included, not only the verse
                    // text.
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareOtherText);

                    clipboard.setPrimaryClip(clip);
                    appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lmendekaTerpel)), "SHORT", 0);
                }
                return true;
            } else if (itemId == R.id.copycom) {
                // An empty commentary copies nothing, but the item is still consumed.
                if (!comment.equals("")) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comment);

                        clipboard.setPrimaryClip(clip);
                        appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lmendekaTerpel)), "SHORT", 0);
                    }
                }
                return true;
            } else if (itemId == 7777) {
                // copy note
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Item 7777 is the one that onCreateContextMenu adds when a note is displayed.
                // notes is the displayed text, so it includes the quotation marks that getView
                // adds.
                if (clipboard != null) {
                    ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), notes);

                    clipboard.setPrimaryClip(clip);
                    appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lmendekaTerpel)), "SHORT", 0);
                }
                return true;

            } else if (itemId == R.id.mark) {
                // change background color
                ColorDrawable background = (ColorDrawable) nLayout.getBackground();
                // The cast holds because getView sets every row's background with
                // setBackgroundColor, which installs a ColorDrawable. Its colour becomes the prior
                // colour passed to the sheet, or the start colour of the fade.
                int verColor = background.getColor();

                // The cursor's "mark" column decides the action. "0" opens the colour sheet; any
                // other value clears the mark with toggleMark(id, 0) and fades the row to
                // defaultColor over 300 ms.
                String col = this.cursor.getString(this.cursor.getColumnIndexOrThrow("mark"));
                int libro = Integer.parseInt(this.cursor.getString(this.cursor.getColumnIndexOrThrow("libro")));
                if (col.equals("0")) {

                    // Open bottom dialog for marking verse
                    saveAndShowBottomSheet(id, position, verColor, vere, text, nombre, Integer.parseInt(cap), libro);

                } else {

                    // remove mark
                    selveRa.toggleMark(id, 0);

                    appHelper.animateBackground(context, nLayout, verColor, defaultColor, 300, 0);
                    appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sbilangaPuaknya)), "SHORT", 3);
                }
                // The loader restarts here even when only the sheet was opened; bdikudusMengunj
                // restarts it again once a button is clicked.
                LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

                return true;
            } else if (itemId == R.id.share_as_img) {
                if (analytics != null) analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                int libro = Integer.parseInt(this.cursor.getString(this.cursor.getColumnIndexOrThrow("libro")));
                // cap was stripped of its colon above, so it parses as the chapter number here.
                appHelper.shareAsImage(context, "Verse", selveRa.getChapterCount(libro), text, nombre, vere, Integer.parseInt(cap), libro, appHelper.getImageStyle(context));

                return true;
            }
        }

        // Reached for unmatched item ids, and also when the cursor has no rows.
        return super.onContextItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.siang_supay);

        hostActivity = this;

        // Apply status bar color
        appHelper.applyWindowStyle(context, getWindow());

        // Apply custom ActionBar layout
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false); // Disable title as we use our own
            View customView = LayoutInflater.from(this).inflate(R.layout.malahan_akhay, null);
            headerText = customView.findViewById(R.id.ydikuburMenyert);
            actionBar.setCustomView(customView);
            actionBar.setDisplayShowCustomEnabled(true);
        }

        TersemKeduadu.counter = 0;
        if (analytics != null) analytics.logScreen(this, "Notes");

        this.headerText.setText(this.getResources().getString(R.string.vmulutkAnakku));
        // The default font size comes from a string resource that is parsed as an int.
        this.fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.wmemataKelahir)));
        // The verse format is kept in a static field so that getView can pass it to convertText.
        TersemKeduadu.verseFormat = prefs.getString("etitahtiBjusx", "DEFAULT");

        // forceLoad starts the notes query right away; onLoadFinished then fills the adapter
        // created further down.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        // Same colour resource as the loading overlay's background, so unmarked rows match it.
        this.defaultColor = this.getResources().getColor(R.color.wsuamimMenyang);
        rootView = findViewById(android.R.id.content);

        // Verse position to scroll to
        Bundle intent = this.getIntent().getExtras();
        if (intent != null) {
            // The "Ver" extra gives the list position to scroll to. A missing key reads as 0,
            // which means no scroll.
            verseIndex = intent.getInt("Ver");
        }

        this.listView = this.findViewById(R.id.dhesybonMiryam);
        this.listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        // The overlay is added on top of the content root, with a 100 by 100 px centred spinner.
        // It covers the list until onLoadFinished makes it invisible.
        this.loadingLayout = new RelativeLayout(this);
        this.loadingLayout.setBackgroundColor(this.getResources().getColor(R.color.wsuamimMenyang));
        ProgressBar progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        progressBar.setLayoutParams(new android.view.ViewGroup.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar.setIndeterminate(true);
        // The same ProgressBar is also set as the list's empty view before it is placed in the
        // overlay.
        this.listView.setEmptyView(progressBar);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(100, 100);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.loadingLayout.addView(progressBar, params);
        this.rootView.addView(loadingLayout);

        // Add a TextView as ListView header to display the title
        TextView headerTextView = new TextView(this);
        // This title becomes the list's first row. It is added as not selectable with null data,
        // but it still shifts every list position by one, which onContextItemSelected and
        // verseIndex account for.
        headerTextView.setText(this.getResources().getString(R.string.vmulutkAnakku));
        // setTextSize(float) takes scaled pixels, so 34 is in sp; the padding is 15 dp on the
        // start, top and bottom.
        headerTextView.setTextSize(34);
        headerTextView.setTextColor(getResources().getColor(R.color.cdisampaMelekat)); 
        headerTextView.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
        headerTextView.setGravity(Gravity.START);
        
        // A freshly made TextView has no layout params, so the first branch normally runs. A
        // header row needs ListView params with full width and wrapped height.
        ListView.LayoutParams headerParams = (ListView.LayoutParams) headerTextView.getLayoutParams();
        if (headerParams == null) {
            headerParams = new ListView.LayoutParams(ListView.LayoutParams.MATCH_PARENT, ListView.LayoutParams.WRAP_CONTENT);
        } else {
            headerParams.width = ListView.LayoutParams.MATCH_PARENT;
            headerParams.height = ListView.LayoutParams.WRAP_CONTENT;
        }
        headerTextView.setLayoutParams(headerParams);
        listView.addHeaderView(headerTextView, null, false);

        // The adapter starts with no cursor and receives one in onLoadFinished. Its getView is
        // overridden to restyle each row after the base binding.
        this.cursorAdapter = new VerseCursorAdapter(this, R.layout.saudara_mengep, null, columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 2) {

             @Override
            public View getView(final int position, View convertView, ViewGroup parent) {

                // Refreshing the field on each bind lets other methods see the adapter's latest
                // cursor.
                cursor = getCursor();

                // Now use the normal way to display the view
                convertView = super.getView(position, convertView, parent);

                // The holder's views are taken after super.getView has bound the column text into
                // them.
                selectedHolder = (VerseCursorAdapter.ViewHolder) convertView.getTag();

                final TextView vX = selectedHolder.verseView;
                final TextView cX = selectedHolder.chapterView;
                final TextView lX = selectedHolder.bookView;
                final TextView coX = selectedHolder.commentView;
                final TextView noX = selectedHolder.noteView;
                final ImageView ovX = selectedHolder.menuButton;
                final ImageView sX = selectedHolder.shareButton;

                final String cap = cX.getText().toString();
                final String vere = vX.getText().toString();
                // The displayed text is run through convertText with the stored verse format, then
                // parsed as HTML below.
                final String text = appHelper.convertText(selectedHolder.textView.getText().toString(), TersemKeduadu.verseFormat);

                // These columns are read after super.getView, which is relied on to leave the
                // cursor on this row.
                final String col = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                final String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));

                // Chapter and verse are parsed from the text that super.getView bound, before the
                // colon is added to the chapter view below.
                int chapterNumber = Integer.parseInt(cap);
                int verseNumber = Integer.parseInt(vere);
                int libro = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // The book id is mapped to a book number for the commentary and note lookups, and
                // to a book name for display.
                final int bookNumber = selveRa.getBookNumber(libro);
                final String nombre = selveRa.getBookName(libro);
                final int libron = libro;


                selectedHolder.textView.setText(Html.fromHtml(text));
                selectedHolder.bookView.setText(nombre);
                // Adding the colon here is why onContextItemSelected removes it again: chapter 3
                // is shown as "3:".
                cX.setText(String.format("%s:", cap));

                // A mark value of "0" means the verse is unmarked. Any other value is turned into
                // a colour through getColorName.
                if (!col.equals("0")) {
                    convertView.setBackgroundColor(appHelper.getColorByName(context, appHelper.getColorName(Integer.parseInt(col))));
                    // When the modType preference is 2, marked rows also get different share, menu
                    // and label colours.
                    if (prefs.getInt("modType", 1) == 2) {
                        sX.setColorFilter(NazarnyItulah.this.context.getResources().getColor(R.color.obaptisaMenama));
                        ovX.setColorFilter(NazarnyItulah.this.context.getResources().getColor(R.color.okacangOhxyd));
                        cX.setTextColor(NazarnyItulah.this.context.getResources().getColor(R.color.okacangOhxyd));
                        vX.setTextColor(NazarnyItulah.this.context.getResources().getColor(R.color.okacangOhxyd));
                        lX.setTextColor(NazarnyItulah.this.context.getResources().getColor(R.color.okacangOhxyd));
                    }
                } else {
                    // Unmarked rows reset background, icon and label colours on every bind,
                    // because a recycled view may still carry a marked row's styling.
                    convertView.setBackgroundColor(NazarnyItulah.this.defaultColor);
                    sX.setColorFilter(NazarnyItulah.this.context.getResources().getColor(R.color.jnabinabPeris));
                    ovX.setColorFilter(NazarnyItulah.this.context.getResources().getColor(R.color.cdisampaMelekat));
                    cX.setTextColor(NazarnyItulah.this.context.getResources().getColor(R.color.obaptisaMenama));
                    vX.setTextColor(NazarnyItulah.this.context.getResources().getColor(R.color.obaptisaMenama));
                    lX.setTextColor(NazarnyItulah.this.context.getResources().getColor(R.color.obaptisaMenama));
                }
                // Italic if necessary
                selectedHolder.textView.setTypeface(null, bis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);

                String notes;

				// Add comment at the end
                if (getResources().getString(R.string.akekuasMengemb).equals("1")) {
                    // Commentary shows only when the akekuasMengemb resource is "1" and
                    // getCommentary returns text. Otherwise the view is hidden and emptied, and
                    // onCreateContextMenu then hides the copy-commentary item.
                    String comment = selveRa.getCommentary(bookNumber, chapterNumber, verseNumber);
					
                    if (comment != null) {
                        coX.setVisibility(View.VISIBLE);
                        coX.setText(Html.fromHtml(comment));
					} else {
                        coX.setVisibility(View.GONE);
                        coX.setText("");
					}
                } else {
                    coX.setVisibility(View.GONE);
                    coX.setText("");
				}

                // Add mininote if required
                if (getResources().getString(R.string.kmembiBertol).equals("1")) {
                    // The note is looked up by book number, chapter and verse, the same key used
                    // for the commentary.
                    notes = selveRa.getNoteText(bookNumber, chapterNumber, verseNumber);
                    if (notes != null) {
                        noX.setVisibility(View.VISIBLE);
                        // Only the note's text is shown, in quotes: the stored "pray|date|id"
                        // shows as "pray" with quotation marks around it.
                        noX.setText(String.format("\"%s\"", notes.split("\\|(?=[^|]*(\\|[^|]*)?$)")[0]));
					} else {
                        noX.setVisibility(View.GONE);
					}
                } else {
                    noX.setVisibility(View.GONE);
                }
                // Finally define onClick for opening views in parent activity
                convertView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                     
                        // A tap opens this verse through openVerse, with its chapter count and the
                        // "Note" tag. The listener is set again on every bind, so a recycled view
                        // uses the values of the row it now shows.
                        appHelper.openVerse(context, nombre, chapterNumber, libron, verseNumber, selveRa.getChapterCount(libron), 0, "Note");

                    }
                });

                // The row's menu button opens the same context menu as a long-press.
                ovX.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	openContextMenu(v);
                    }
                });

                sX.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        // Shares the row through the share dialog, with the FB-format text as the
                        // quote and the app's store listing as the link.
                        String shareBody = appHelper.buildShareText(context, "FB", nombre, cap, vere, text);

                        if (analytics != null) analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                                .setQuote(shareBody)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        ShareDialog shareDialog = new ShareDialog(NazarnyItulah.this);
                        shareDialog.show(shareLinkContent);

                    }
                });
                return convertView;
            }

        };

        this.listView.setAdapter(this.cursorAdapter);
        // Registering the list enables the long-press context menu that onCreateContextMenu
        // builds.
        this.registerForContextMenu(this.listView);
        // This listener only marks the tapped view as selected; opening the verse is done by each
        // row's own click listener set in getView.
        this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Highlight the selected item
                view.setSelected(true);
            }
        });

        // Scroll if there is a pending verse
        if (verseIndex != 0) {
        	// Posted so that the selection is applied on a later pass of the main thread's queue,
        	// once the list has been set up.
        	listView.post(new Runnable() {
                public void run() {
                	listView.setSelection(verseIndex);
                }
        	});
        }

        
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
    	// The menu is adjusted from the long-pressed row's views: the commentary and note text
    	// decide which copy items appear.
    	this.getMenuInflater().inflate(R.menu.belaka_kenal, menu);
    	
        MenuItem favmenu = menu.findItem(R.id.fav);
        MenuItem mark = menu.findItem(R.id.mark);
        MenuItem wamenu = menu.findItem(R.id.whats);
        MenuItem notemenu = menu.findItem(R.id.note);
        MenuItem cpycom = menu.findItem(R.id.copycom);
        MenuItem listn = menu.findItem(R.id.listen);


        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        LinearLayout layout = (LinearLayout)info.targetView;
        
        VerseCursorAdapter.ViewHolder b = (VerseCursorAdapter.ViewHolder)layout.getTag();
        TextView cX = b.commentView;
        TextView nX = b.noteView;

    	String id = String.valueOf(info.id);
        String comment = String.valueOf(cX.getText());
        String note = String.valueOf(nX.getText());

        // The listen item is hidden on this screen in every case.
        listn.setVisible(false);

        // Copy-commentary is hidden when commentary is turned off, when the view is empty, or when
        // it holds the same text as the lmendekaTerpel string.
        if (this.getResources().getString(R.string.akekuasMengemb).equals("0")) {
            cpycom.setVisible(false);
        }
        if (comment.equals("") || comment.contentEquals(context.getResources().getText(R.string.lmendekaTerpel))) {
            cpycom.setVisible(false);
        }

        // Change the Context Menu for the note dialog
        if (this.getResources().getString(R.string.kmembiBertol).equals("0")) {
            notemenu.setVisible(false);
        } else {
            // When a note is displayed, the note item gets a different title, and an extra item
            // with id 7777 and order 9 is added. onContextItemSelected copies the note for that
            // id.
            if (!note.equals("")) {
                notemenu.setTitle(this.getResources().getText(R.string.hsukariBeser));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.rbersenBalak));
            }
        }
        
        // show whats App
        wamenu.setVisible(appHelper.isWhatsAppInstalled(context));

        // Bookmarked verses
        if (selveRa.isBookmarked(id)) {
        	// A bookmarked verse gets a different title on the fav item; otherwise the title from
        	// the menu resource stays.
        	favmenu.setTitle(this.getResources().getText(R.string.htangkapHarum));
        }

        // check if mark is default color
        ColorDrawable background = (ColorDrawable) layout.getBackground();
        // Comparing the row's background with defaultColor chooses between the two mark titles.
        // This relies on getView having set a ColorDrawable background.
        int verColor = background.getColor();
        if (verColor == defaultColor) {
            mark.setTitle(this.getResources().getText(R.string.zkegeramBanyak));
        } else {
            mark.setTitle(this.getResources().getText(R.string.nbukankaPeram));
        }
        
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// Show dividers between menu groups

 		MenuCompat.setGroupDividerEnabled(menu, true);
 		this.getMenuInflater().inflate(R.menu.makedon_meman, menu);

        MenuItem btnNotes = menu.findItem(R.id.menu_notes);
        MenuItem btnStore = menu.findItem(R.id.menu_store);
        MenuItem btnVideo = menu.findItem(R.id.menu_video);

        // The store and video items show only when isFeatureEnabled allows "str" and "vid". The
        // notes item is hidden in every case.
        if (!appHelper.isFeatureEnabled(context, "str")) {
            btnStore.setVisible(false);
        }

        if (!appHelper.isFeatureEnabled(context, "vid")) {
            btnVideo.setVisible(false);
        }

        btnNotes.setVisible(false);
 		return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the delayed message from onNewIntent so it cannot run after destruction.
        if (handler!=null && pendingRunnable!=null) {
            handler.removeCallbacks(pendingRunnable);
        }
        // Detaching the adapter's cursor, closing the kept cursor and clearing the adapter leaves
        // no view holding the query results.
        if (cursorAdapter != null) cursorAdapter.swapCursor(null);
        if (cursor != null) cursor.close();
        if (listView != null) listView.setAdapter(null); // Avoid memory leak
        if (selectedHolder != null) selectedHolder = null;
        // The shared note dialog is released only if this screen opened it.
        if (notesChanged) VerseNoteDialog.INSTANCE.release();
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Storing the new intent means later getIntent calls see its extras.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        int notes;
        if (extras != null) {
            // A non-zero "qakujauhDindin" extra reloads the list and shows one of two messages 300
            // ms later. A value of 1 picks cmeminVdwmu, and any other non-zero value picks
            // dmengumLahiria.
            if ((notes = extras.getInt("qakujauhDindin")) != 0) {

        	    LoaderManager.getInstance(hostActivity).restartLoader(112, null, this);

                final int resId = notes == 1 ? R.string.cmeminVdwmu : R.string.dmengumLahiria;
                // The runnable is kept in pendingRunnable so that onPause and onDestroy can cancel
                // it.
                handler.postDelayed(pendingRunnable = new Runnable() {

                    @Override
                    public void run() {
                        appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(resId)), "LONG", 0);
                    }
                }, 300);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Most items pick an intent that is started at the end. The store and video items hand off
        // to openFeature and return at once.
        Intent intent = null;
        int id = item.getItemId();
        if (id == R.id.menu_fav) {
            if (analytics != null) analytics.logEvent(context, "Note menu", "Click", "Favorites");
            intent = new Intent(this, MenghBeginil.class);
        } else if (id == R.id.menu_high) {
            if (analytics != null) analytics.logEvent(context, "Note menu", "Click", "Marked");
            intent = new Intent(this, MakedoSorgawi.class);
        } else if (id == R.id.menu_feedback) {
            if (analytics != null) analytics.logEvent(context, "Note menu", "Click", "Feedback");
            Intent emailIntent = new Intent(Intent.ACTION_SEND);

            // Feedback opens a chooser for an email message to the address in a string resource,
            // with the package name added to the subject.
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{this.getResources().getString(R.string.btuhanhHaran)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getResources().getString(R.string.emajulaPekerj) + ": " + getPackageName());
            emailIntent.setType("message/rfc822");
            intent = Intent.createChooser(emailIntent, this.getResources().getString(R.string.nvyxzqPagipag));
        } else if (id == R.id.menu_settings){
            if (analytics != null) analytics.logEvent(context, "Note menu", "Click", "Settings");
            intent = new Intent(this, DamsyiSempi.class);
        } else if (id == R.id.menu_store) {
            if (analytics != null) analytics.logEvent(this.context, "Note menu", "Click", "Store");
            appHelper.openFeature(this.context, "str");
            return true;
        } else if (id == R.id.menu_video) {
            if (analytics != null) analytics.logEvent(this.context, "Note menu", "Click", "Video");
            appHelper.openFeature(this.context, "vid");
            return true;
        } else if (id == R.id.menu_ads) {
            if (analytics != null) analytics.logEvent(context, "Note menu", "Click", "Remove ads");
            // If either of the two resource strings is empty, no screen opens, but the item is
            // still consumed.
            if (this.context.getResources().getString(R.string.fkecuraMemegan).equals("") ||
                this.context.getResources().getString(R.string.udidasTurut).equals(""))
            return true;
            intent = new Intent(this, DirayaPatung.class);
        } else if (id == R.id.menu_home) {
            if (analytics != null) analytics.logEvent(context, "Note menu", "Click", "Home");
            intent = new Intent(this, MainActivity.class);
        } else if (id == android.R.id.home) {
            // intent stays null here, so after going back, control also reaches the superclass
            // call.
            this.onBackPressed();
        }

        if (intent != null) {
            startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the foreground drops the pending message and any open sheet. The verse saved in
        // prefs stays until the next saveAndShowBottomSheet overwrites it.
        if (handler!=null && pendingRunnable!=null) {
            handler.removeCallbacks(pendingRunnable);
        }
        if (bottomSheet != null) {
            bottomSheet.dismiss();
            bottomSheet.cancel();
            bottomSheet = null;
        }

    }


    @Override
	public void onResume() {
		// The font scale is 1 + fontSize / 10: a fontSize of 5 gives 1.5 and 0 gives 1.0. fontSize
		// is read only in onCreate.
		super.onResume();
		
        // Apply font size preference
        this.appHelper.applyFontScale(this,getResources().getConfiguration(),1 + fontSize / 10f);
        
	    // Clear extra data
	    prefs.edit().putString("ExtraData", "").apply();

    }

    @Override
    public void onStop() {
        super.onStop();

    }
    /**
     * Stores the chosen verse in prefs before showing the colour sheet, because bdikudusMengunj
     * reads it back from there. The values outlive the sheet, and the next call overwrites them.
     */
    public void saveAndShowBottomSheet(final String idc, final int position, final int pri_col, final String vere, final String text, final String nombre, final int cap, final int libro) {

        // runOnUiThread ensures that the prefs write and the dialog creation happen on the main
        // thread, whichever thread calls this method.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Save the selected verse
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putString("ver_id_color", idc);
                prefsEditor.putInt("ver_position_color", position);
                prefsEditor.putInt("ver_prior_color", pri_col);
                prefsEditor.putInt("ver_capitulo", cap);
                prefsEditor.putInt("ver_id_libro", libro);
                prefsEditor.putString("sataskuBabelber", vere);
                prefsEditor.putString("ver_text", text);
                prefsEditor.putString("ver_nombre_libro", nombre);
                // apply writes to disk in the background but updates the in-memory prefs at once,
                // so bdikudusMengunj sees these values as soon as a button is clicked.
                prefsEditor.apply();

                // Pick the layout by API level
                int layoutRes = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                    R.layout.member_mesir : R.layout.pimpin_bertind;
                // Lollipop and later inflate one sheet layout; earlier versions inflate another.
                View sheetView = getLayoutInflater().inflate(layoutRes, null);
                
                // A new dialog replaces the field on each call; bdikudusMengunj, onPause and
                // onDestroy dismiss whichever dialog it holds.
                bottomSheet = new BottomSheetDialog(NazarnyItulah.this);
                bottomSheet.setContentView(sheetView);
                
                // Show only if the activity is not finishing
                if (hostActivity != null && !hostActivity.isFinishing()) {
                    bottomSheet.show();
                }
            }
        });
    }

}
