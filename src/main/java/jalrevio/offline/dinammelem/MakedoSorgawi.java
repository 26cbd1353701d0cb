/*
 * Lists the highlighted verses from a content provider through a CursorLoader with id 112, with a
 * full-screen spinner overlay covering the screen until the first load finishes. An anonymous
 * VerseCursorAdapter subclass binds each row. It colours the row by its mark value, adds
 * commentary and note text when their resource flags are "1", and wires row tap, menu icon and
 * Facebook share. A long press opens a context menu whose handlers read the pressed row's
 * ViewHolder and the adapter cursor. The bookmark and mark handlers restart loader 112 to refresh
 * the list, and a note dialog's result returns through onNewIntent, which restarts it too. The
 * options menu opens other screens, and onDestroy detaches the adapter and closes the last cursor
 * it saw.
 */
package jalrevio.offline.dinammelem;

import adapter.VerseCursorAdapter;
import app.dialog.VerseNoteDialog;

import jalrevio.offline.MainActivity;
import jalrevio.offline.R;
import jalrevio.offline.TersemKeduadu;
import jalrevio.offline.BaseActivity;
import jalrevio.offline.baptissebulan.DamsyiSempi;
import jalrevio.offline.baptissebulan.BibleContract;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

/**
 * Silences warnings from deprecated calls used below, such as Resources.getColor(int) and the
 * one-argument Html.fromHtml.
 */
@SuppressWarnings("deprecation")
public class MakedoSorgawi extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
    private ListView listView;
    private VerseCursorAdapter adapter;
    /**
     * Reassigned to the adapter's cursor on every getView call and again in onContextItemSelected;
     * onDestroy closes whatever it last held.
     */
    private Cursor cursor;
    /**
     * Overlay holding the large spinner; onCreate adds it over the content and onLoadFinished
     * hides it.
     */
    private RelativeLayout loadingContainer;
    private ViewGroup rootView;
    /**
     * Background given to rows whose mark is "0"; onCreateContextMenu compares a row's background
     * with it to choose the mark item's title.
     */
    private int highlightColor;
    /**
     * The activity itself, so the listeners below can pass it to LoaderManager.getInstance.
     */
    private AppCompatActivity loaderOwner;
    /**
     * List position taken from the "Ver" extra; 0, or no extras at all, means the list is not
     * scrolled.
     */
    private int initialVerse;
    /**
     * Read from prefs in onCreate and turned into a font scale in onResume.
     */
    private int fontSize;
    private TextView headerText;

    /**
     * Holder of the row most recently built by getView, not of a row the user picked; onDestroy
     * clears it.
     */
    private VerseCursorAdapter.ViewHolder selectedHolder;

    /**
     * Set once the note dialog is opened, so onDestroy knows to call VerseNoteDialog release.
     */
    private boolean notesChanged;

    /**
     * The CursorLoader queries this URI, and the mark handler notifies it so content observers
     * reload.
     */
    private final Uri contentUri = BibleContract.getInstance().highlightedUri;

    /**
     * Cursor columns bound in order to the view ids in viewIds, so both arrays must keep the same
     * length and order.
     */
    String[] columnNames = {"texto", "numero", "capitulo"};

    int[] viewIds = {R.id.lminyaBagia, R.id.sataskuBabel, R.id.bmenanSemua};

    /**
     * Queries every row at contentUri with no projection, selection or sort order, so rows come in
     * the provider's order. The id and bundle are ignored, so every restart of loader 112 reruns
     * this same query.
     */
    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
        return new CursorLoader(context, contentUri, null, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> cursorLoader, Cursor cursor) {
        // Hidden even when the cursor is null or closed, so the overlay never stays up after a
        // load.
        loadingContainer.setVisibility(View.INVISIBLE);
        // A null or closed cursor is not swapped in, and the adapter keeps the cursor it already
        // had.
        if (cursor != null && !cursor.isClosed()) {
            // swapCursor, unlike changeCursor, does not close the previous cursor.
            adapter.swapCursor(cursor);
            // An empty result leaves the list empty and shows a long message.
            if (cursor.getCount() == 0) {
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.cdipanggMuridm)), "LONG", 0);
            }
        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> arg0) {
        if (adapter != null) {
            // Detaches the cursor so the list stops reading from it, then closes the cursor the
            // adapter gave back.
            Cursor oldCursor = adapter.swapCursor(null);
            if (oldCursor != null) {
                oldCursor.close();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Only delegates; the up button in onOptionsItemSelected routes through this method.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bertamb_bangkit);

        loaderOwner = this;

        appHelper.applyWindowStyle(context, getWindow());

        // The title sits in a custom action bar view, so headerText is only assigned when the
        // support action bar exists.
        ActionBar ac = getSupportActionBar();
        if (ac != null) {
            ac.setDisplayHomeAsUpEnabled(true);
            ac.setDisplayShowHomeEnabled(true);
            ac.setDisplayShowTitleEnabled(false);
            LayoutInflater li = LayoutInflater.from(this);
            View customView = li.inflate(R.layout.malahan_akhay, null);
            headerText = customView.findViewById(R.id.ydikuburMenyert);
            ac.setCustomView(customView);
            ac.setDisplayShowCustomEnabled(true);
        }
        TersemKeduadu.counter = 0;

        if (analytics != null) analytics.logScreen(this, "Highlighted");
        headerText.setText(getResources().getString(R.string.bterhibuHatihat));
        // The default font size is a string resource parsed as an int, so it must hold a plain
        // number or parseInt throws.
        fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.wmemataKelahir)));
        // verseFormat is a static on TersemKeduadu that getView reads when converting verse text,
        // so it is set before any row binds.
        TersemKeduadu.verseFormat = prefs.getString("etitahtiBjusx", "DEFAULT");
        // forceLoad starts the query at once. Its result reaches onLoadFinished later on the main
        // thread, by which time the adapter created below exists.
        LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();

        // Same colour as the overlay background set below.
        highlightColor = getResources().getColor(R.color.wsuamimMenyang);
        rootView = findViewById(android.R.id.content);
        // Extras are optional; without them initialVerse keeps its default of 0.
        Bundle bun_temp = getIntent().getExtras();
        if (bun_temp != null) {
            initialVerse = bun_temp.getInt("Ver");
        }
        listView = findViewById(R.id.dhesybonMiryam);
        // Single choice mode lets the item-click handler mark one row as selected.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        loadingContainer = new RelativeLayout(this);
        loadingContainer.setBackgroundColor(getResources().getColor(R.color.wsuamimMenyang));
        // One spinner serves both as the list's empty view and as the overlay's content.
        ProgressBar pb_temp = new ProgressBar(this, null, android.R.attr.progressBarStyleLarge);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        pb_temp.setLayoutParams(params);
        pb_temp.setIndeterminate(true);
        // ListView shows this spinner while the adapter is empty and hides it when rows exist,
        // even though the spinner lives inside the overlay.
        listView.setEmptyView(pb_temp);

        // A 100 by 100 pixel box centred in the overlay; addView with these params replaces the
        // MATCH_PARENT params set on the spinner above.
        RelativeLayout.LayoutParams relativeLP = new RelativeLayout.LayoutParams(100, 100);
        relativeLP.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingContainer.addView(pb_temp, relativeLP);
        // Added last to android.R.id.content, so it covers the inflated layout.
        rootView.addView(loadingContainer);

        // Large title that scrolls with the list as its header row, with the same text as the
        // action bar title.
        TextView headerTextView = new TextView(this);
        headerTextView.setText(getResources().getString(R.string.bterhibuHatihat));
        headerTextView.setTextSize(34.0F);
        headerTextView.setTextColor(getResources().getColor(R.color.cdisampaMelekat));
        headerTextView.setPadding(appHelper.dpToPx(context, 15.0F), appHelper.dpToPx(context, 15.0F), 0, appHelper.dpToPx(context, 15.0F));
        headerTextView.setGravity(Gravity.START);
        // A freshly built TextView has no layout params, so the else branch normally runs; a list
        // header needs AbsListView params.
        AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) headerTextView.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        headerTextView.setLayoutParams(layoutParams);
        // Added before setAdapter, and not selectable. It takes list position 0, so every list
        // position is the adapter position plus one.
        listView.addHeaderView(headerTextView, null, false);
        // CREATE ADAPTER
        adapter = new VerseCursorAdapter(this, R.layout.pelat_katan, null, columnNames, viewIds, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER, 1) {
            // The base adapter binds the three mapped columns, and this method reads those
            // TextViews back and fills in the rest: book name, colours, italics, commentary, note
            // and the three click listeners. Row values come both from the bound views and from
            // the cursor that super.getView has already moved to pos.
            @Override
            public View getView(int pos, View v, ViewGroup parent) {
                final View row = super.getView(pos, v, parent);
                // Overwritten on every row drawn.
                selectedHolder = (VerseCursorAdapter.ViewHolder) row.getTag();
                // Positioned on this row by super.getView, so the mark, bis and libro reads below
                // match the row.
                cursor = getCursor();
                // get holder
                final TextView verseView = selectedHolder.textView;
                final TextView numberView = selectedHolder.verseView;
                final TextView chapterView = selectedHolder.chapterView;
                final TextView bookView = selectedHolder.bookView;
                final TextView commentView = selectedHolder.commentView;
                final TextView noteView = selectedHolder.noteView;
                final ImageView menuButton = selectedHolder.menuButton;
                final ImageView shareButton = selectedHolder.shareButton;
                // read the row values
                String chap = chapterView.getText().toString();
                String cVer = numberView.getText().toString();
                // Converted with the shared verseFormat; the result is HTML rendered into
                // verseView further down.
                String verseText = appHelper.convertText(verseView.getText().toString(), TersemKeduadu.verseFormat);
                // mark and bis are compared with equals below, so both columns must be non-null.
                String marked = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
                String bis = cursor.getString(cursor.getColumnIndexOrThrow("bis"));
                // parse the numbers from the row text
                int chapter = Integer.parseInt(chap);
                int verse = Integer.parseInt(cVer);
                int book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                // Comment and map lookups use bookNumber, while the book name and code use book directly.
                final int bookNumber = selveRa.getBookNumber(book);
                final String libro = selveRa.getBookName(book);
                verseView.setText(Html.fromHtml(verseText));

                bookView.setText(libro);
                chapterView.setText(String.format("%s:", chap));

                int textColor;
                // Any mark other than "0" colours the row from the mark number, e.g. mark "3"
                // gives getColorByName(context, getColorName(3)). Only when the modType preference
                // (default 1) is 2 are the icons and labels recoloured; otherwise they keep the
                // colours the views already have.
                if (!marked.equals("0")) {
                    row.setBackgroundColor(appHelper.getColorByName(context, appHelper.getColorName(Integer.parseInt(marked))));
                    if (prefs.getInt("modType", 1) == 2) {
                        shareButton.setColorFilter(context.getResources().getColor(R.color.obaptisaMenama));
                        menuButton.setColorFilter(context.getResources().getColor(R.color.okacangOhxyd));
                        textColor = R.color.okacangOhxyd;
                        chapterView.setTextColor(context.getResources().getColor(textColor));
                        numberView.setTextColor(context.getResources().getColor(textColor));
                        bookView.setTextColor(context.getResources().getColor(textColor));
                    }
                } else {
                    // Unmarked rows always get exactly highlightColor, which is what
                    // onCreateContextMenu tests for.
                    row.setBackgroundColor(highlightColor);
                    shareButton.setColorFilter(context.getResources().getColor(R.color.jnabinabPeris));
                    menuButton.setColorFilter(context.getResources().getColor(R.color.cdisampaMelekat));
                    textColor = R.color.obaptisaMenama;
                    chapterView.setTextColor(context.getResources().getColor(textColor));
                    numberView.setTextColor(context.getResources().getColor(textColor));
                    bookView.setTextColor(context.getResources().getColor(textColor));
                }
                // A "bis" value of "1" renders the verse in italics.
                verseView.setTypeface(null, bis.equals("1") ? Typeface.ITALIC : Typeface.NORMAL);
                // The resource flag "1" turns commentary on; any other value hides it.
                if (getResources().getString(R.string.akekuasMengemb).equals("1")) {
                    String comment = selveRa.getCommentary(bookNumber, chapter, verse);
                    if (comment != null) {
                        commentView.setVisibility(View.VISIBLE);
                        commentView.setText(Html.fromHtml(comment));
                    } else {
                        // Cleared as well as hidden because onCreateContextMenu reads this text to
                        // decide whether to offer the copy-comment item.
                        commentView.setVisibility(View.GONE);
                        commentView.setText("");
                    }
                } else {
                    commentView.setVisibility(View.GONE);
                    commentView.setText("");
                }
                // Notes follow the same pattern under their own resource flag; a null lookup means
                // the verse has no note.
                if (getResources().getString(R.string.kmembiBertol).equals("1")) {
                    final String maps = selveRa.getNoteText(bookNumber, chapter, verse);
                    if (maps != null) {
                        noteView.setVisibility(View.VISIBLE);
                        // Only the last two pipes split the stored "text|date|id", so the text
                        // is shown whole, a '|' in it included.
                        noteView.setText(maps.split("\\|(?=[^|]*(\\|[^|]*)?$)")[0]);
                    } else {
                        noteView.setVisibility(View.GONE);
                    }
                } else {
                    noteView.setVisibility(View.GONE);
                }
                // The listener is replaced on every bind, so a recycled row opens its own verse in
                // the reader with the book name, chapter, book number, verse and the book's
                // chapter count.
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        appHelper.openVerse(context, libro, chapter, book, verse, selveRa.getChapterCount(book), 0, "Mark");
                    }
                });
                // MENU BUTTON
                menuButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The menu icon reuses the context menu registered for the list in
                        // onCreate.
                        openContextMenu(v);
                    }
                });
                // FACEBOOK BUTTON
                shareButton.setOnClickListener(new View.OnClickListener() {
                    // Uses chap, cVer and verseText as captured when this row was bound, and
                    // attaches the app's store page with a referrer that names the package.
                    @Override
                    public void onClick(View view) {
                        String facecontent = appHelper.buildShareText(context, "FB", libro, chap, cVer, verseText);
                        if (analytics != null) analytics.logEvent(context, "Verse", "Menu", "Facebook");
                        ShareLinkContent content = new ShareLinkContent.Builder()
                                .setQuote(facecontent)
                                .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                                .build();
                        new ShareDialog(MakedoSorgawi.this).show(content);
                    }
                });
                return row;
            }
        };
        // Header and adapter are both in place before the context menu is registered.
        listView.setAdapter(adapter);
        // Long presses on list rows now build a context menu with AdapterContextMenuInfo.
        registerForContextMenu(listView);
        // A click marks the row as selected and reruns the whole query.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
                arg1.setSelected(true);
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, MakedoSorgawi.this);
            }
        });
        // Posted so the selection runs after layout. The position counts the header, so a "Ver"
        // value of n lands on adapter item n - 1.
        if (initialVerse != 0) {
            listView.post(new Runnable() {
                @Override
                public void run() {
                    listView.setSelection(initialVerse);
                }
            });
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        MenuInflater inflater = getMenuInflater();
        // Items are hidden or retitled below per row; this item set is the same for every row.
        inflater.inflate(R.menu.belaka_kenal, menu);
        MenuItem favItem = menu.findItem(R.id.fav);
        MenuItem markItem = menu.findItem(R.id.mark);
        MenuItem whatsItem = menu.findItem(R.id.whats);
        MenuItem noteItem = menu.findItem(R.id.note);
        MenuItem coms_tocopy = menu.findItem(R.id.copycom);
        MenuItem listen = menu.findItem(R.id.listen);
        // get info current item
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        // The casts require each row root to be a LinearLayout tagged with its ViewHolder.
        LinearLayout row = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder hold = (VerseCursorAdapter.ViewHolder) row.getTag();
        final TextView commentView = hold.commentView;
        final TextView noteView = hold.noteView;
        // With a CursorAdapter, info.id is the row's _id value, used below as the bookmark key.
        String rowId = String.valueOf(info.id);
        String comment = String.valueOf(commentView.getText());
        String maps = String.valueOf(noteView.getText());
        // The listen item is always hidden on this screen.
        listen.setVisible(false);

        // Copy-comment is hidden when commentary is off, when the comment text is empty, or when
        // it equals the lmendekaTerpel string.
        if (getResources().getString(R.string.akekuasMengemb).equals("0")) {
            coms_tocopy.setVisible(false);
        }
        if (comment.equals("") || comment.contentEquals(context.getResources().getText(R.string.lmendekaTerpel))) {
            coms_tocopy.setVisible(false);
        }
        if (getResources().getString(R.string.kmembiBertol).equals("0")) {
            noteItem.setVisible(false);
        } else {
            // When note text is present, the note item is retitled, and an extra item with id 7777
            // and order 9 is added to copy the note; onContextItemSelected handles 7777.
            if (!maps.equals("") && !maps.contentEquals(context.getResources().getText(R.string.nreruntuKetena))) {
                noteItem.setTitle(getResources().getText(R.string.hsukariBeser));
                menu.add(0, 7777, 9, context.getResources().getText(R.string.rbersenBalak));
            }
        }
        // The WhatsApp item is shown only when that app is installed.
        whatsItem.setVisible(appHelper.isWhatsAppInstalled(context));
        if (selveRa.isBookmarked(rowId)) {
            favItem.setTitle(getResources().getText(R.string.htangkapHarum));
        }
        // getView always calls setBackgroundColor, so the background is a ColorDrawable. Its
        // colour equal to highlightColor selects one mark title, and any other colour selects the
        // other.
        ColorDrawable viewColor = (ColorDrawable) row.getBackground();
        int color = viewColor.getColor();
        markItem.setTitle(getResources().getText(color == highlightColor ? R.string.zkegeramBanyak : R.string.nbukankaPeram));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = false;
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        // info.position counts the header, so the cursor row is one less; e.g. the first verse is
        // position 1 and cursor row 0.
        int pos = info.position;
        cursor = adapter.getCursor();
        cursor.moveToPosition(pos - 1);
        // An empty cursor falls back to the default handling.
        if (cursor.getCount() == 0 || cursor == null) {
            return super.onContextItemSelected(item);
        }
        LinearLayout row = (LinearLayout) info.targetView;
        VerseCursorAdapter.ViewHolder hold = (VerseCursorAdapter.ViewHolder) row.getTag();
        final TextView numberView = hold.verseView;
        final TextView textView = hold.textView;
        final TextView commentView = hold.commentView;
        final TextView noteView = hold.noteView;
        final TextView chapterView = hold.chapterView;
        final TextView bookView = hold.bookView;
        //convert data from text to int or String
        String rowId = String.valueOf(info.id);
        String verse = String.valueOf(numberView.getText());
        // Strips the colon that getView appended, so "3:" becomes "3" again.
        String chapter = String.valueOf(chapterView.getText()).replace(":",
                "");
        // Holds the verse text from textView, not a book.
        String books = String.valueOf(textView.getText());
        String comment = String.valueOf(commentView.getText());
        String note = String.valueOf(noteView.getText());
        String bookName = String.valueOf(bookView.getText());
        // buildShareText gets the chapterView value before the verseView value. The Facebook
        // button in getView passes them in the same order (chap, then cVer).
        String shareFBText = appHelper.buildShareText(context,
                "FB", bookName, chapter, verse, books);
        // The three share texts differ only in their channel tag ("FB", "Other", "WA"); all three
        // are built, whichever item was chosen.
        String other = appHelper.buildShareText(context,
                "Other", bookName, chapter, verse, books);
        String shareWA = appHelper.buildShareText(context,
                "WA", bookName, chapter, verse, books);

        switch (item.getItemId()) {
            case R.id.fav:
                // The returned value picks the message: true shows one bookmark message, false the
                // other. The list is then reloaded.
                boolean bookmarked = selveRa.toggleBookmark(rowId);
                if (bookmarked) {
                    appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.dsekejaCedokla)), "SHORT", 1);
                } else {
                    appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.wterbakaKenala)), "SHORT", 1);
                }
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                handled = true;
                break;
            case R.id.share:
                // Plain-text ACTION_SEND wrapped in a chooser, carrying the "Other" share text.
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zkuasailKulaku));
                shareIntent.putExtra(Intent.EXTRA_TEXT, other);
                shareIntent.setType("text/plain");
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.ykaumurSukac)));
                handled = true;
                break;
            case R.id.mark:
                // Called with 0, the same value getView treats as unmarked. notifyChange then
                // alerts observers of the URI, and the loader restart reloads the list.
                selveRa.toggleMark(rowId, 0);
                appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sbilangaPuaknya)), "SHORT", 0);
                context.getContentResolver().notifyChange(contentUri, null);
                LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
                handled = true;
                break;
            case R.id.whats:
                // The intent is limited to the com.whatsapp package. If no activity handles it,
                // the exception is caught and nothing is shown.
                if (appHelper.isWhatsAppInstalled(context)) {
                    try {
                        if (analytics != null)
                            analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setPackage("com.whatsapp");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, shareWA);
                        sendIntent.setType("text/plain");
                        startActivity(sendIntent);
                    } catch (ActivityNotFoundException e) {
                    }
                }
                handled = true;
                break;
            case R.id.face:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Facebook");
                ShareLinkContent content = new ShareLinkContent.Builder()
                        .setQuote(shareFBText)
                        .setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
                        .build();
                new ShareDialog(this).show(content);
                handled = true;
                break;
            case R.id.note:
                // Mode 3 makes the dialog report back through onNewIntent, which reloads the list;
                // notesChanged makes onDestroy release the dialog.
                VerseNoteDialog.INSTANCE.showNoteDialog(context, Integer.parseInt(rowId), 3);
                notesChanged = true;
                handled = true;
                break;
            // Copies the "Other" share text, labelled with the app name.
            case R.id.copy:
                ClipboardManager clipboard = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard != null) {
                    android.content.ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), other);
                    clipboard.setPrimaryClip(clip);
                    appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lmendekaTerpel)), "SHORT", 0);
                }
                handled = true;
                break;
            // Copies the comment text only when it is non-empty.
            case R.id.copycom:
                if (!comment.equals("")) {
                    ClipboardManager clipboard1 = (ClipboardManager)
                            getSystemService(Context.CLIPBOARD_SERVICE);
                    if (clipboard1 != null) {
                        android.content.ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), comment);
                        clipboard1.setPrimaryClip(clip);
                        appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lmendekaTerpel)), "SHORT", 0);
                    }
                }
                handled = true;
                break;
            // The extra item added in onCreateContextMenu; copies the note text shown in the row.
            case 7777:
                ClipboardManager clipboard1 = (ClipboardManager)
                        getSystemService(Context.CLIPBOARD_SERVICE);
                if (clipboard1 != null) {
                    android.content.ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), note);
                    clipboard1.setPrimaryClip(clip);
                    appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.lmendekaTerpel)), "SHORT", 0);
                }
                handled = true;
                break;
            // The book id comes from the cursor row at position minus one, and the chapter from
            // the colon-stripped label.
            case R.id.share_as_img:
                if (analytics != null)
                    analytics.logEvent(context, "Chapter", "Menu", "Share with img");
                final int bookId = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
                int chapterCount = selveRa.getChapterCount(bookId);
                // chapter is the chapterView text with the colon removed, so it must parse as an
                // int here.
                appHelper.shareAsImage(context, "Verse", chapterCount, books, bookName, verse, Integer.parseInt(chapter), bookId, appHelper.getImageStyle(context));
                handled = true;
                break;
            default:
                handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Enables dividers between menu groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        final MenuInflater mif = getMenuInflater();
        mif.inflate(R.menu.makedon_meman, menu);
        MenuItem menu2 = menu.findItem(R.id.menu_high);
        MenuItem menu3 = menu.findItem(R.id.menu_store);
        MenuItem menu4 = menu.findItem(R.id.menu_video);
        // Store and video appear only when their feature is enabled; menu_high is always hidden on
        // this screen.
        if (!appHelper.isFeatureEnabled(context, "str")) {
            menu3.setVisible(false);
        }
        if (!appHelper.isFeatureEnabled(context, "vid")) {
            menu4.setVisible(false);
        }
        menu2.setVisible(false);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaching first keeps the list from reading the cursor that is closed next.
        if (adapter != null) {
            adapter.swapCursor(null);
        }
        if (cursor != null) cursor.close();
        if (listView != null) {
            listView.setAdapter(null);
        }
        if (selectedHolder != null) {
            selectedHolder = null;
        }
        // Release runs only if the note dialog was opened on this screen.
        if (notesChanged) {
            VerseNoteDialog.INSTANCE.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Branches that set i fall through to startActivity at the end. Store, video, ads with an
        // empty config string, and up all return early instead.
        Intent i = null;

        if (itemId == R.id.menu_fav) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Favorites");
            i = new Intent(MakedoSorgawi.this, MenghBeginil.class);

        } else if (itemId == R.id.menu_notes) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Notes");
            i = new Intent(MakedoSorgawi.this, NazarnyItulah.class);

        } else if (itemId == R.id.menu_feedback) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Feedback");
            // Email chooser addressed from a resource string, with the subject formed from a
            // resource string, ": " and the package name.
            Intent Email = new Intent(Intent.ACTION_SEND);
            Email.putExtra(Intent.EXTRA_EMAIL, new String[]{
                    getResources().getString(R.string.btuhanhHaran)
            });
            Email.putExtra(Intent.EXTRA_SUBJECT,
                    getResources().getString(R.string.emajulaPekerj) + ": "
                            + getPackageName());
            Email.setType("message/rfc822");
            i = Intent.createChooser(
                    Email,
                    getResources().getString(R.string.nvyxzqPagipag));

        } else if (itemId == R.id.menu_settings) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Settings");
            i = new Intent(MakedoSorgawi.this, DamsyiSempi.class);

        } else if (itemId == R.id.menu_store) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Store");
            appHelper.openFeature(context, "str");
            return true;

        } else if (itemId == R.id.menu_video) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Video");
            appHelper.openFeature(context, "vid");
            return true;

        } else if (itemId == R.id.menu_ads) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Remove ads");
            // If either resource string is empty, no screen opens and the click still counts as
            // handled.
            if (context.getResources().getString(R.string.fkecuraMemegan).equals("") || context.getResources().getString(R.string.udidasTurut).equals(""))
                return true;

            i = new Intent(MakedoSorgawi.this, DirayaPatung.class);

        } else if (itemId == R.id.menu_home) {
            if (analytics != null)
                analytics.logEvent(context, "High menu", "Click", "Home");
            i = new Intent(MakedoSorgawi.this, MainActivity.class);

        } else if (itemId == android.R.id.home) {
            // Up acts like back, then the base class also sees the item.
            onBackPressed();
            return super.onOptionsItemSelected(item);

        } else return super.onOptionsItemSelected(item);

        startActivity(i);
        return true;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The scale is 1 plus a tenth of the stored size: a fontSize of 5 gives 1.5.
        appHelper.applyFontScale(this, getResources()
                .getConfiguration(), 1 + this.fontSize / 10f);
        // Resets the ExtraData preference to "" on every resume.
        prefs.edit().putString("ExtraData", "").apply();
    }

    /**
     * VerseNoteDialog (mode 3) comes back here with "qakujauhDindin" 1 (saved) or 2 (deleted):
     * the list is reloaded and the matching message shown.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent and its extras.
        setIntent(intent);
        Bundle extras = intent.getExtras();
        // Missing extras count as 0, which leaves the list and messages untouched.
        int noteResult = extras != null ? extras.getInt("qakujauhDindin") : 0;
        if (noteResult != 0) {
            LoaderManager.getInstance(loaderOwner).restartLoader(112, null, this);
            // 1 shows one message, and any other non-zero value shows the other.
            appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(noteResult == 1 ? R.string.cmeminVdwmu : R.string.dmengumLahiria)), "LONG", 0);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
