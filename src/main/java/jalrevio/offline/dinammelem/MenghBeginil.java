/*
 * Shows a list of verses loaded from a content URI, and lets the user recolour, favourite,
 * annotate, copy and share each verse. onCreate builds the list, a header row and a loading
 * overlay, then asks LoaderManager for loader 112; onCreateLoader, onLoadFinished and
 * onLoaderReset feed cursors into a customised VerseCursorAdapter whose getView paints each row. A
 * long press (or the row's menu icon) goes through onCreateContextMenu and onContextItemSelected.
 * Choosing a mark there calls showMarkSheet, which saves the verse's details in SharedPreferences;
 * bdikudusMengunj later reads them back when a button in the sheet is clicked.
 */
package jalrevio.offline.dinammelem;

import adapter.VerseCursorAdapter;
import app.dialog.VerseNoteDialog;

import jalrevio.offline.MainActivity;
import jalrevio.offline.TersemKeduadu;
import jalrevio.offline.BaseActivity;
import jalrevio.offline.baptissebulan.DamsyiSempi;
import jalrevio.offline.baptissebulan.BibleContract;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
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

/**
 * Also acts as the loader callback for loader id 112, which every list-changing action asks for
 * again after it edits the database.
 */
public class MenghBeginil extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {
	private ListView listView;
	private VerseCursorAdapter  adapter;
	private TextView headerText;
	/**
	 * Background for rows whose mark column is "0". onCreateContextMenu compares a row's
	 * background with it to decide whether the row is marked.
	 */
	private int defaultColor;
	/**
	 * List position from the "Ver" intent extra; zero means no scroll is applied.
	 */
	private int initialVerse;
	/**
	 * Read once in onCreate and turned into a font scale on every onResume.
	 */
	private int fontSize;
	private RelativeLayout loadingLayout;
	/**
	 * At most one sheet exists at a time. onPause, onDestroy and bdikudusMengunj dismiss it and
	 * null it before anything else can replace it.
	 */
	private BottomSheetDialog bottomSheet;
	private ViewGroup rootView;
	private AppCompatActivity hostActivity;
	/**
	 * Set whenever the note dialog is opened, so that onDestroy calls release on it only when it
	 * was used.
	 */
	private boolean notesChanged;
	/**
	 * Holder of the most recently bound row, overwritten on each getView and cleared in onDestroy.
	 */
	private VerseCursorAdapter.ViewHolder currentHolder;
	/**
	 * Shared by getView (set to the adapter's cursor), onContextItemSelected (moved to the pressed
	 * row) and onDestroy (closed).
	 */
	private Cursor cursor;
	/**
	 * Cursor columns bound by the adapter, paired by index with viewIds, so the two arrays must
	 * keep the same length and order. For example, "capitulo" lands in the third view, and getView
	 * later appends ":" to that view's text.
	 */
	String [] columnNames  = new String[] {"texto", "numero","capitulo"};
	int[] viewIds= new int[] {jalrevio.offline.R.id.lminyaBagia, jalrevio.offline.R.id.sataskuBabel, jalrevio.offline.R.id.bmenanSemua};

	/**
	 * Click handler for the mark sheet's buttons; v is the clicked button. It closes the sheet
	 * first, then rebuilds the verse context from the preference keys that showMarkSheet wrote. If
	 * the keys are missing, the defaults apply: id "1", position 0, prior colour defaultColor.
	 */
	public void bdikudusMengunj(View v){
		if(bottomSheet != null){
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
		String verId= prefs.getString("ver_id_color", "1");
		String ver_numberCha = prefs.getString("sataskuBabelber", "1");
		String ver_text= prefs.getString("ver_text", "");
		String ver_nombre_libro= prefs.getString("ver_nombre_libro", "");
		// This is the list position including the header row, as stored from info.position. It
		// locates the on-screen row to animate.
		int position=prefs.getInt("ver_position_color", 0);
		int ver_prior_color=prefs.getInt("ver_prior_color", defaultColor);
		int ver_capitulo=prefs.getInt("ver_capitulo", 0);
		int ver_id_libro=prefs.getInt("ver_id_libro", 0);
		View verPaintLayout= appHelper.getViewAtPosition(position,listView);
		// Built once, before the switch, even though only the share case uses it.
		String shareOtherText = appHelper.buildShareText(context, "Other", ver_nombre_libro, String.valueOf(ver_capitulo), ver_numberCha, ver_text);
		switch (v.getId()){
			case jalrevio.offline.R.id.gray:
				// toggleMark's boolean decides the animation direction. When it returns true, the row
				// fades from its prior colour to the chosen one and a message is shown. Otherwise
				// it fades from the chosen colour back to the prior one. Every colour case below
				// repeats this with its own name.
				if(selveRa.toggleMark(verId, appHelper.getMarkId("okoyakSembur"))){
					appHelper.animateBackground(context, verPaintLayout, ver_prior_color, appHelper.getColorByName(context, "okoyakSembur"), 300, 0);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.yberjuBahunya)), "SHORT", 3);
				}else{
					appHelper.animateBackground(context, verPaintLayout, appHelper.getColorByName(context, "okoyakSembur"), ver_prior_color, 300, 0);
				}
				break;
			case jalrevio.offline.R.id.blue:
				if(selveRa.toggleMark(verId, appHelper.getMarkId("eabrahamDikar"))){
					appHelper.animateBackground(context, verPaintLayout, ver_prior_color, appHelper.getColorByName(context, "eabrahamDikar"), 300, 0);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.yberjuBahunya)), "SHORT", 3);
				}else{
					appHelper.animateBackground(context, verPaintLayout, appHelper.getColorByName(context, "eabrahamDikar"), ver_prior_color, 300, 0);
				}
				break;
			case jalrevio.offline.R.id.pink:
				if(selveRa.toggleMark(verId, appHelper.getMarkId("yterlaBerbal"))){
					appHelper.animateBackground(context, verPaintLayout, ver_prior_color, appHelper.getColorByName(context, "yterlaBerbal"), 300, 0);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.yberjuBahunya)), "SHORT", 3);
				}else{
					appHelper.animateBackground(context, verPaintLayout, appHelper.getColorByName(context, "yterlaBerbal"), ver_prior_color, 300, 0);
				}
				break;
			case jalrevio.offline.R.id.skyblue:
				if(selveRa.toggleMark(verId, appHelper.getMarkId("jxdwknDiilham"))){
					appHelper.animateBackground(context, verPaintLayout, ver_prior_color, appHelper.getColorByName(context, "jxdwknDiilham"), 300, 0);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.yberjuBahunya)), "SHORT", 3);
				}else{
					appHelper.animateBackground(context, verPaintLayout, appHelper.getColorByName(context, "jxdwknDiilham"), ver_prior_color, 300, 0);
				}
				break;
			case jalrevio.offline.R.id.marineblue:
				if(selveRa.toggleMark(verId, appHelper.getMarkId("jihtmzUmurm"))){
					appHelper.animateBackground(context, verPaintLayout, ver_prior_color, appHelper.getColorByName(context, "jihtmzUmurm"), 300, 0);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.yberjuBahunya)), "SHORT", 3);
				}else{
					appHelper.animateBackground(context, verPaintLayout, appHelper.getColorByName(context, "jihtmzUmurm"), ver_prior_color, 300, 0);
				}
				break;
			case jalrevio.offline.R.id.yellow:
				if(selveRa.toggleMark(verId, appHelper.getMarkId("pbertaBijak"))){
					appHelper.animateBackground(context, verPaintLayout, ver_prior_color, appHelper.getColorByName(context, "pbertaBijak"), 300, 0);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.yberjuBahunya)), "SHORT", 3);
				}else{
					appHelper.animateBackground(context, verPaintLayout, appHelper.getColorByName(context, "pbertaBijak"), ver_prior_color, 300, 0);
				}
				break;
			case jalrevio.offline.R.id.orange:
				if(selveRa.toggleMark(verId, appHelper.getMarkId("xsusulDipakai"))){
					appHelper.animateBackground(context, verPaintLayout, ver_prior_color, appHelper.getColorByName(context, "xsusulDipakai"), 300, 0);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.yberjuBahunya)), "SHORT", 3);
				}else{
					appHelper.animateBackground(context, verPaintLayout, appHelper.getColorByName(context, "xsusulDipakai"), ver_prior_color, 300, 0);
				}
				break;
			case jalrevio.offline.R.id.violet:
				if(selveRa.toggleMark(verId, appHelper.getMarkId("xambillaKemarau"))){
					appHelper.animateBackground(context, verPaintLayout, ver_prior_color, appHelper.getColorByName(context, "xambillaKemarau"), 300, 0);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.yberjuBahunya)), "SHORT", 3);
				}else{
					appHelper.animateBackground(context, verPaintLayout, appHelper.getColorByName(context, "xambillaKemarau"), ver_prior_color, 300, 0);
				}
				break;
			case jalrevio.offline.R.id.green:
				if(selveRa.toggleMark(verId, appHelper.getMarkId("mberkilMilik"))){
					appHelper.animateBackground(context, verPaintLayout, ver_prior_color, appHelper.getColorByName(context, "mberkilMilik"), 300, 0);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.yberjuBahunya)), "SHORT", 3);
				}else{
					appHelper.animateBackground(context, verPaintLayout, appHelper.getColorByName(context, "mberkilMilik"), ver_prior_color, 300, 0);
				}
				break;
			case jalrevio.offline.R.id.brown:
				if(selveRa.toggleMark(verId, appHelper.getMarkId("vpercaKejijik"))){
					appHelper.animateBackground(context, verPaintLayout, ver_prior_color, appHelper.getColorByName(context, "vpercaKejijik"), 300, 0);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.yberjuBahunya)), "SHORT", 3);
				}else{
					appHelper.animateBackground(context, verPaintLayout, appHelper.getColorByName(context, "vpercaKejijik"), ver_prior_color, 300, 0);
				}
				break;
			// Sends the "Other"-style share text built above through a plain-text chooser.
			case jalrevio.offline.R.id.ibertoHzoax:
				if(analytics !=null)analytics.logEvent(context,"Chapter", "Menu", "Share");
				Intent iSend = new Intent();
				iSend.setAction(Intent.ACTION_SEND);
				iSend.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(jalrevio.offline.R.string.zkuasailKulaku));
				iSend.putExtra(Intent.EXTRA_TEXT, shareOtherText);
				iSend.setType("text/plain");
				startActivity(Intent.createChooser(iSend, getResources().getString(jalrevio.offline.R.string.ykaumurSukac)));
				break;
			case jalrevio.offline.R.id.epengirYonad:
				if(analytics !=null)analytics.logEvent(context,"Chapter", "Menu", "Share as img");
				// Book code and book id both come from the stored "ver_id_libro". The chapter
				// comes from "ver_capitulo", which defaults to 0 when it is absent.
				appHelper.shareAsImage(context, "Verse", selveRa.getChapterCount(ver_id_libro), ver_text, ver_nombre_libro, ver_numberCha, ver_capitulo, ver_id_libro, appHelper.getImageStyle(context));
				break;
			case jalrevio.offline.R.id.yrumahkBerlore:
				if(analytics !=null)analytics.logEvent(context,"Chapter", "Menu", "Copy");
				// Copies only the bare verse text. The context-menu copy action copies the full
				// share text instead.
				ClipboardManager clipboard= (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				if (clipboard != null) {
					ClipData clip = ClipData.newPlainText(getResources().getText(jalrevio.offline.R.string.app_name), ver_text);
					clipboard.setPrimaryClip(clip);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.lmendekaTerpel)), "SHORT", 0);
				}
				break;
			case jalrevio.offline.R.id.zlebahPxmay:
				if(analytics !=null)analytics.logEvent(context,"Chapter", "Bottom menu", "Favorites");
				// toggleBookmark's result picks which of the two messages is shown.
				if(selveRa.toggleBookmark(verId)) {
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.dsekejaCedokla)), "SHORT", 1);
				}else {
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.wterbakaKenala)), "SHORT", 1);
				}
				break;
			case jalrevio.offline.R.id.ebernamaItu:
				if(analytics !=null)analytics.logEvent(context,"Chapter", "Bottom menu", "Notes");
				// Integer.parseInt throws on a non-numeric stored id. The default "1" parses.
				VerseNoteDialog
						.INSTANCE
						.showNoteDialog(
								context,
								Integer.parseInt(verId),
								1
						);
				notesChanged = true;
				break;
		}
		// Runs after every case, including ids that match none of them.
		v.setSelected(true);
		//Reload the list so the change is shown
		LoaderManager.getInstance(hostActivity).restartLoader(112,null,this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri;
		baseUri =BibleContract.getInstance().favoritesUri;
	 	CursorLoader l= new CursorLoader(context, baseUri, null, null, null, null);
		return l;
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// swapCursor hands back the previous cursor without closing it, so it is closed here once
		// the adapter no longer uses it.
		if (adapter!=null){
			Cursor oldCursor = adapter.swapCursor(null);
			if(oldCursor!=null)oldCursor.close();
		}
	}

	@Override
	public void onBackPressed(){
		super.onBackPressed();
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		int position= info.position;
		cursor=adapter.getCursor();
		// The header view added in onCreate occupies list position 0, so adapter rows are shifted
		// by one. For example, long-pressing list position 3 moves the cursor to row 2.
		cursor.moveToPosition(position-1);
		if(cursor.getCount()==0 || cursor==null){return super.onContextItemSelected(item);}
		// getView tags every row with its ViewHolder, so the target view's tag yields the row's
		// TextViews.
		ViewGroup verParentLayout= (LinearLayout) ((LinearLayout)info.targetView);//parent verse layout
		VerseCursorAdapter.ViewHolder holder= (VerseCursorAdapter.ViewHolder) verParentLayout.getTag();
		TextView verNumberText=holder.verseView;
        TextView verText=holder.textView;
        TextView verComText=holder.commentView;
        TextView verNotText=holder.noteView;
		TextView chapterText= holder.chapterView;
        TextView libroText= holder.bookView;
        // The adapter's row id, turned into a String for the selveRa calls and parsed back to int
        // for the note dialog.
        String ver_id = info.id + "";
		String ver_numberCha = String.valueOf(verNumberText.getText());
		// getView shows the chapter as "N:" (for example "3:"), so the colon is stripped here to
		// get "3". The mark and image-share cases then parse that with Integer.parseInt.
		String chapter = String.valueOf(chapterText.getText()).replace(":", "");
        String ver_text = String.valueOf(verText.getText());
        String ver_nombre_libro = String.valueOf(libroText.getText());
        String comments = String.valueOf(verComText.getText());
        String notes = String.valueOf(verNotText.getText());
        // Three share texts are built up front in different styles, "FB", "Other" and "WA". Each
        // case uses only one of them.
        String shareFBText = appHelper.buildShareText(context, "FB", ver_nombre_libro, chapter, ver_numberCha, ver_text);
        String shareOtherText = appHelper.buildShareText(context, "Other", ver_nombre_libro, chapter, ver_numberCha, ver_text);
		String shareWA= appHelper.buildShareText(context, "WA", ver_nombre_libro, chapter, ver_numberCha, ver_text);
		//in the same listView we have to identify what clicked the user!
		switch (item.getItemId()) {
		case jalrevio.offline.R.id.share:
			Intent iSend = new Intent();
			iSend.setAction(Intent.ACTION_SEND);
			iSend.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(jalrevio.offline.R.string.zkuasailKulaku));
			iSend.putExtra(Intent.EXTRA_TEXT, shareOtherText); 
			iSend.setType("text/plain");
			startActivity(Intent.createChooser(iSend, getResources().getString(jalrevio.offline.R.string.ykaumurSukac)));
			return true;
		case jalrevio.offline.R.id.whats:
			// Uses the WhatsApp package only when appHelper reports it installed. If the intent
			// still finds no activity, the exception is caught and the case simply returns true.
			if(appHelper.isWhatsAppInstalled(context)){
				try {
					if(analytics !=null)analytics.logEvent(context,"Chapter", "Menu", "Whatsapp");
					Intent waIntent = new Intent();
					waIntent.setAction(Intent.ACTION_SEND);
					waIntent.setPackage("com.whatsapp");
					waIntent.putExtra(Intent.EXTRA_TEXT, shareWA);
					waIntent.setType("text/plain");
					startActivity(waIntent);

				} catch (ActivityNotFoundException ex) {
				}
			}
			return true;
		case jalrevio.offline.R.id.face:
			if(analytics !=null)analytics.logEvent(context,"Chapter", "Menu", "Facebook");
			// Builds share content from the Facebook-style text and a store link formed from this
			// app's package name. The referrer query is written already URL-encoded.
			ShareLinkContent fbContent = new ShareLinkContent.Builder().setQuote(shareFBText).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
			ShareDialog shareDialog = new ShareDialog(this);
			shareDialog.show(fbContent);
			return true;
		// Opens the note dialog for this verse and records that notes may have changed, so
		// onDestroy will call release.
		case jalrevio.offline.R.id.note:
			VerseNoteDialog
					.INSTANCE
					.showNoteDialog(
							context,
							Integer.parseInt(ver_id),
							1
					);
			notesChanged = true;
			return true;
	    case jalrevio.offline.R.id.copy:
			 ClipboardManager clipboard= (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
	    	 if (clipboard != null) {
					// Copies the full "Other" share text, not just the verse body.
					ClipData clip = ClipData.newPlainText(getResources().getText(jalrevio.offline.R.string.app_name), shareOtherText);
					clipboard.setPrimaryClip(clip);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.lmendekaTerpel)), "SHORT", 0);
				}
			 return true;
	    case jalrevio.offline.R.id.copycom:
			 // Only copies when the row's comment view holds text. onCreateContextMenu already
			 // hides this item in the other cases.
			 if(!comments.equals("")){
				 ClipboardManager clipboard2= (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard2 != null) {
						ClipData clip = ClipData.newPlainText(getResources().getText(jalrevio.offline.R.string.app_name), comments);
						clipboard2.setPrimaryClip(clip);
						appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.lmendekaTerpel)), "SHORT", 0);
					}
				 }
			 return true;
	    // Matches the item that onCreateContextMenu adds (id 7777, order 9) only when the row
	    // shows note text. It copies that displayed note.
	    case 7777:
				 ClipboardManager clipboard3= (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					if (clipboard3 != null) {
						ClipData clip = ClipData.newPlainText(getResources().getText(jalrevio.offline.R.string.app_name), notes);
						clipboard3.setPrimaryClip(clip);
						appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.lmendekaTerpel)), "SHORT", 0);
					}
	    	 return true;
	    case jalrevio.offline.R.id.fav:
				 if(selveRa.toggleBookmark(ver_id)){
					 appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.dsekejaCedokla)), "SHORT", 1);
				 }else{
					 appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.wterbakaKenala)), "SHORT", 1);
				 }
				// Asks LoaderManager for loader 112 again so the list reflects the toggled
				// favourite.
				LoaderManager.getInstance(hostActivity).restartLoader(112,null,this);
			 return true;
	    case jalrevio.offline.R.id.mark:
	    	// getView always sets row backgrounds with setBackgroundColor, which is why the
	    	// background is cast to ColorDrawable to read the current colour.
	    	ColorDrawable cd = (ColorDrawable) verParentLayout.getBackground();
        	int verColor=cd.getColor();
        	// A mark of "0" means unmarked, so the sheet opens to pick a colour. Any other value
        	// is cleared to 0 and the row fades back to defaultColor.
        	String ver_mark= cursor.getString(cursor.getColumnIndexOrThrow("mark"));
        	int ver_libro= Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
			if(ver_mark.equals("0")){
				showMarkSheet(ver_id, position, verColor, ver_numberCha, ver_text, ver_nombre_libro, Integer.parseInt(chapter), ver_libro);
			}else{
				selveRa.toggleMark(ver_id,0);
				appHelper.animateBackground(context, verParentLayout, verColor, defaultColor, 300, 0);
				appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.sbilangaPuaknya)), "SHORT", 3);
			}
			LoaderManager.getInstance(hostActivity).restartLoader(112,null,this);
			return true;
	    case jalrevio.offline.R.id.share_as_img:
				 if(analytics !=null)analytics.logEvent(context,"Chapter", "Menu", "Share with img");
			 // The book id comes from the "libro" column of the cursor positioned earlier in this
			 // method.
			 int ver_libro2= Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
			 appHelper.shareAsImage(context, "Verse", selveRa.getChapterCount(ver_libro2), ver_text, ver_nombre_libro, ver_numberCha, Integer.parseInt(chapter), ver_libro2, appHelper.getImageStyle(context));
				 return true;
	    }
		return super.onContextItemSelected(item);
	}	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: verseFormat and fontSize are read before the loader is requested,
		// because getView reads verseFormat when rows are bound.
		super.onCreate(savedInstanceState);
		setContentView(jalrevio.offline.R.layout.makanan_kediam);
		// Resets a static index shared through TersemKeduadu every time this screen is created.
		TersemKeduadu.counter=0;
		hostActivity = this;
		appHelper.applyWindowStyle(context, getWindow());
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        	actionBar.setDisplayShowHomeEnabled(true);
        	actionBar.setDisplayShowTitleEnabled(false);
        	// Replaces the action bar title with an inflated custom view, whose TextView becomes
        	// headerText.
        	LayoutInflater inflater = LayoutInflater.from(this);
    		View v = inflater.inflate(jalrevio.offline.R.layout.malahan_akhay, null);
    		headerText= v.findViewById(jalrevio.offline.R.id.ydikuburMenyert);
    		actionBar.setCustomView(v);
    		actionBar.setDisplayShowCustomEnabled(true);
        }
        if(analytics !=null)analytics.logScreen(this, "Favorites");
		headerText.setText(getResources().getString(jalrevio.offline.R.string.qhambahaTerna));
		 // The default font size is parsed from a string resource, so that resource must hold an
		 // integer.
		 fontSize=prefs.getInt("fontSize", Integer.parseInt(context.getString(jalrevio.offline.R.string.wmemataKelahir)));
	   	 TersemKeduadu.verseFormat=prefs.getString("etitahtiBjusx", "DEFAULT");
		 // Requests loader 112 with this activity as callback. The results arrive in
		 // onLoadFinished, which hides loadingLayout and fills the adapter.
		 LoaderManager.getInstance(this).initLoader(112, null, this).forceLoad();
		defaultColor=getResources().getColor(jalrevio.offline.R.color.wsuamimMenyang);
		rootView = findViewById(android.R.id.content);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			initialVerse = extras.getInt("Ver");
		}
		listView = findViewById(jalrevio.offline.R.id.dhesybonMiryam);
		listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		// A full-screen overlay in the default background colour, holding a centred 100x100
		// spinner. It is added to the content root and made invisible once the first load
		// finishes.
		loadingLayout = new RelativeLayout(this);
		loadingLayout.setBackgroundColor(getResources().getColor(jalrevio.offline.R.color.wsuamimMenyang));
		ProgressBar spinner = new ProgressBar(this,null,android.R.attr.progressBarStyleLarge);
		spinner.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		spinner.setIndeterminate(true);
		listView.setEmptyView(spinner);
		RelativeLayout.LayoutParams params;
		params= new RelativeLayout.LayoutParams(100,100);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		loadingLayout.addView(spinner, params);
		rootView.addView(loadingLayout);
		//Header
		TextView tvHeader = new TextView(this);
        tvHeader.setText(getResources().getString(jalrevio.offline.R.string.qhambahaTerna));
		tvHeader.setTextSize(34);
		tvHeader.setTextColor(getResources().getColor(jalrevio.offline.R.color.cdisampaMelekat));
		tvHeader.setPadding(appHelper.dpToPx(context, 15), appHelper.dpToPx(context, 15), 0, appHelper.dpToPx(context, 15));
		tvHeader.setGravity(Gravity.START);
		// A freshly created TextView has no layout params, so this normally takes the else branch.
		// ListView needs AbsListView.LayoutParams for its header.
		AbsListView.LayoutParams layoutParams = (android.widget.AbsListView.LayoutParams) tvHeader.getLayoutParams();
		if (layoutParams != null) {
			layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
			layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			} else {
			layoutParams = new android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			}
		tvHeader.setLayoutParams(layoutParams);
		listView.addHeaderView(tvHeader, null, false);
		// Starts with a null cursor; onLoadFinished supplies the real one by swapCursor. getView
		// lets the base class bind the mapped columns first, then reformats and recolours the row
		// and wires its listeners.
		adapter= new VerseCursorAdapter(this, jalrevio.offline.R.layout.pelat_katan, null,columnNames, viewIds, 0,0) {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
	        // The column reads below assume super.getView left this cursor on the row being built.
	        cursor=getCursor();
	        View row= super.getView(position, convertView, parent);
	        currentHolder = (VerseCursorAdapter.ViewHolder) row.getTag();
			TextView verText = currentHolder.textView;
			TextView verNumberText = currentHolder.verseView;
			TextView libroText = currentHolder.bookView;
			TextView chapterText = currentHolder.chapterView;
			TextView verComText = currentHolder.commentView;
			TextView verNoteText = currentHolder.noteView;
	        ImageView menuButton=currentHolder.menuButton;
			ImageView shareButton=currentHolder.shareButton;
	        String ver_Chapter_number = chapterText.getText().toString();
	        String ver_number = verNumberText.getText().toString();
		    // Applies the format chosen in onCreate from the "etitahtiBjusx" preference. The
		    // result is then rendered as HTML.
		    String ver_text = appHelper.convertText(verText.getText().toString(), TersemKeduadu.verseFormat);
		    // Reads the row's mark column. "0" paints the default look; any other number is mapped
		    // to a colour name and then to a colour.
		    String ver_mark = cursor.getString(cursor.getColumnIndexOrThrow("mark"));
	        int ver_chapter = Integer.parseInt(ver_Chapter_number);
	        int ver_number_int = Integer.parseInt(verNumberText.getText().toString());
		    // "libro" is the book id. getBookNumber turns it into the number used for comment and
		    // note lookups, and getBookName gives the displayed name.
		    int ver_book = Integer.parseInt(cursor.getString(cursor.getColumnIndexOrThrow("libro")));
			int ver_book_number=selveRa.getBookNumber(ver_book);
	        String ver_book_name = selveRa.getBookName(ver_book);
			// A final copy so the click listener below can use the book id.
			final int finalVer_book = ver_book;
			verText.setText(Html.fromHtml(ver_text));
	        libroText.setText(ver_book_name);
	        chapterText.setText(String.format("%s:", ver_Chapter_number));
		    int ver_mark_int=Integer.parseInt(ver_mark);
	        if(ver_mark.equals("0")){
	        	row.setBackgroundColor(defaultColor);
				shareButton.setColorFilter(context.getResources().getColor(jalrevio.offline.R.color.jnabinabPeris));
	        	menuButton.setColorFilter(context.getResources().getColor(jalrevio.offline.R.color.cdisampaMelekat));
				chapterText.setTextColor(context.getResources().getColor(jalrevio.offline.R.color.obaptisaMenama));
				verNumberText.setTextColor(context.getResources().getColor(jalrevio.offline.R.color.obaptisaMenama));
				libroText.setTextColor(context.getResources().getColor(jalrevio.offline.R.color.obaptisaMenama));
	        }else {
				row.setBackgroundColor(appHelper.getColorByName(context, appHelper.getColorName(ver_mark_int)));
				// With the "modType" preference at 2, marked rows also recolour their icons and
				// reference text. At any other value those colours are left as they were.
				if (prefs.getInt("modType", 1) == 2) {
				shareButton.setColorFilter(context.getResources().getColor(jalrevio.offline.R.color.obaptisaMenama));
				menuButton.setColorFilter(context.getResources().getColor(jalrevio.offline.R.color.okacangOhxyd));
				chapterText.setTextColor(context.getResources().getColor(jalrevio.offline.R.color.okacangOhxyd));
				verNumberText.setTextColor(context.getResources().getColor(jalrevio.offline.R.color.okacangOhxyd));
				libroText.setTextColor(context.getResources().getColor(jalrevio.offline.R.color.okacangOhxyd));
				}
	        }
			//Show the verse comment when comments are enabled
			 if(getResources().getString(jalrevio.offline.R.string.akekuasMengemb).equals("1")){
				 String comments = selveRa.getCommentary(ver_book_number,ver_chapter,ver_number_int);
				 if(comments!=null){
					 verComText.setVisibility(View.VISIBLE);
					 verComText.setText(Html.fromHtml(comments));
				 }else{
					 verComText.setVisibility(View.GONE);
					 verComText.setText("");
				 }
			 }else{
				 verComText.setVisibility(View.GONE);
				 verComText.setText("");
			 }
			 // Notes are shown only when this resource flag is "1". Only the text before the stored
			 // "|date|id" is displayed, a '|' in the text included.
			 if (getResources().getString(jalrevio.offline.R.string.kmembiBertol).equals("1")) {
				 String verseNote = selveRa.getNoteText(ver_book_number, ver_chapter, ver_number_int);
				 if (verseNote != null) {

					 verNoteText.setVisibility(View.VISIBLE);
					 String[] verseNotePieces = verseNote.split("\\|(?=[^|]*(\\|[^|]*)?$)");
					 verNoteText.setText(verseNotePieces[0]);
				 }else{
					 verNoteText.setVisibility(View.GONE);

				 }
			 }else{
				 verNoteText.setVisibility(View.GONE);
			 }
	        //Tapping the row opens the verse in the reader
	        row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appHelper.openVerse(context, ver_book_name, ver_chapter, finalVer_book, ver_number_int, selveRa.getChapterCount(finalVer_book), 0, "Fav");

				}
			});
	       // The overflow icon opens a context menu for the icon view itself, because the list is
	       // registered for context menus.
	       menuButton.setOnClickListener(new View.OnClickListener() {

	       	    @Override
	       	    public void onClick(View v) {
	            	openContextMenu(v);
	            }
	        });
	        
	        // Builds the same Facebook-style share as the context menu, but from this row's
	        // values.
	        shareButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						String shareFBText = appHelper.buildShareText(context, "FB", ver_book_name, ver_Chapter_number, ver_number, ver_text);
						 analytics.logEvent(context,"Verse", "Menu", "Facebook");
						 ShareLinkContent fbContent = new ShareLinkContent.Builder().setQuote(shareFBText).setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName())).build();
						 ShareDialog shareDialog = new ShareDialog(MenghBeginil.this);
						 shareDialog.show(fbContent);
					}
				});
	        	return row;
	        }	
	    };
	    // Registering the list lets a long press on any row reach onCreateContextMenu and
	    // onContextItemSelected.
	    registerForContextMenu(listView);
	    listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, final View view,
					int position, long id) {
				// Marks the view selected, then asks LoaderManager for loader 112 again.
				view.setSelected(true);
				LoaderManager.getInstance(hostActivity).restartLoader(112,null,MenghBeginil.this);
			}
		});
		// The header was added before setting the adapter, which ListView needs on older platform
		// versions.
		listView.setAdapter(adapter);
		// Posted so the selection is applied after the list has been laid out. The value is a list
		// position, so it counts the header row.
		if(initialVerse!=0) {
			listView.post(new Runnable() {
				@Override
				public void run() {
				listView.setSelection(initialVerse);
			}
		});
		}
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View pressedView,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, pressedView, menuInfo);
		 MenuInflater inflater = getMenuInflater();
		 inflater.inflate(jalrevio.offline.R.menu.belaka_kenal, menu);
		 MenuItem favItem = menu.findItem(jalrevio.offline.R.id.fav);
		 MenuItem markItem = menu.findItem(jalrevio.offline.R.id.mark);
		 MenuItem whatsItem = menu.findItem(jalrevio.offline.R.id.whats);
		 MenuItem listenItem=menu.findItem(jalrevio.offline.R.id.listen);
		 MenuItem copyComItem=menu.findItem(jalrevio.offline.R.id.copycom);
		 MenuItem noteItem=menu.findItem(jalrevio.offline.R.id.note);
		 AdapterView.AdapterContextMenuInfo i = (AdapterView.AdapterContextMenuInfo)menuInfo;
		 ViewGroup v= (LinearLayout) ((LinearLayout)i.targetView);//parent verse layout
		 VerseCursorAdapter.ViewHolder holder= (VerseCursorAdapter.ViewHolder) v.getTag();
		 TextView verComText=holder.commentView;
		 TextView verNotText=holder.noteView;
		 String id = i.id + "";
		 String comments = String.valueOf(verComText.getText());
		 String notes= String.valueOf(verNotText.getText());
		 // The listen item is always hidden on this screen.
		 listenItem.setVisible(false);
		 if(getResources().getString(jalrevio.offline.R.string.akekuasMengemb).equals("0")){
			 copyComItem.setVisible(false);
		 }
		 // Hides the copy-comment item when the comment view is empty or shows exactly that
		 // resource text.
		 if(comments.equals("") || comments.contentEquals(context.getResources().getText(jalrevio.offline.R.string.lmendekaTerpel))){
			 copyComItem.setVisible(false);
		 }
		 if(getResources().getString(jalrevio.offline.R.string.kmembiBertol).equals("0")){
			 noteItem.setVisible(false);
		 }else{
			 if(!notes.equals("") && !notes.contentEquals(context.getResources().getText(jalrevio.offline.R.string.nreruntuKetena))){
			     noteItem.setTitle(getResources().getText(jalrevio.offline.R.string.hsukariBeser));
				 // Adds the item handled by case 7777 in onContextItemSelected.
				 menu.add(0, 7777, 9,context.getResources().getText(jalrevio.offline.R.string.rbersenBalak));
				}
			}
		 boolean wi = appHelper.isWhatsAppInstalled(context);
		 whatsItem.setVisible(wi);
		 if(selveRa.isBookmarked(id)) {
			 favItem.setTitle(getResources().getText(jalrevio.offline.R.string.htangkapHarum));
		 }
		 ColorDrawable cd = (ColorDrawable) v.getBackground();
		 int verColor=cd.getColor();
    	 // Relies on getView painting every unmarked row exactly defaultColor. Any other colour
    	 // counts as marked.
    	 if(verColor==defaultColor){
    		 markItem.setTitle(getResources().getText(jalrevio.offline.R.string.zkegeramBanyak));
    	 }else{
    		 markItem.setTitle(getResources().getText(jalrevio.offline.R.string.nbukankaPeram));
    	 }
	}	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);
	    MenuInflater menuInflater = getMenuInflater();
	    menuInflater.inflate(jalrevio.offline.R.menu.makedon_meman, menu);
		MenuItem favItem = menu.findItem(jalrevio.offline.R.id.menu_fav);
		MenuItem storeItem = menu.findItem(jalrevio.offline.R.id.menu_store);
		MenuItem videoItem = menu.findItem(jalrevio.offline.R.id.menu_video);
		boolean store=appHelper.isFeatureEnabled(context, "str");
		boolean video=appHelper.isFeatureEnabled(context, "vid");
			if (!store) {
				storeItem.setVisible(false);
			}
			if (!video) {
				videoItem.setVisible(false);
			}
		favItem.setVisible(false);
	    return true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if(adapter!=null) {
			adapter.swapCursor(null);
		}
		if(cursor!=null){cursor.close();}
		if (listView!=null) {
			listView.setAdapter(null);
		}
		if(currentHolder!=null){
			currentHolder = null;
		}
		// Releases the note dialog only if it was opened during this activity's life.
		if(notesChanged) {
			VerseNoteDialog
					.INSTANCE
					.release();
		}
		if(bottomSheet != null){
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	
	if (item.getItemId() == jalrevio.offline.R.id.menu_notes) {
		if(analytics !=null)analytics.logEvent(context,"Fav menu", "Click", "Notes");
		Intent openNotes = new Intent(this, NazarnyItulah.class);
		startActivity(openNotes);
		return true;
	} else if (item.getItemId() == jalrevio.offline.R.id.menu_high) {
		if(analytics !=null)analytics.logEvent(context,"Fav menu", "Click", "Marked");
		Intent openHigh = new Intent(this, MakedoSorgawi.class);
		startActivity(openHigh);
		return true;
	} else if (item.getItemId() == jalrevio.offline.R.id.menu_feedback) {
		if(analytics !=null)analytics.logEvent(context,"Fav menu", "Click", "Feedback");
		Intent sendFeedback = new Intent(Intent.ACTION_SEND);
		sendFeedback.putExtra(Intent.EXTRA_EMAIL, new String[]{getResources().getString(jalrevio.offline.R.string.btuhanhHaran)});
		sendFeedback.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(jalrevio.offline.R.string.emajulaPekerj)+": "+ getPackageName());
		sendFeedback.setType("message/rfc822");
		sendFeedback = Intent.createChooser(sendFeedback, getResources().getString(jalrevio.offline.R.string.nvyxzqPagipag));
		startActivity(sendFeedback);
		return true;
	} else if (item.getItemId() == jalrevio.offline.R.id.menu_settings) {
		if(analytics !=null)analytics.logEvent(context,"Fav menu", "Click", "Settings");
		Intent openPreferences = new Intent(this, DamsyiSempi.class);
		startActivity(openPreferences);
		return true;
	}else if (item.getItemId() == jalrevio.offline.R.id.menu_store) {
		if(analytics !=null)analytics.logEvent(context,"Fav menu", "Click", "Store");
		appHelper.openFeature(context, "str");
		return true;
	}else if (item.getItemId() == jalrevio.offline.R.id.menu_video) {
		if(analytics !=null)analytics.logEvent(context,"Fav menu", "Click", "Video");
		appHelper.openFeature(context, "vid");
		return true;
	}else if (item.getItemId() == jalrevio.offline.R.id.menu_ads) {
		if(analytics !=null)analytics.logEvent(context,"Fav menu", "Click", "Remove ads");
		// When either resource string is empty this item does nothing beyond returning true.
		// Otherwise it opens DirayaPatung.
		if(context.getResources().getString(jalrevio.offline.R.string.fkecuraMemegan).equals("") || context.getResources().getString(jalrevio.offline.R.string.udidasTurut).equals("")){
			return true;
			}else{
				Intent openUpgrade = new Intent(this, DirayaPatung.class);
				startActivity(openUpgrade);
				return true;
				}
		} else if (item.getItemId() == jalrevio.offline.R.id.menu_home) {
		if(analytics !=null)analytics.logEvent(context,"Fav menu", "Click", "Home");
        Intent openHome = new Intent(this, MainActivity.class);
        startActivity(openHome);
		return true;
		} else if (item.getItemId() == android.R.id.home) {
		this.onBackPressed();  
		return super.onOptionsItemSelected(item);
		} else {
		return super.onOptionsItemSelected(item);
		}
	}
	@Override
	public void onPause() {
		super.onPause();
		if(bottomSheet != null){
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Builds the scale as 1 plus a tenth of the size: fontSize 2 gives 1.2, and fontSize 10
		// gives 2.0.
		appHelper.applyFontScale(this, getResources().getConfiguration(), 1+fontSize/10f);
		// Resets the "ExtraData" preference on every resume.
		prefs.edit().putString("ExtraData", "").apply();
	}

	/**
	 * VerseNoteDialog (mode 1) comes back here with "qakujauhDindin" 1 (saved) or 2 (deleted):
	 * the list is reloaded and the matching message shown.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		Bundle extras = intent.getExtras();
		int noteResult = extras != null ? extras.getInt("qakujauhDindin") : 0;
		if (noteResult != 0) {
			LoaderManager.getInstance(hostActivity).restartLoader(112,null,this);
			appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(noteResult == 1 ? jalrevio.offline.R.string.cmeminVdwmu : jalrevio.offline.R.string.dmengumLahiria)), "LONG", 0);
		}
	}

	@Override
	public void onStop() {

		super.onStop();
	}
	/**
	 * Saves the verse's id, list position, current colour, chapter, book id, number, text and book
	 * name under the preference keys that bdikudusMengunj reads. It then builds and shows the
	 * colour sheet on the UI thread.
	 */
	public void showMarkSheet(final String ver_id_values, final int ver_position_values, final int ver_prior_color_values, final String number, final String text,final String libro,final int capitulo,final int id_libro) {
	    runOnUiThread(new Runnable() {
        @Override
	        public void run() {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("ver_id_color",ver_id_values);
				editor.putInt("ver_position_color",ver_position_values);
				editor.putInt("ver_prior_color",ver_prior_color_values);
				editor.putInt("ver_capitulo", capitulo);
				editor.putInt("ver_id_libro", id_libro);
				editor.putString("sataskuBabelber", number);
				editor.putString("ver_text", text);
				editor.putString("ver_nombre_libro", libro);
				// apply writes these values before the sheet can be shown, so a button click reads
				// this verse's values.
				editor.apply();
	        	int layoutRes;
	        	// Picks one of two sheet layouts depending on whether the device runs Lollipop or
	        	// later.
	        	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
	        		layoutRes = jalrevio.offline.R.layout.member_mesir;
	        	} else {
	        		layoutRes = jalrevio.offline.R.layout.pimpin_bertind;
	        	}
	        	View view = getLayoutInflater().inflate(layoutRes,null);
	            bottomSheet = new BottomSheetDialog(MenghBeginil.this);
	            bottomSheet.setContentView(view);
	            //only show the sheet while the activity is alive
				if (hostActivity == null || hostActivity.isFinishing()) {
				} else {
				bottomSheet.show();
				}
	        }
	    });
	}
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		loadingLayout.setVisibility(View.INVISIBLE);
		if(data ==null || data.isClosed()){
		}else{
			adapter.swapCursor(data);
			if(data.getCount()==0){
				appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(jalrevio.offline.R.string.vbermegaPengaw)), "LONG", 0);
			}
		}
	}
}
