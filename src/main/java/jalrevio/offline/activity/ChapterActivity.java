/*
 * Shows one chapter of a book as a list of verses. The reader can mark, bookmark, annotate, copy,
 * share, search and listen to verses, move between chapters, and see one ad slot. onCreate reads
 * the book, chapter, verse and source from the launching intent, builds the list and starts the
 * loader with id 112. onLoadFinished hands each new cursor to the adapter, and every action that
 * changes verse data calls the loader again with that id so the rows are redrawn. The flags for
 * commentary, notes and numbers live both in fields and in shared preferences, and createAdapter
 * captures them, so toggling one rebuilds the adapter. Speech runs through one static TextToSpeech
 * that startSpeech creates and speakChapter or speakVerse use, while the ad slot walks a fallback
 * chain counted by adStage that ends at a web banner.
 */
package jalrevio.offline.activity;

import selvera.ClickableMovementMethod;
import app.selvera.SwipeGestureListener;

import jalrevio.offline.TersemKeduadu;
import jalrevio.offline.BaseActivity;
import jalrevio.offline.MainActivity;
import jalrevio.offline.R;
import jalrevio.offline.baptissebulan.DamsyiSempi;
import jalrevio.offline.baptissebulan.BibleContract;
import jalrevio.offline.dinammelem.BerbePakai;
import jalrevio.offline.dinammelem.DirayaPatung;
import jalrevio.offline.dinammelem.KitadaDemik;
import jalrevio.offline.dinammelem.MakedoSorgawi;
import jalrevio.offline.dinammelem.MenghBeginil;
import jalrevio.offline.dinammelem.NazarnyItulah;

import adapter.Adapter;

import neyingatin.NubtcKeluar;

import app.dialog.ChapterDialog;
import app.dialog.FontSizeDialog;
import app.dialog.VerseNoteDialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.speech.tts.Voice;
import android.text.Html;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FilterQueryProvider;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.VideoOptions;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * The activity is also the search text listener and the loader callback, so this one instance
 * receives both typed filter text and the loaded verse cursor.
 */
public class ChapterActivity extends BaseActivity implements SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {
	/**
	 * Upper bound for adStage. Once adStage exceeds 6, every ad method goes straight to
	 * showWebBanner. Starting at Facebook with stage 1, the attempts run Facebook 1, native 2,
	 * banner 3, Facebook 4, native 5, banner 6, and the next failure lands on the web banner.
	 */
	private final int maxAdStage = 6;        // Ad attempts before falling back to the web banner
	/**
	 * Cursor columns bound to viewIds by position: numero fills the first view and texto the
	 * second. Both arrays must keep the same length and order.
	 */
	private final String[] columnNames = {"numero", "texto"};
	private final int[] viewIds = {R.id.tperbuDilan, R.id.lminyaBagia};
	/**
	 * Posts the delayed message from onNewIntent. It holds this activity only weakly, and onPause
	 * and onDestroy remove the posted runnable.
	 */
	private final WeakHandler handler = new WeakHandler(this);
	public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView absListView, int i) {
		}

		@Override
		public void onScroll(AbsListView absListView, int i, int i1, int i2) {
		}
	};
	/**
	 * Current row adapter. toggleOption replaces it, so the listeners set up in onCreate read this
	 * field when they run and do not keep the first adapter.
	 */
	private Adapter adapter;
	private AppCompatActivity hostActivity;
	/**
	 * Tag of the row most recently bound by getView; onDestroy clears it.
	 */
	private Adapter.ViewHolder itemHolder;
	/**
	 * Cursor last taken from the adapter by a row tap, a context menu action or getView; onDestroy
	 * closes it.
	 */
	private Cursor currentCursor;
	private AdView admobBannerAd;
	/**
	 * Ad attempt counter. It starts at 1, advanceAdStage raises it on failed or skipped providers,
	 * and each ad method compares it with maxAdStage.
	 */
	private int adStage = 1;
	private NativeBannerAd fbNativeBannerAd;
	private NativeAd admobNativeAd;
	/**
	 * True while the search view is expanded or filter text is typed. While it is set,
	 * speakChapter and speakVerse show the error toast and queue nothing.
	 */
	private boolean inSearch;
	/**
	 * Set when this instance follows a rotation, a new intent, a restart or a configuration
	 * change. onResume shows an interstitial only while it is still false, so only the first
	 * resume of a freshly opened chapter can show one.
	 */
	private boolean configChanged;
	/**
	 * Theme colours read once in onCreate. getView paints rows with them, and onCreateContextMenu
	 * treats a row whose background equals colorBackground as unmarked.
	 */
	private int colorBackground;
	private int colorText;
	private int colorAccent;
	private int colorHighlight;
	private int colorSubtle;
	/**
	 * Dialog shown by onBackPressed from the tenth counted back press on.
	 */
	private Dialog exitDialog;
	/**
	 * Font size preference; onResume turns it into a scale factor.
	 */
	private int fontSize;
	private TextView emptyText;
	private TextView headerText;
	/**
	 * Book position from the Book extra. navigateChapter treats 1 as the first book and bookTotal
	 * as the last, and the loader receives it as text.
	 */
	private int bookIndex;
	private int chapterNumber;
	/**
	 * Verse to scroll to and highlight. 0, which is also what a missing extra gives, means none.
	 */
	private int verseNumber;
	private String bookName;
	private boolean showComments;
	private boolean showNotes;
	private boolean showNumbers;
	/**
	 * Source tag from the intent. Daily and Remember set the reminder flag, Remember also changes
	 * what back does, and onResume skips the interstitial for After, Daily and Remember.
	 */
	private String openSource;
	/**
	 * Daily extra. When it is 1, the passage is saved as last read, the reminder notification is
	 * cancelled and getView highlights verseNumber. Any non-zero value makes navigateChapter
	 * finish this screen before opening the next one.
	 */
	private int dailyFlag;
	/**
	 * Set only by a successful engine init and cleared by an init or utterance error. While it is
	 * false, the play controls go through startSpeech instead of speaking directly.
	 */
	private boolean ttsReady;
	/**
	 * Row count of the cursor last read by speakChapter; onDone compares ttsVerseIndex with it to
	 * detect the end of the chapter.
	 */
	private int ttsItemCount;
	private ProgressDialog progress;
	/**
	 * Last runnable posted to handler, kept so onPause and onDestroy can remove it before it runs
	 * on a stopped screen.
	 */
	private Runnable runnable;
	/**
	 * Number of chapters in the current book, from ChapQuant. It equals chapterNumber on the last
	 * chapter, which is where next moves to another book.
	 */
	private int chapterCount;
	/**
	 * Number of books, read from preferences with default 0. On the last chapter, next opens
	 * another book only while bookIndex + 1 is at most this value.
	 */
	private int bookTotal;
	private ListView listView;
	private ImageView soundIcon;
	private ImageView commentsIcon;
	private ImageView notesIcon;
	private ImageView numbersIcon;
	/**
	 * Set when the note dialog singleton was shown from here, so onDestroy dismisses it only then.
	 * chapterOpened and textSizeOpened play the same role for ChapterDialog and FontSizeDialog.
	 */
	private boolean noteOpened;
	private boolean chapterOpened;
	private int bookId;
	private ViewGroup rootView;
	private LinearLayout bottomBar;
	/**
	 * Field copy of the listener registered on the engine in startSpeech. The lifecycle methods
	 * null this field, but nothing here unregisters the listener from the engine.
	 */
	private UtteranceProgressListener utteranceProgressListener;
	private String audioLanguage;
	private String audioVoices;
	/**
	 * Rate and pitch applied at engine init, derived in startSpeech from preference integers.
	 */
	private double speechRate;
	private double speechPitch;
	/**
	 * Row where speakChapter starts reading; 0 also means the book and chapter title is spoken
	 * first. onDone advances it, and the end of the chapter or an error resets it to 0.
	 */
	private int ttsVerseIndex;
	private boolean purchased;
	private WebView webView;
	/**
	 * Reset when the banner page starts loading and set on a load error; onPageFinished hides the
	 * web view when it is set.
	 */
	private boolean pageLoadFailed;
	private LinearLayout adContainer;
	private LinearLayout fbNativeAdView;
	private NativeAdView admobNativeView;
	/**
	 * Options menu saved by onCreateOptionsMenu. It is null until then, which is why toggleOption
	 * checks it before retitling items.
	 */
	private Menu mainMenu;
	private NativeAdLayout nativeAdLayout;
	/**
	 * Value passed to AppCompatDelegate.setDefaultNightMode, where 1 is MODE_NIGHT_NO and 2 is
	 * MODE_NIGHT_YES. getView also uses 2 to choose contrasting colours on marked rows.
	 */
	private int nightMode;
	/**
	 * Per-verse colour and action sheet. Every path that closes it also sets it to null, so later
	 * checks skip the dismissal.
	 */
	private BottomSheetDialog bottomSheet;
	/**
	 * Overlay with a spinner placed over the content in onCreate and hidden in onLoadFinished.
	 */
	private RelativeLayout progressLayout;
	private boolean textSizeOpened;

	/**
	 * Static, so the engine is shared by any instance, including one recreated after a night mode
	 * toggle. As a SoftReference, get() can return null under memory pressure, which is why every
	 * use checks both the reference and get().
	 */
	private static SoftReference<TextToSpeech> ttsRef;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kakin_diriny);

		// Orientation is kept in static TersemKeduadu because rotation recreates the activity. The
		// first instance only records it, and a later instance whose orientation differs sets
		// configChanged so rotation alone shows no interstitial.
		int currentOrientation = getResources().getConfiguration().orientation;
		if (TersemKeduadu.lastOrientation == 0) {
			TersemKeduadu.lastOrientation = currentOrientation;
		} else if (TersemKeduadu.lastOrientation != currentOrientation) {
			configChanged = true;
			TersemKeduadu.lastOrientation = currentOrientation;
		}

		//Initialized UI variable to this Activity
		hostActivity = this;

		ActionBar ab = getSupportActionBar();

		appHelper.applyWindowStyle(context, getWindow());

		// The ad SDKs are initialised only when ads are enabled and the device is online; the
		// banner choice below repeats the online check.
		if (TersemKeduadu.admobEnabled && appHelper.isOnline(context)) {
			appHelper.initPrimaryAdSdk(context.getApplicationContext());
			appHelper.initSecondaryAdSdk(context.getApplicationContext());
		}

		rootView = findViewById(android.R.id.content);
		bottomBar = findViewById(R.id.pbertanEmpunya);
		adContainer = findViewById(R.id.pkinereMenamba);
		emptyText = findViewById(android.R.id.empty);

		// headerText is assigned only inside this branch, so the later setText and click listener
		// on it need the action bar to exist.
		if (ab != null) {
			ab.setDisplayHomeAsUpEnabled(true);
			ab.setDisplayShowHomeEnabled(true);
			ab.setDisplayShowTitleEnabled(false);

			// Custom title view
			View v = LayoutInflater.from(this).inflate(R.layout.malahan_akhay, null);

			headerText = v.findViewById(R.id.ydikuburMenyert);
			ab.setCustomView(v);
			ab.setDisplayShowCustomEnabled(true);
		}

		// The default font size comes from a string resource parsed as an integer, so that
		// resource must hold a plain number.
		fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.wmemataKelahir)));
		bookTotal = prefs.getInt("bookTotal", 0);
		showComments = prefs.getBoolean("showComments", true);
		showNotes = prefs.getBoolean("showNotes", true);
		showNumbers = prefs.getBoolean("showNumbers", true);
		boolean removeAdBanner = prefs.getBoolean("noBanner", false);
		// Night mode defaults to 1 when the preference is absent.
		nightMode = prefs.getInt("modType", 1);
		purchased = prefs.getBoolean("isPurchased", false);

		// Static counters and settings in TersemKeduadu persist across chapter screens for the life of
		// the process.
		TersemKeduadu.chapterOpenCount++;
		TersemKeduadu.verseFormat = prefs.getString("etitahtiBjusx", "DEFAULT");

		if (analytics != null) {
			analytics.logScreen(this, "Verses");
		}

		LinearLayout contenido = findViewById(R.id.contenido);

		// An ad is requested only when the device is online and neither the no-banner preference
		// nor the purchase flag is set. getBannerType picks the first provider, and each provider
		// method hands over to the others on failure.
		if (appHelper.isOnline(context) && !removeAdBanner && !purchased) {
			//Check banner
			switch (appHelper.getBannerType(this)) {
				// Type 0 shows no ad and removes the padding that reserved room for the slot.
				case 0:
					//Hide ad banner
					if (adContainer != null) {
						adContainer.removeAllViews();
						adContainer.setVisibility(View.GONE);
						contenido.setPadding(0, 0, 0, 0);
					}

					break;
				case 1:
					//Facebook native banner
					showFacebookAd();

					break;
				case 2:
					//Admob native
					showAdmobNativeAd();

					break;
				case 3:
					//Web banner
					showWebBanner();

					break;
				case 4:
					//Admob banner
					showAdmobBannerAd();

					break;
			}
		}

		// This check sits outside the online test, so purchasers and users who turned the banner
		// off get the slot hidden even offline.
		if (removeAdBanner || purchased) {
			//Hide ad banner
			if (adContainer != null) {
				adContainer.setVisibility(View.GONE);
				contenido.setPadding(0, 0, 0, 0);
			}
		}

		colorBackground = getResources().getColor(R.color.wsuamimMenyang);
		colorText = getResources().getColor(R.color.obaptisaMenama);
		colorHighlight = getResources().getColor(R.color.cdisampaMelekat);
		colorAccent = getResources().getColor(R.color.okacangOhxyd);
		colorSubtle = getResources().getColor(R.color.vkautanSeeko);

		AppCompatDelegate.setDefaultNightMode(nightMode);

		// Missing int extras read as 0. So an absent Ver means no verse to scroll to, and an
		// absent Daily means a normal open.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			bookIndex = extras.getInt("Book");
			chapterNumber = extras.getInt("Chap");
			verseNumber = extras.getInt("Ver");
			chapterCount = extras.getInt("ChapQuant");
			bookName = extras.getString("BookName");
			dailyFlag = extras.getInt("Daily");

			openSource = extras.getString("qakujauhDindin");
			// Only the Daily and Remember sources set the reminder flag; nothing here clears it.
			if (openSource != null && (openSource.equals("Daily") || openSource.equals("Remember"))) {
				TersemKeduadu.openedFromReminder = true;
			}

			// The last read chapter is stored under a key built from the book name. For book name
			// Rut at chapter 3, the key is lastRut with value "3", and lastBook gets the index.
			if (dailyFlag == 1) {
				//Remember last passage
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("last" + bookName, String.valueOf(chapterNumber));
				editor.putInt("lastBook", bookIndex);
				editor.apply();

				NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
				if (notificationManager != null) {
					// Cancels notification id 3010 once the daily passage has been opened.
					notificationManager.cancel(NubtcKeluar.NOTIFICATION_DAILY);
				}
			}
		}

		listView = findViewById(android.R.id.list);
		// Single choice mode lets the tapped row stay selected after onItemClick calls
		// setSelected.
		listView.setTextFilterEnabled(true);
		listView.setOnScrollListener(scrollListener);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setSelector(R.color.msesukuMentah);

		// Loading overlay, hidden once the loader delivers data
		progressLayout = new RelativeLayout(context);
		progressLayout.setBackgroundColor(getResources().getColor(R.color.wsuamimMenyang));
		ProgressBar pb = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);

		ViewGroup.LayoutParams pbLayoutParams = new ViewGroup.LayoutParams(
			ViewGroup.LayoutParams.MATCH_PARENT,
			ViewGroup.LayoutParams.MATCH_PARENT
		);
		pb.setLayoutParams(pbLayoutParams);
		pb.setIndeterminate(true);
		// The same spinner also serves as the list's empty view.
		listView.setEmptyView(pb);

		// The spinner is 100 by 100 pixels centred in the overlay. addView applies these params in
		// place of the MATCH_PARENT ones set above.
		RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(100, 100);
		progressParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		progressLayout.addView(pb, progressParams);
		rootView.addView(progressLayout);

		// 112 is the only loader id in this activity. Every later refresh after marking,
		// bookmarking, toggling or clearing a search calls the loader manager with this id and
		// this callback.
		LoaderManager.getInstance(hostActivity).initLoader(112, null, this).forceLoad();

		// The title is the book name and chapter, for example "Rut 3".
		headerText.setText(MessageFormat.format("{0} {1}", bookName, chapterNumber));
		// bookId is the database book number for bookIndex. Subheading, commentary and note
		// lookups use bookId, while the loader uses bookIndex.
		bookId = selveRa.getBookNumber(bookIndex);

		adapter = createAdapter(showComments, showNotes, showNumbers);
		listView.setAdapter(adapter);

		// Verses are numbered from 1 and list positions from 0, so verse 5 scrolls to position 4.
		// Posting runs the scroll after the current setup, and any exception is ignored.
		if (verseNumber != 0) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					try {
						listView.smoothScrollToPositionFromTop(verseNumber - 1, 0, 120);
						listView.setSelection(verseNumber - 1);
					} catch (Exception ignored) {
					}
				}
			});
		}

		ImageView home = findViewById(R.id.home);
		home.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ChapterActivity.this, MainActivity.class);
				startActivity(intent);
			}
		});

		ImageView prev = findViewById(R.id.prev);
		ImageView next = findViewById(R.id.next);

		// Prev gets a distinct tint on chapter 1 of book 1, and next on the last chapter of the
		// last book. These are the two places where navigateChapter does not move.
		if (bookIndex == 1 && chapterNumber == 1) {
			prev.setColorFilter(getResources().getColor(R.color.dharamKeadaan));
		} else {
			prev.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));
		}

		if (bookIndex == bookTotal && chapterNumber == chapterCount) {
			next.setColorFilter(getResources().getColor(R.color.dharamKeadaan));
		} else {
			next.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));
		}

		prev.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateChapter("prev");
			}
		});

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				navigateChapter("next");
			}
		});

		// Three-way toggle: stop the engine if it is speaking, speak the chapter if the engine is
		// ready, otherwise create it with action 1 so the chapter is spoken once init succeeds.
		soundIcon = findViewById(R.id.sound);
		soundIcon.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));
		soundIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
					ttsRef.get().stop();
					soundIcon.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));
				} else if (ttsReady) {
					speakChapter(adapter.getCursor());
				} else {
					startSpeech(1, "", "");
				}
			}
		});

		commentsIcon = findViewById(R.id.comments);
		// This string resource is a feature switch. "0" hides the commentary control, and getView
		// shows commentary only when the same resource is "1".
		if (getResources().getString(R.string.akekuasMengemb).equals("0")) {
			commentsIcon.setVisibility(View.GONE);
		} else {
			if (showComments) {
				commentsIcon.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));
			} else {
				commentsIcon.setColorFilter(getResources().getColor(R.color.jmemelMemung));
			}

			commentsIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleOption(1);
				}
			});
		}

		// The same switch pattern for notes, using its own resource.
		notesIcon = findViewById(R.id.notes);
		if (getResources().getString(R.string.kmembiBertol).equals("0")) {
			notesIcon.setVisibility(View.GONE);
		} else {
			if (showNotes) {
				notesIcon.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));
			} else {
				notesIcon.setColorFilter(getResources().getColor(R.color.jmemelMemung));
			}

			notesIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleOption(2);
				}
			});
		}

		numbersIcon = findViewById(R.id.numbers);
		if (showNumbers) {
			numbersIcon.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));
		} else {
			numbersIcon.setColorFilter(getResources().getColor(R.color.jmemelMemung));
		}
		numbersIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleOption(3);
			}
		});

		ImageView textSize = findViewById(R.id.text);
		textSize.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));
		textSize.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				analytics.logEvent(context, "Chapter", "Click", "Font");
				FontSizeDialog.INSTANCE.show(context, verseNumber, bookIndex, chapterNumber, chapterCount, bookName, dailyFlag);
				textSizeOpened = true;
			}
		});

		registerForContextMenu(listView);

		// Tapping a row reads its mark column. "0" opens the colour sheet for the verse; any other
		// value sets the mark to 0 and fades the row back to colorBackground. Either way the
		// loader is called again.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View tappedView, int position, long id) {
				currentCursor = (Cursor) adapter.getItem(position);
				if (currentCursor != null) {
					// The row tag is the adapter's ViewHolder, so text and number are the
					// displayed values. id is the row id used as the verse key in the database.
					Adapter.ViewHolder itemHolder = (Adapter.ViewHolder) tappedView.getTag();

					String text = String.valueOf(itemHolder.text.getText());
					String num = String.valueOf(itemHolder.number.getText());
					String idx = String.valueOf(id);
					String markText = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
					// The cast to ColorDrawable works because getView sets a plain background
					// colour on every row it binds.
					int currentColor = ((ColorDrawable) tappedView.getBackground()).getColor();

					if (markText.equals("0")) {
						showColorSheet(idx, position, currentColor, num, text);
					} else {
						//Remove mark
						selveRa.toggleMark(idx, 0);

						appHelper.animateBackground(context, tappedView, currentColor, colorBackground, 300, dailyFlag);
						appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sbilangaPuaknya)), "SHORT", 3);
					}

					tappedView.setSelected(true);
					//Update cursor data
					LoaderManager.getInstance(hostActivity).restartLoader(112, null, ChapterActivity.this);
				}
			}
		});

		// Null or empty text keeps the current cursor, one character reloads the whole chapter,
		// and two or more characters search within this book and chapter. For example, "a" lists
		// every verse and "as" runs searchVerses.
		adapter.setFilterQueryProvider(new FilterQueryProvider() {
			public Cursor runQuery(CharSequence constraint) {
				if ((constraint != null) && (constraint.length() != 0)) {
					if (constraint.length() > 1) {
						return selveRa.searchVerses(bookIndex, chapterNumber, constraint.toString());
					} else {
						return selveRa.getVerses(bookIndex, chapterNumber);
					}
				} else {
					return adapter.getCursor();
				}
			}
		});

		// Tapping the title opens the chapter picker and records it for dismissal in onPause and
		// onDestroy.
		headerText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChapterDialog.INSTANCE.show(context, bookIndex, chapterCount, bookName);
				chapterOpened = true;
			}
		});

		// List gestures: swipe left opens the next chapter, swipe right the previous one, a tap
		// shows the bottom bar and a double tap hides it.
		listView.setOnTouchListener(new SwipeGestureListener(context) {
			@Override
			public void onTap() {
				bottomBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onSwipeLeft() {
				navigateChapter("next");
			}

			@Override
			public void onSwipeRight() {
				navigateChapter("prev");
			}

			@Override
			public void onDoubleTap() {
				bottomBar.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * First provider in the chain. Past maxAdStage it shows the web banner instead. If Facebook
	 * ads are not allowed, disabled or have no container, it counts a stage and tries the native
	 * ad.
	 */
	private void showFacebookAd() {
		if (adStage > maxAdStage) {
			//Call web banner
			showWebBanner();
			return;
		}

		if (!appHelper.isFacebookAvailable(this) || !TersemKeduadu.facebookEnabled || adContainer == null) {
			advanceAdStage();
			showAdmobNativeAd();
			return;
		}

		// The listener decides the next step. An error removes the ad view, counts a stage and
		// moves to the native ad; a load fills the native layout.
		fbNativeBannerAd = new NativeBannerAd(context, getString(R.string.ptanganmJengkel));
		NativeAdListener nativeAdListener = new NativeAdListener() {
			@Override
			public void onMediaDownloaded(Ad ad) {
			}

			@Override
			public void onError(Ad ad, AdError adError) {
				//Admob
				adContainer.removeView(fbNativeAdView);
				analytics.logEvent(context, "Facebook", "Native", "Error: " + adError.getErrorMessage());

				advanceAdStage();
				showAdmobNativeAd();
			}

			@Override
			public void onAdLoaded(Ad ad) {
				if (fbNativeBannerAd != null) {
					fbNativeBannerAd.unregisterView();
					nativeAdLayout = findViewById(R.id.lmelaluiYosua);
					// The ad view is inflated only when the native layout exists in this screen.
					// Without it nothing is shown and no fallback is tried.
					if (nativeAdLayout != null) {
						nativeAdLayout.setVisibility(View.VISIBLE);

						// Inflate the Ad view.
						LayoutInflater inflater = LayoutInflater.from(ChapterActivity.this);
						fbNativeAdView = (LinearLayout) inflater.inflate(R.layout.sorga_hambam, nativeAdLayout, false);
					}

					if (fbNativeAdView != null && nativeAdLayout != null) {
						// Add the Ad view into the ad container.
						nativeAdLayout.addView(fbNativeAdView);

						// Add the AdChoices icon
						ViewGroup adChoicesContainer = findViewById(R.id.edtihnXeagq);
						AdOptionsView adOptionsView = new AdOptionsView(ChapterActivity.this, fbNativeBannerAd, nativeAdLayout);
						adOptionsView.setIconColor(ContextCompat.getColor(context, R.color.cdisampaMelekat));
						adOptionsView.setSingleIcon(true);
						adOptionsView.setIconSizeDp(14);
						adChoicesContainer.removeAllViews();
						adChoicesContainer.addView(adOptionsView, 0);

						// Create native UI using the ad metadata.
						MediaView nativeAdIcon = fbNativeAdView.findViewById(R.id.smenunjBerlin);
						TextView nativeAdTitle = fbNativeAdView.findViewById(R.id.abawalahBeeste);
						TextView nativeAdBody = fbNativeAdView.findViewById(R.id.dcemetiBerdasa);
						Button nativeAdCallToAction = fbNativeAdView.findViewById(R.id.tmenggabYeremi);

						// Set the Text.
						nativeAdTitle.setText(fbNativeBannerAd.getAdvertiserName());
						nativeAdBody.setText(fbNativeBannerAd.getAdBodyText());
						nativeAdCallToAction.setText(fbNativeBannerAd.getAdCallToAction());

						// Register the icon, title, body and CTA button to listen for clicks.
						List<View> clickableViews = new ArrayList<>();
						clickableViews.add(nativeAdIcon);
						clickableViews.add(nativeAdTitle);
						clickableViews.add(nativeAdBody);
						clickableViews.add(nativeAdCallToAction);

						// Icon, title, body and action button are all registered as clickable,
						// with the icon view also passed as the media view.
						fbNativeBannerAd.registerViewForInteraction(fbNativeAdView, nativeAdIcon, clickableViews);
					}
				} else {
					analytics.logEvent(context, "Facebook", "Native", "Error: null onAdLoaded");

					adContainer.removeView(fbNativeAdView);

					showAdmobNativeAd();
				}
			}

			@Override
			public void onAdClicked(Ad ad) {
				analytics.logEvent(context, "Facebook", "Native", "Click");
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}
		};

		fbNativeBannerAd.loadAd(fbNativeBannerAd.buildLoadAdConfig().withAdListener(nativeAdListener).build());
	}

	/**
	 * Called on failure and skip paths just before handing over to the next provider.
	 */
	private void advanceAdStage() {
		adStage++;
	}

	@SuppressLint("InflateParams")
	private void showAdmobNativeAd() {
		if (adStage > maxAdStage) {
			//Call web banner
			showWebBanner();
			return;
		}

		if (!TersemKeduadu.admobEnabled || adContainer == null) {
			advanceAdStage();
			showFacebookAd();
			return;
		}

		if (appHelper.getNativeAdType(context) == 1) {
			AdLoader.Builder builder = new AdLoader.Builder(context, getString(R.string.qpermatDingin));
			builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
				@Override
				public void onNativeAdLoaded(NativeAd nativeAd) {
					// An ad arriving after the screen is finishing, destroyed or changing
					// configuration is destroyed and is not shown. The previous ad gets the
					// same call before it is replaced.
					if (isDestroyed() || isFinishing() || isChangingConfigurations()) {
						nativeAd.destroy();
						return;
					}

					// Show the ad.
					if (admobNativeAd != null) {
						admobNativeAd.destroy();
					}

					admobNativeAd = nativeAd;

					// The new ad view replaces whatever the container held, so the slot holds one
					// ad.
					admobNativeView = (NativeAdView) getLayoutInflater().inflate(R.layout.halhal_pertam, null);
					appHelper.populateNativeAdView(nativeAd, admobNativeView, false);

					adContainer.removeAllViews();
					adContainer.addView(admobNativeView);
				}
			});

			VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(true)
				.build();

			builder.withNativeAdOptions(new NativeAdOptions.Builder().setVideoOptions(videoOptions).build());

			//Create ad request
			AdRequest.Builder adRequest = new AdRequest.Builder();

			//Assign ad listener
			AdListener adListener = new AdListener() {
				@Override
				public void onAdClicked() {
					analytics.logEvent(context, "Admob", "Native", "Click");
				}

				@Override
				public void onAdClosed() {
					analytics.logEvent(context, "Admob", "Native", "Closed");
				}

				// onAdFailedToLoad removes the native view, logs the value as an error,
				// counts a stage and moves on to the banner.
				@Override
				public void onAdFailedToLoad(LoadAdError adError) {
					adContainer.removeView(admobNativeView);
					analytics.logEvent(context, "Admob", "Native", "Error: " + adError);

					advanceAdStage();
					showAdmobBannerAd();
				}
			};

			builder.withAdListener(adListener).build().loadAd(adRequest.build());
		} else {
			showAdmobBannerAd();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void showWebBanner() {
		if (appHelper.isOnline(context)) {
			webView = findViewById(R.id.ehidungnYoduw);

			if (webView != null) {
				webView.setVisibility(View.VISIBLE);
				webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

				WebSettings webSettings = webView.getSettings();

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					//Accept third party cookies from API 21
					CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
				}

				webSettings.setJavaScriptEnabled(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setPluginState(WebSettings.PluginState.ON);
				webSettings.setDomStorageEnabled(true);
				webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
				webSettings.setSupportMultipleWindows(true);

				// Pop-up windows are served only when allowed. Each URL the new window navigates
				// to is passed to openUrl.
				if (appHelper.isPopupAllowed(context)) {
					webView.setWebChromeClient(new WebChromeClient() {
						@Override
						public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
							WebView newWebView = new WebView(view.getContext());

							((WebView.WebViewTransport) resultMsg.obj).setWebView(newWebView);
							resultMsg.sendToTarget();

							newWebView.setWebViewClient(new WebViewClient() {
								@SuppressLint("NewApi")
								@Override
								public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
									return shouldOverrideUrlLoading(view, request.getUrl().toString());
								}

								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									if (url != null && !url.isEmpty()) {
										appHelper.openUrl(context, url);
									}

									return false;
								}
							});

							return true;
						}
					});
				}

				webView.setWebViewClient(new WebViewClient() {
					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						pageLoadFailed = false;
					}

					@Override
					public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
						pageLoadFailed = true;
					}

					@Override
					@SuppressWarnings("deprecation")
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Links with http, https or market schemes leave through openUrl and are
						// not loaded here. A URL ending in .banner.html stays in the view, so the
						// banner page itself still loads.
						if (url != null && (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("market://")) && !url.endsWith(".banner.html")) {
							appHelper.openUrl(context, url);
							return true;
						} else {
							return false;
						}
					}

					@Override
					public void doUpdateVisitedHistory(WebView webView, String url, boolean updatedHistory) {
						super.doUpdateVisitedHistory(webView, url, updatedHistory);
					}

					@Override
					public void onLoadResource(WebView webView, String url) {
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						// A page whose load reported an error is hidden once it finishes, so no
						// error page stays visible in the slot.
						if (pageLoadFailed) {
							webView.setVisibility(View.INVISIBLE);
						}
					}
				});

				// The URL is a base string from resources, then "a/", the package name and
				// ".banner.html", giving base + "a/" + package + ".banner.html".
				String fullUrl = getResources().getString(R.string.dlalulMemilih) + "a/" + getPackageName() + ".banner.html";
				webView.loadUrl(fullUrl);
			}
		}
	}

	/**
	 * Third provider. Past maxAdStage it shows the web banner; with AdMob disabled or no container
	 * it hands back to Facebook without counting a stage. The view is added and its load call made
	 * before the listener is attached.
	 */
	private void showAdmobBannerAd() {
		if (adStage > maxAdStage) {
			//Call web banner
			showWebBanner();
			return;
		}

		if (!TersemKeduadu.admobEnabled || adContainer == null) {
			showFacebookAd();
			return;
		}

		admobBannerAd = new AdView(context);
		admobBannerAd.setAdSize(appHelper.getAdSize(context, hostActivity));
		admobBannerAd.setAdUnitId(getString(R.string.visjpoMengem));
		adContainer.setGravity(Gravity.CENTER);

		//Create ad request
		AdRequest.Builder adRequest = new AdRequest.Builder();
		//Add ad view
		adContainer.addView(admobBannerAd);
		//Call load ad on ad view
		admobBannerAd.loadAd(adRequest.build());

		//Assign ad listener
		admobBannerAd.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}

			@Override
			public void onAdImpression() {
			}

			@Override
			public void onAdClosed() {
				analytics.logEvent(context, "Admob", "Banner", "Closed");
			}

			// onAdFailedToLoad removes the banner, logs the value, counts a stage and
			// returns to Facebook. This repeats the cycle until maxAdStage is passed.
			@Override
			public void onAdFailedToLoad(LoadAdError adError) {
				adContainer.removeView(admobBannerAd);
				analytics.logEvent(context, "Admob", "Banner", "Error: " + adError);

				advanceAdStage();
				showFacebookAd();
			}

			@Override
			public void onAdClicked() {
				analytics.logEvent(context, "Admob", "Banner", "Click");
			}
		});
	}

	@Override
	public boolean onSupportNavigateUp() {
		onBackPressed();
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuCompat.setGroupDividerEnabled(menu, true);

		// Inflate the menu items for use in the action bar
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.mengizi_deroy, menu);
		inflater.inflate(R.menu.berikan_ditund, menu);

		SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
		MenuItem searchMenuItem = menu.findItem(R.id.adidirikDaera);
		SearchView searchView = (SearchView) searchMenuItem.getActionView();

		String queryHint = getResources().getString(R.string.hseronMalute) + " " + bookName + " " + chapterNumber + "...";
		searchView.setQueryHint(queryHint);

		// Assumes current activity is the searchable activity
		if (searchManager != null) {
			searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
			searchView.setSubmitButtonEnabled(true);
			searchView.setOnQueryTextListener(this);
		}

		MenuItem commentsItem = menu.findItem(R.id.comen);
		MenuItem notesItem = menu.findItem(R.id.note);
		MenuItem numbersItem = menu.findItem(R.id.numbers);
		MenuItem nightItem = menu.findItem(R.id.menu_night);

		if (showComments) {
			commentsItem.setTitle(getResources().getString(R.string.rmendapKauayun));
		}

		if (showNotes) {
			notesItem.setTitle(getResources().getString(R.string.wtiaptiaNyanyi));
		}

		if (showNumbers) {
			numbersItem.setTitle(getResources().getString(R.string.jmemukulSebelu));
		}

		if (nightMode == 2) {
			nightItem.setTitle(getResources().getString(R.string.ltidakkYahudi));
		}

		// Expanding search sets inSearch and tints the sound icon as off, since speech is refused
		// during search. Collapsing clears both and hides the empty text.
		searchMenuItem.setOnActionExpandListener(new MenuItem.OnActionExpandListener() {
			@Override
			public boolean onMenuItemActionExpand(MenuItem item) {
				analytics.logEvent(context, "Chapter", "Click", "Search");
				inSearch = true;
				soundIcon.setColorFilter(getResources().getColor(R.color.jmemelMemung));
				return true;
			}

			@Override
			public boolean onMenuItemActionCollapse(MenuItem item) {
				inSearch = false;
				emptyText.setVisibility(View.INVISIBLE);
				soundIcon.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));
				return true;
			}
		});

		// Saved so toggleOption can retitle items later.
		mainMenu = menu;
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
			case R.id.init:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Top Menu", "Home");
				}

				intent = new Intent(this, MainActivity.class);
				break;
			case R.id.favorites:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Top Menu", "Favorites");
				}

				intent = new Intent(this, MenghBeginil.class);
				break;
			case R.id.notes:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Top Menu", "Notes");
				}

				intent = new Intent(this, NazarnyItulah.class);
				break;
			case R.id.highlighted:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Top Menu", "Highlighted");
				}

				intent = new Intent(this, MakedoSorgawi.class);
				break;
			case R.id.comen:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Top Menu", "Show comments");
				}

				toggleOption(1);
				return true;
			case R.id.note:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Top Menu", "Show notes");
				}

				toggleOption(2);
				return true;
			case R.id.numbers:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Top Menu", "Show numbers");
				}

				toggleOption(3);
				return true;
			case R.id.menu_night:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Top Menu", "Night");
				}

				// Any saved value other than 1 switches to 1, and 1 switches to 2. The choice is
				// saved as modType, then speech is released before recreate so the shared static
				// engine does not keep speaking for the old screen.
				if (nightMode == 2 || nightMode != 1) {
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
					nightMode = 1;
				} else {
					AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
					nightMode = 2;
				}

				prefs.edit().putInt("modType", nightMode).apply();

				if (hostActivity != null && !hostActivity.isFinishing()) {
					releaseSpeech();

					hostActivity.recreate();
				}

				return true;
			case R.id.chapters:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Top Menu", "Chap modal");
				}

				ChapterDialog.INSTANCE.show(context, bookIndex, chapterCount, bookName);
				chapterOpened = true;

				return true;
			case R.id.text_size:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Top Menu", "Text size");
				}

				FontSizeDialog.INSTANCE.show(context, verseNumber, bookIndex, chapterNumber, chapterCount, bookName, dailyFlag);
				textSizeOpened = true;

				return true;
			case R.id.listen:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Top Menu", "Listen");
				}

				if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
					ttsRef.get().stop();
					soundIcon.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));
				} else if (ttsReady) {
					speakChapter(adapter.getCursor());
				} else {
					startSpeech(1, "", "");
				}

				return true;
			case R.id.menu_daily:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Top Menu", "Daily");
				}

				// The daily verse is a stored list of strings. Positions 0, 2, 5 and 7 are parsed
				// as integers and 1, 3 and 4 are passed as text, so the stored order must match
				// these indexes. An empty list shares nothing.
				ArrayList<String> drm = appHelper.loadVerseData(context, "dailyVerse");
				if (drm.size() > 0) {
					appHelper.shareAsImage(
						context,
						"Verse",
						Integer.parseInt(drm.get(0)),
						drm.get(1),
						drm.get(3),
						drm.get(4),
						Integer.parseInt(drm.get(5)),
						Integer.parseInt(drm.get(2)),
						Integer.parseInt(drm.get(7))
					);
				}

				return true;
			case R.id.menu_random:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Top Menu", "Random");
				}

				intent = new Intent(this, BerbePakai.class);
				intent.putExtra("qakujauhDindin", "Random");

				break;
			case R.id.menu_ads:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Top Menu", "Remove ads");
				}

				intent = new Intent(this, DirayaPatung.class);
				break;
			case R.id.menu_settings:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Top Menu", "Settings");
				}

				intent = new Intent(this, DamsyiSempi.class);
				break;
			default:
				return super.onOptionsItemSelected(item);
		}

		startActivity(intent);
		return true;
	}

	/**
	 * Flips one display flag (1 comments, 2 notes, 3 numbers), retints its icon, retitles its menu
	 * item when the menu exists and saves the flag. The adapter is then rebuilt because
	 * createAdapter captures the flags. The loader is called again because the new adapter starts
	 * without a cursor.
	 */
	private void toggleOption(int option) {
		//Hide empty text
		emptyText.setVisibility(View.GONE);

		MenuItem co = null, no = null, nm = null;

		if (mainMenu != null) {
			co = mainMenu.findItem(R.id.comen);
			no = mainMenu.findItem(R.id.note);
			nm = mainMenu.findItem(R.id.numbers);
		}

		switch (option) {
			case 1:
				if (showComments) {
					showComments = false;
					commentsIcon.setColorFilter(getResources().getColor(R.color.jmemelMemung));

					if (co != null) {
						co.setTitle(getResources().getString(R.string.kifzovBerzi));
					}
				} else {
					showComments = true;
					commentsIcon.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));

					if (co != null) {
						co.setTitle(getResources().getString(R.string.rmendapKauayun));
					}
				}

				prefs.edit().putBoolean("showComments", showComments).apply();

				break;
			case 2:
				// Notes toggle only when at least one note exists. Otherwise a message is shown
				// and the flag is left unchanged, but the list is still rebuilt below.
				Cursor notesCursor = selveRa.getNotesWithVerses();
				if (notesCursor.getCount() == 0) {
					String warningMessage = String.valueOf(getResources().getText(R.string.amenampTabut));
					appHelper.showMessage(context, rootView, warningMessage, "LONG", 2);
					notesCursor.close();

					break;
				}
				notesCursor.close();

				if (showNotes) {
					showNotes = false;
					notesIcon.setColorFilter(getResources().getColor(R.color.jmemelMemung));

					if (no != null) {
						no.setTitle(getResources().getString(R.string.fjawablKauka));
					}
				} else {
					showNotes = true;
					notesIcon.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));

					if (no != null) {
						no.setTitle(getResources().getString(R.string.wtiaptiaNyanyi));
					}
				}

				prefs.edit().putBoolean("showNotes", showNotes).apply();

				break;
			case 3:
				if (showNumbers) {
					showNumbers = false;
					numbersIcon.setColorFilter(getResources().getColor(R.color.jmemelMemung));

					if (nm != null) {
						nm.setTitle(getResources().getString(R.string.smasukGurun));
					}
				} else {
					showNumbers = true;
					numbersIcon.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));

					if (nm != null) {
						nm.setTitle(getResources().getString(R.string.jmemukulSebelu));
					}
				}

				prefs.edit().putBoolean("showNumbers", showNumbers).apply();

				break;
		}

		// The new adapter is set on the list before the loader call, so the cursor delivered to
		// onLoadFinished reaches the new adapter.
		FilterQueryProvider searchProvider = adapter.getFilterQueryProvider();
		listView.setAdapter(adapter = createAdapter(showComments, showNotes, showNumbers));
		adapter.setFilterQueryProvider(searchProvider);
		LoaderManager.getInstance(hostActivity).restartLoader(112, null, ChapterActivity.this);
		appHelper.animateView(listView, 650);

		adapter.notifyDataSetChanged();
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		return false;
	}

	@Override
	public synchronized boolean onQueryTextChange(String newText) {
		String query = newText;

		if (query != null && !query.equals("")) {
			//Show empty text
			emptyText.setVisibility(View.VISIBLE);
		}

		inSearch = true;

		if (query != null && query.equals("")) {
			query = "";
			adapter.getFilter().filter(query);

			inSearch = false;

			LoaderManager.getInstance(hostActivity).restartLoader(112, null, ChapterActivity.this);
		} else {
			adapter.getFilter().filter(query);
		}

		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// must store the new intent unless getIntent() will return the old one
		super.onNewIntent(intent);
		setIntent(intent);

		configChanged = true;

		Bundle extras = intent.getExtras();
		// The manifest declares this screen singleTop, so a chapter opened from here (prev / next,
		// the chapter picker, the text size) arrives here as well. Such an intent carries no int
		// under qakujauhDindin, and the screen is rebuilt from it. The loader outlives recreate(),
		// so it is dropped first, or the rebuilt screen would get the old chapter's verses.
		if (extras != null && !(extras.get("qakujauhDindin") instanceof Integer)) {
			LoaderManager.getInstance(hostActivity).destroyLoader(112);
			recreate();
			return;
		}

		if (extras != null) {
			// A non-zero integer under qakujauhDindin refreshes the rows and, 300 ms later, shows
			// the cmeminVdwmu message for 1 or the dmengumLahiria message for any other non-zero
			// value.
			int passFlag = extras.getInt("qakujauhDindin");
			if (passFlag != 0) {
				//Update cursor data
				LoaderManager.getInstance(hostActivity).restartLoader(112, null, ChapterActivity.this);

				int messageId = R.string.dmengumLahiria;

				if (passFlag == 1) {
					messageId = R.string.cmeminVdwmu;
				}

				final int finalMessageId = messageId;
				handler.postDelayed(
					runnable = new Runnable() {
						public void run() {
							String message = String.valueOf(getResources().getText(finalMessageId));
							appHelper.showMessage(context, rootView, message, "LONG", 2);
						}
					}, 300);
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		configChanged = true;
	}

	@Override
	public void onDestroy() {
		releaseSpeech();

		if (fbNativeBannerAd != null) {
			fbNativeBannerAd.destroy();
		}

		if (admobNativeAd != null) {
			admobNativeAd.destroy();
		}

		if (admobBannerAd != null) {
			admobBannerAd.destroy();
		}

		if (webView != null) {
			webView.destroy();
		}

		if (adContainer != null) {
			adContainer.removeAllViews();
		}

		if (itemHolder != null) {
			itemHolder = null;
		}

		// The adapter is detached from the list first, then its cursor is swapped out, and the
		// last taken cursor is closed.
		if (listView != null) {
			listView.setAdapter(null);
		}

		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}

		if (adapter != null) {
			adapter.swapCursor(null);
		}

		if (currentCursor != null) {
			currentCursor.close();
		}

		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog.cancel();
		}

		if (progress != null) {
			progress.dismiss();
			progress.cancel();
		}

		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

		if (noteOpened) {
			VerseNoteDialog.INSTANCE.release();
		}

		if (chapterOpened) {
			ChapterDialog.INSTANCE.dismiss();
		}

		if (textSizeOpened) {
			FontSizeDialog.INSTANCE.dismiss();
		}

		TersemKeduadu.activityVisible = false;

		super.onDestroy();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.belaka_kenal, menu);
		MenuItem fav = menu.findItem(R.id.fav);
		MenuItem mark = menu.findItem(R.id.mark);
		MenuItem whatsapp = menu.findItem(R.id.whats);
		MenuItem note = menu.findItem(R.id.note);
		MenuItem copyCom = menu.findItem(R.id.copycom);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		LinearLayout rowNow = (LinearLayout) info.targetView;
		Adapter.ViewHolder chapHolder = (Adapter.ViewHolder) rowNow.getTag();

		TextView subNText = chapHolder.commentary;
		TextView notesText = chapHolder.note;
		String savComm = String.valueOf(subNText.getText());
		String idx = String.valueOf(info.id);
		String nText = String.valueOf(notesText.getText());

		if (getResources().getString(R.string.akekuasMengemb).equals("0")) {
			copyCom.setVisible(false);
		}

		// A commentary text equal to the lmendekaTerpel string is treated like an empty one.
		if (savComm.equals("") || savComm.contentEquals(context.getResources().getText(R.string.lmendekaTerpel))) {
			copyCom.setVisible(false);
		}

		if (getResources().getString(R.string.kmembiBertol).equals("0")) {
			note.setVisible(false);
		} else {
			// A row counts as having a note when its text is neither empty nor the nreruntuKetena
			// string.
			if (!nText.equals("") && !nText.contentEquals(context.getResources().getText(R.string.nreruntuKetena))) {
				note.setTitle(getResources().getText(R.string.hsukariBeser));
				// onContextItemSelected handles id 7777, so both methods must use the same number;
				// 9 is the order passed to menu.add.
				menu.add(0, 7777, 9, context.getResources().getText(R.string.rbersenBalak));
			}
		}

		whatsapp.setVisible(appHelper.isWhatsAppInstalled(context));

		// Bookmark state comes from the database by row id, while mark state is read from the
		// row's painted background.
		boolean isBookmarked = selveRa.isBookmarked(idx);
		if (isBookmarked) {
			fav.setTitle(getResources().getText(R.string.htangkapHarum));
		}

		//Check current strip color
		int currentColor = ((ColorDrawable) rowNow.getBackground()).getColor();
		if (currentColor == colorBackground) {
			mark.setTitle(getResources().getText(R.string.zkegeramBanyak));
		} else {
			mark.setTitle(getResources().getText(R.string.nbukankaPeram));
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		final int position = info.position;

		currentCursor = adapter.getCursor();
		if (currentCursor.getCount() == 0 || currentCursor == null) {
			return super.onContextItemSelected(item);
		}

		LinearLayout tappedView = (LinearLayout) info.targetView;
		Adapter.ViewHolder tappedHolder = (Adapter.ViewHolder) tappedView.getTag();

		TextView verseNumberText = tappedHolder.number;
		TextView versesText = tappedHolder.text;
		TextView subNText = tappedHolder.commentary;
		TextView notesText = tappedHolder.note;

		final String verseIdText = String.valueOf(info.id);
		final String verseNumber = String.valueOf(verseNumberText.getText());
		final String verseText = String.valueOf(versesText.getText());
		final String commentText = String.valueOf(subNText.getText());
		final String notesText2 = String.valueOf(notesText.getText());

		//Prepare data for sharing
		final String shareMessageFb = appHelper.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
		final String shareMessageOth = appHelper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verseNumber, verseText);
		final String shareMessageWa = appHelper.buildShareText(context, "WA", bookName, String.valueOf(chapterNumber), verseNumber, verseText);

		switch (item.getItemId()) {
			case R.id.fav:
				//simpan favorite
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Favorites");
				}

				boolean addToBookmark = selveRa.toggleBookmark(verseIdText);
				if (addToBookmark) {
					String favoriteAdd = String.valueOf(getResources().getText(R.string.dsekejaCedokla));
					appHelper.showMessage(context, rootView, favoriteAdd, "SHORT", 1);
				} else {
					String favoriteRemove = String.valueOf(getResources().getText(R.string.wterbakaKenala));
					appHelper.showMessage(context, rootView, favoriteRemove, "SHORT", 1);
				}

				//Update cursor data
				LoaderManager.getInstance(hostActivity).restartLoader(112, null, ChapterActivity.this);

				return true;

			case R.id.mark:
				//Warna strip
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Mark");
				}

				int currentColor = ((ColorDrawable) tappedView.getBackground()).getColor();
				// Same rule as a row tap. An unmarked verse opens the colour sheet, and a marked
				// one is cleared and faded back, with 0 passed where the tap handler passes
				// dailyFlag.
				currentCursor.moveToPosition(position);
				String markText = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));

				if (markText.equals("0")) {
					showColorSheet(verseIdText, position, currentColor, verseNumber, verseText);
				} else {
					//Remove mark
					selveRa.toggleMark(verseIdText, 0);

					appHelper.animateBackground(context, tappedView, currentColor, colorBackground, 300, 0);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.sbilangaPuaknya)), "SHORT", 3);
				}

				//Update cursor data
				LoaderManager.getInstance(hostActivity).restartLoader(112, null, ChapterActivity.this);

				return true;

			case R.id.listen:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Listen");
				}

				// Same three-way logic as the sound button, but for this verse. Action 2 makes
				// startSpeech speak the verse after init.
				if (ttsRef != null && ttsRef.get() != null && ttsRef.get().isSpeaking()) {
					ttsRef.get().stop();
					soundIcon.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));
				} else if (ttsReady) {
					speakVerse(verseText, verseNumber);
				} else {
					startSpeech(2, verseText, verseNumber);
				}

				return true;

			case R.id.note:
				//Notes
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Notes");
				}

				// The row id is parsed as the verse id for the note dialog, and noteOpened makes
				// onDestroy dismiss it.
				VerseNoteDialog.INSTANCE.showNoteDialog(context, Integer.parseInt(verseIdText), 0);
				noteOpened = true;

				return true;

			case 7777:
				// Case 7777 copies the row's displayed note text, the item added in
				// onCreateContextMenu.
				ClipboardManager clipboard2 = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);

				if (clipboard2 != null) {
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), notesText2);
					clipboard2.setPrimaryClip(clip);

					String success = String.valueOf(getResources().getText(R.string.lmendekaTerpel));
					appHelper.showMessage(context, rootView, success, "SHORT", 0);
				}

				return true;

			case R.id.whats:
				//jejaring whatsapp
				if (appHelper.isWhatsAppInstalled(context)) {
					try {
						if (analytics != null) {
							analytics.logEvent(context, "Chapter", "Menu", "Whatsapp");
						}

						Intent whatsApp = new Intent();
						whatsApp.setAction(Intent.ACTION_SEND);
						// The send intent is limited to the WhatsApp package, and an
						// ActivityNotFoundException is ignored.
						whatsApp.setPackage("com.whatsapp");
						whatsApp.putExtra(Intent.EXTRA_TEXT, shareMessageWa);
						whatsApp.setType("text/plain");
						startActivity(whatsApp);
					} catch (ActivityNotFoundException ignored) {
					}
				}

				return true;

			case R.id.share:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Share");
				}

				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zkuasailKulaku));
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessageOth);
				shareIntent.setType("text/plain");
				startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.ykaumurSukac)));

				return true;

			case R.id.face:
				//Facebook
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Facebook");
				}

				// Builds link content from the Facebook share text and a store page link that
				// carries the package name as id and as referrer term.
				ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
					.setQuote(shareMessageFb)
					.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
					.build();

				ShareDialog shareDialog = new ShareDialog(this);
				shareDialog.show(shareLinkContent);

				return true;

			case R.id.copy:
				//copy teks
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Copy");
				}

				ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);

				if (clipboard != null) {
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), shareMessageOth);
					clipboard.setPrimaryClip(clip);

					String success = String.valueOf(getResources().getText(R.string.lmendekaTerpel));
					appHelper.showMessage(context, rootView, success, "SHORT", 0);
				}

				return true;

			case R.id.copycom:
				//copy commentary
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Copy commentary");
				}

				if (!commentText.equals("")) {
					ClipboardManager clipboard3 = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);

					if (clipboard3 != null) {
						ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), commentText);
						clipboard3.setPrimaryClip(clip);

						String success = String.valueOf(getResources().getText(R.string.lmendekaTerpel));
						appHelper.showMessage(context, rootView, success, "SHORT", 0);
					}
				}

				return true;
			case R.id.share_as_img:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Share with img");
				}

				// Passes chapterCount, verse text, book name, verse number, chapter number, book
				// index and the chosen image style to the image share.
				appHelper.shareAsImage(context, "Verse", chapterCount, verseText, bookName, verseNumber, chapterNumber, bookIndex, appHelper.getImageStyle(context));

				return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Opens the per-verse bottom sheet. Its buttons reach bdikudusMengunj, which receives only the
	 * clicked View, so the verse id, position, prior colour, verse number and text go through
	 * preferences under fixed keys. API 21 and later use a different layout, and the sheet is
	 * shown only while the screen is not finishing.
	 */
	public void showColorSheet(final String ver_id, final int ver_pos, final int ver_prior_color, final String verse, final String ver_text) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("ver_id_color", ver_id);
				editor.putInt("ver_position_color", ver_pos);
				editor.putInt("ver_prior_color", ver_prior_color);
				editor.putString("sataskuBabelber", verse);
				editor.putString("ver_text", ver_text);
				editor.apply();

				int sheetLayout = R.layout.pimpin_bertind;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					sheetLayout = R.layout.member_mesir;
				}

				View sheetView = getLayoutInflater().inflate(sheetLayout, null);
				bottomSheet = new BottomSheetDialog(hostActivity);
				bottomSheet.setContentView(sheetView);

				if (hostActivity != null && !hostActivity.isFinishing()) {
					bottomSheet.show();
				}
			}
		});
	}

	// Click handler of the color sheet, bound by name from the layout
	public void bdikudusMengunj(View v) {
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

		// These defaults apply when nothing was stored: verse id and number "1", empty text,
		// position 0 and colorBackground as the prior colour.
		String ver_id_color = prefs.getString("ver_id_color", "1");
		String verse = prefs.getString("sataskuBabelber", "1");
		String ver_text = prefs.getString("ver_text", "");
		int ver_position_color = prefs.getInt("ver_position_color", 0);
		int ver_prior_color = prefs.getInt("ver_prior_color", colorBackground);
		View tappedView = appHelper.getViewAtPosition(ver_position_color, listView);
		final String shareMessageOth = appHelper.buildShareText(context, "Other", bookName, String.valueOf(chapterNumber), verse, ver_text);

		switch (v.getId()) {
			case R.id.gray:
				// toggleMark reports whether the mark was stored. On true, the row fades from its
				// prior colour to the chosen one and a message appears; on false, it fades from
				// the chosen colour back to the prior one. Every colour case below repeats this
				// with its own colour name.
				if (selveRa.toggleMark(ver_id_color, appHelper.getMarkId("okoyakSembur"))) {
					appHelper.animateBackground(context, tappedView, ver_prior_color, appHelper.getColorByName(context, "okoyakSembur"), 300, dailyFlag);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
				} else {
					appHelper.animateBackground(context, tappedView, appHelper.getColorByName(context, "okoyakSembur"), ver_prior_color, 300, dailyFlag);
				}

				break;

			case R.id.blue:
				if (selveRa.toggleMark(ver_id_color, appHelper.getMarkId("eabrahamDikar"))) {
					appHelper.animateBackground(context, tappedView, ver_prior_color, appHelper.getColorByName(context, "eabrahamDikar"), 300, dailyFlag);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
				} else {
					appHelper.animateBackground(context, tappedView, appHelper.getColorByName(context, "eabrahamDikar"), ver_prior_color, 300, dailyFlag);
				}

				break;

			case R.id.pink:
				if (selveRa.toggleMark(ver_id_color, appHelper.getMarkId("yterlaBerbal"))) {
					appHelper.animateBackground(context, tappedView, ver_prior_color, appHelper.getColorByName(context, "yterlaBerbal"), 300, dailyFlag);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
				} else {
					appHelper.animateBackground(context, tappedView, appHelper.getColorByName(context, "yterlaBerbal"), ver_prior_color, 300, dailyFlag);
				}

				break;

			case R.id.skyblue:
				if (selveRa.toggleMark(ver_id_color, appHelper.getMarkId("jxdwknDiilham"))) {
					appHelper.animateBackground(context, tappedView, ver_prior_color, appHelper.getColorByName(context, "jxdwknDiilham"), 300, dailyFlag);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
				} else {
					appHelper.animateBackground(context, tappedView, appHelper.getColorByName(context, "jxdwknDiilham"), ver_prior_color, 300, dailyFlag);
				}

				break;

			case R.id.marineblue:
				if (selveRa.toggleMark(ver_id_color, appHelper.getMarkId("jihtmzUmurm"))) {
					appHelper.animateBackground(context, tappedView, ver_prior_color, appHelper.getColorByName(context, "jihtmzUmurm"), 300, dailyFlag);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
				} else {
					appHelper.animateBackground(context, tappedView, appHelper.getColorByName(context, "jihtmzUmurm"), ver_prior_color, 300, dailyFlag);
				}

				break;

			case R.id.yellow:
				if (selveRa.toggleMark(ver_id_color, appHelper.getMarkId("pbertaBijak"))) {
					appHelper.animateBackground(context, tappedView, ver_prior_color, appHelper.getColorByName(context, "pbertaBijak"), 300, dailyFlag);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
				} else {
					appHelper.animateBackground(context, tappedView, appHelper.getColorByName(context, "pbertaBijak"), ver_prior_color, 300, dailyFlag);
				}

				break;

			case R.id.orange:
				if (selveRa.toggleMark(ver_id_color, appHelper.getMarkId("xsusulDipakai"))) {
					appHelper.animateBackground(context, tappedView, ver_prior_color, appHelper.getColorByName(context, "xsusulDipakai"), 300, dailyFlag);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
				} else {
					appHelper.animateBackground(context, tappedView, appHelper.getColorByName(context, "xsusulDipakai"), ver_prior_color, 300, dailyFlag);
				}

				break;

			case R.id.violet:
				if (selveRa.toggleMark(ver_id_color, appHelper.getMarkId("xambillaKemarau"))) {
					appHelper.animateBackground(context, tappedView, ver_prior_color, appHelper.getColorByName(context, "xambillaKemarau"), 300, dailyFlag);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
				} else {
					appHelper.animateBackground(context, tappedView, appHelper.getColorByName(context, "xambillaKemarau"), ver_prior_color, 300, dailyFlag);
				}

				break;

			case R.id.green:
				if (selveRa.toggleMark(ver_id_color, appHelper.getMarkId("mberkilMilik"))) {
					appHelper.animateBackground(context, tappedView, ver_prior_color, appHelper.getColorByName(context, "mberkilMilik"), 300, dailyFlag);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
				} else {
					appHelper.animateBackground(context, tappedView, appHelper.getColorByName(context, "mberkilMilik"), ver_prior_color, 300, dailyFlag);
				}

				break;

			case R.id.brown:
				if (selveRa.toggleMark(ver_id_color, appHelper.getMarkId("vpercaKejijik"))) {
					appHelper.animateBackground(context, tappedView, ver_prior_color, appHelper.getColorByName(context, "vpercaKejijik"), 300, dailyFlag);
					appHelper.showMessage(context, rootView, String.valueOf(getResources().getText(R.string.yberjuBahunya)), "SHORT", 3);
				} else {
					appHelper.animateBackground(context, tappedView, appHelper.getColorByName(context, "vpercaKejijik"), ver_prior_color, 300, dailyFlag);
				}

				break;

			// Each action accepts two view ids, so either of two views in the sheet triggers it.
			case R.id.zlebahPxmay:
			case R.id.txt_favorites:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Bottom menu", "Favorites");
				}

				boolean addToBookmark = selveRa.toggleBookmark(ver_id_color);
				if (addToBookmark) {
					String favoriteAdd = String.valueOf(getResources().getText(R.string.dsekejaCedokla));
					appHelper.showMessage(context, rootView, favoriteAdd, "SHORT", 1);
				} else {
					String favoriteRemove = String.valueOf(getResources().getText(R.string.wterbakaKenala));
					appHelper.showMessage(context, rootView, favoriteRemove, "SHORT", 1);
				}

				break;

			case R.id.ebernamaItu:
			case R.id.txt_note:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Bottom menu", "Notes");
				}

				VerseNoteDialog.INSTANCE.showNoteDialog(context, Integer.parseInt(ver_id_color), 0);
				noteOpened = true;

				break;

			case R.id.yrumahkBerlore:
			case R.id.txt_copy:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Copy");
				}

				ClipboardManager clipboard = (ClipboardManager) getSystemService(Activity.CLIPBOARD_SERVICE);

				if (clipboard != null) {
					ClipData clip = ClipData.newPlainText(getResources().getText(R.string.app_name), ver_text);
					clipboard.setPrimaryClip(clip);

					String success = String.valueOf(getResources().getText(R.string.lmendekaTerpel));
					appHelper.showMessage(context, rootView, success, "SHORT", 0);
				}

				break;

			case R.id.epengirYonad:
			case R.id.txt_img:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Share as img");
				}

				appHelper.shareAsImage(context, "Verse", chapterCount, ver_text, bookName, verse, chapterNumber, bookIndex, appHelper.getImageStyle(context));

				break;

			case R.id.ibertoHzoax:
			case R.id.xumatkuMenurut:
				if (analytics != null) {
					analytics.logEvent(context, "Chapter", "Menu", "Share");
				}

				Intent commonShareIntent = new Intent();
				commonShareIntent.setAction(Intent.ACTION_SEND);
				commonShareIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zkuasailKulaku));
				commonShareIntent.putExtra(Intent.EXTRA_TEXT, shareMessageOth);
				commonShareIntent.setType("text/plain");
				startActivity(Intent.createChooser(commonShareIntent, getResources().getString(R.string.ykaumurSukac)));

				break;

			case R.id.hkebiasBerkema:
				if (bottomSheet != null) {
					bottomSheet.dismiss();
					bottomSheet.cancel();
					bottomSheet = null;
				}

				break;
		}

		// The tapped button is marked selected before the refresh.
		v.setSelected(true);

		//update cursor
		LoaderManager.getInstance(hostActivity).restartLoader(112, null, ChapterActivity.this);
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void releaseSpeech() {
		if (ttsRef != null && ttsRef.get() != null) {
			ttsRef.get().stop();
			ttsRef.get().shutdown();
			ttsRef = null;
		}

		if (utteranceProgressListener != null) {
			utteranceProgressListener = null;
		}

		if (soundIcon != null) {
			soundIcon.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();

		configChanged = true;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The scale is 1 plus a tenth of the size. For example, fontSize 5 gives 1.5 and fontSize 10
		// gives 2.0.
		appHelper.applyFontScale(this, getResources().getConfiguration(), 1 + fontSize / 10f);

		if (admobBannerAd != null) {
			admobBannerAd.resume();
		}

		if (webView != null) {
			webView.onResume();
		}

		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

		// Another screen may have shut down the shared engine meanwhile; play then starts a new one.
		if (ttsRef == null || ttsRef.get() == null) {
			ttsReady = false;
		}

		TersemKeduadu.activityVisible = true;

		// Interstitial rule: a known source, a fresh instance with configChanged false, a source
		// other than After, Daily or Remember, and no purchase.
		if (openSource != null && !configChanged && !openSource.equals("After") && !openSource.equals("Daily") && !openSource.equals("Remember") && !purchased) {
			appHelper.showInterstitial(context, hostActivity);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		stopSpeech();
		TersemKeduadu.activityVisible = false;

		if (utteranceProgressListener != null) {
			utteranceProgressListener = null;
		}

		if (soundIcon != null) {
			soundIcon.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));
		}

		if (admobNativeAd != null) {
			admobNativeAd.destroy();
		}

		super.onStop();

		if (textSizeOpened) {
			FontSizeDialog.INSTANCE.dismiss();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		TersemKeduadu.activityVisible = false;

		if (utteranceProgressListener != null) {
			utteranceProgressListener = null;
		}

		if (soundIcon != null) {
			soundIcon.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));
		}

		if (appHelper.isOnline(this) && webView != null) {
			webView.onPause();
		}

		if (chapterOpened) {
			ChapterDialog.INSTANCE.dismiss();
		}

		if (admobBannerAd != null) {
			admobBannerAd.pause();
		}

		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
		}

		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}
	}

	@Override
	public void onBackPressed() {
		releaseSpeech();

		TersemKeduadu.backPressCount++;

		// Opening KitadaDemik does not return early; the normal back below still runs when the
		// count is under ten.
		if (openSource != null && openSource.equals("Remember")) {
			Intent intent = new Intent(this, KitadaDemik.class);
			intent.putExtra("Book", bookIndex);
			intent.putExtra("BookName", bookName);
			intent.putExtra("qakujauhDindin", "Remember");
			startActivity(intent);
		}

		// Within this screen, only the dialog buttons reset the static counter, so presses add up
		// across chapter screens. Yes and more mark the app inactive and call finishAffinity (more
		// also opens a link), while no resets the count and performs the normal back.
		if (TersemKeduadu.backPressCount >= 10) {
			exitDialog = new Dialog(this, R.style.vmembaptAbraha);
			exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			exitDialog.setCancelable(true);

			LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dahsyat_bangs, null);
			Button btnYes = linearLayout.findViewById(R.id.yes);
			Button btnMore = linearLayout.findViewById(R.id.more);
			Button btnNo = linearLayout.findViewById(R.id.no);

			exitDialog.setContentView(linearLayout);

			if (hostActivity != null && !hostActivity.isFinishing()) {
				exitDialog.show();
			}

			// Close the dialog and exit on the yes button click
			btnYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					exitDialog.cancel();
					TersemKeduadu.backPressCount = 0;
					TersemKeduadu.activityVisible = false;

					appHelper.setAppRunning(getApplicationContext(), false);
					finishAffinity();
				}
			});

			// Open the link and exit on the more button click
			btnMore.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					exitDialog.dismiss();
					exitDialog.cancel();
					TersemKeduadu.backPressCount = 0;

					analytics.logEvent(context, "Exit menu", "Button", "More");

					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(getString(R.string.eapabiBerkud)));
					startActivity(intent);

					appHelper.setAppRunning(getApplicationContext(), false);
					finishAffinity();
				}
			});

			// Close the dialog and go back on the no button click
			btnNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TersemKeduadu.backPressCount = 0;
					exitDialog.dismiss();

					ChapterActivity.super.onBackPressed();
				}
			});
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Builds the row adapter with no cursor; the loader supplies one later. The flags are captured
	 * per adapter, and getView also checks the matching fields, so commentary or notes show only
	 * when both allow it.
	 */
	public Adapter createAdapter(final boolean showComments, final boolean showNotes, final boolean showNumbers) {
		return new Adapter(context, R.layout.itamar_berpera, null, columnNames, viewIds, 2) {
			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				// The mark and bis values below are read from currentCursor, so it must sit on
				// this row once super.getView returns.
				currentCursor = getCursor();
				View v = super.getView(position, convertView, parent);
				itemHolder = (Adapter.ViewHolder) v.getTag();

				TextView versesText = itemHolder.text;
				TextView verseNumberText = itemHolder.number;
				TextView subNText = itemHolder.commentary;
				TextView notesText = itemHolder.note;
				TextView subheadingText = itemHolder.subheading;
				ImageView markImg = itemHolder.markIcon;
				ImageView shareImg = itemHolder.shareIcon;

				String verText = String.valueOf(versesText.getText());
				versesText.setText(Html.fromHtml(verText));
				markImg.setColorFilter(context.getResources().getColor(R.color.cdisampaMelekat));
				shareImg.setColorFilter(context.getResources().getColor(R.color.jnabinabPeris));

				final String markText = currentCursor.getString(currentCursor.getColumnIndexOrThrow("mark"));
				final String bisText = currentCursor.getString(currentCursor.getColumnIndexOrThrow("bis"));
				// The displayed verse number must be a plain integer; it keys the subheading,
				// commentary and note lookups.
				final int verseNumber = Integer.parseInt(verseNumberText.getText().toString());
				//Get ID from cursor, instead of finding from DB
				final int itemId = (int) adapter.getItemId(position);
				final String verseText = verText;

				// Headings appear only when the fbetaweBahwasa resource is "1" and the database
				// has a subheading for this verse.
				boolean showHeadings = context.getResources().getString(R.string.fbetaweBahwasa).equals("1");
				if (showHeadings) {
					//Display heading
					String subheading = selveRa.getSubheading(bookId, chapterNumber, verseNumber);
					if (subheading != null) {
						subheadingText.setVisibility(View.VISIBLE);
						subheadingText.setText(subheading);
					} else {
						subheadingText.setVisibility(View.GONE);
					}
				} else {
					subheadingText.setVisibility(View.GONE);
				}

				if (context.getResources().getString(R.string.akekuasMengemb).equals("1") && showComments) {
					//Display commentary
					subNText.setMovementMethod(ClickableMovementMethod.getInstance());
					String commentary = selveRa.getCommentary(bookId, chapterNumber, verseNumber);
					if (commentary != null && ChapterActivity.this.showComments) {
						subNText.setVisibility(View.VISIBLE);
						subNText.setText(Html.fromHtml(commentary));
					} else {
						subNText.setVisibility(View.GONE);
					}
				} else {
					subNText.setVisibility(View.GONE);
				}

				if (context.getResources().getString(R.string.kmembiBertol).equals("1") && showNotes) {
					//Display notes
					String notes = selveRa.getNoteText(bookId, chapterNumber, verseNumber);
					if (notes != null && ChapterActivity.this.showNotes) {
						notesText.setVisibility(View.VISIBLE);

						// Only the text before the reference and id is shown: the stored
						// "Read again|date|id" displays "Read again", and a '|' in the text stays.
						String[] notesPart = notes.split("\\|(?=[^|]*(\\|[^|]*)?$)");
						notesText.setText(notesPart[0]);
					} else {
						notesText.setVisibility(View.GONE);
					}
				} else {
					notesText.setVisibility(View.GONE);
				}

				// Colour precedence on a daily open: the target verse, if unmarked, gets the
				// inverted highlight scheme. Otherwise a marked row takes its mark colour (with
				// changed accents in night mode 2), an unmarked target verse gets its own
				// background, and every other row the plain background.
				if (dailyFlag == 1 && verseNumber == ChapterActivity.this.verseNumber && markText.equals("0")) {
					v.setBackgroundColor(colorHighlight);
					versesText.setTextColor(colorBackground);
					verseNumberText.setTextColor(colorAccent);
					markImg.setColorFilter(colorAccent);
					subheadingText.setTextColor(colorAccent);
					shareImg.setColorFilter(context.getResources().getColor(R.color.ymencuraSukus));
				} else {
					v.setBackgroundColor(colorBackground);
					versesText.setTextColor(colorText);
					verseNumberText.setTextColor(colorHighlight);
					markImg.setColorFilter(colorHighlight);
					subheadingText.setTextColor(colorSubtle);
					shareImg.setColorFilter(context.getResources().getColor(R.color.jnabinabPeris));

					// Mark values are integers stored as text. getColorName maps the number to a
					// colour name, and getColorByName resolves that name.
					final int markInt = Integer.parseInt(markText);
					if (!markText.equals("0")) {
						v.setBackgroundColor(appHelper.getColorByName(context, appHelper.getColorName(markInt)));

						if (nightMode == 2) {
							subheadingText.setTextColor(context.getResources().getColor(R.color.okacangOhxyd));
							shareImg.setColorFilter(context.getResources().getColor(R.color.obaptisaMenama));
							markImg.setColorFilter(context.getResources().getColor(R.color.okacangOhxyd));
							verseNumberText.setTextColor(context.getResources().getColor(R.color.okacangOhxyd));
						}
					} else {
						if (verseNumber == ChapterActivity.this.verseNumber) {
							v.setBackgroundColor(getResources().getColor(R.color.emusheKematia));
						} else {
							v.setBackgroundColor(colorBackground);
						}
					}
				}

				// A bis value of "1" renders the verse in italics. Otherwise the typeface is set
				// back to normal, since a row view passed in as convertView may carry an earlier
				// style.
				if (bisText.equals("1")) {
					versesText.setTypeface(null, Typeface.ITALIC);
				} else {
					versesText.setTypeface(null, Typeface.NORMAL);
				}

				// Numbers are hidden only when both the captured flag and the field are false. The
				// cell keeps a 10 dp width and stays INVISIBLE, so it still takes its space.
				if (!ChapterActivity.this.showNumbers && !showNumbers) {
					verseNumberText.setWidth(appHelper.dpToPx(context, 10.0F));
					verseNumberText.setVisibility(View.INVISIBLE);
				}

				// Tapping a note opens the note dialog for the row id read from the adapter when
				// the row was bound.
				notesText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						VerseNoteDialog.INSTANCE.showNoteDialog(context, itemId, 0);
						noteOpened = true;
					}
				});

				// The mark icon passes itself to openContextMenu.
				markImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						openContextMenu(v);
					}
				});

				// The share icon opens the Facebook share dialog with the verse text captured when
				// the row was bound.
				shareImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String shareMessageFb = appHelper.buildShareText(context, "FB", bookName, String.valueOf(chapterNumber), String.valueOf(verseNumber), verseText);
						analytics.logEvent(context, "Verse", "Menu", "Facebook");

						ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
							.setQuote(shareMessageFb)
							.setContentUrl(Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName() + "&referrer=utm_source%3Dapp%26utm_medium%3Dfb%26utm_term%3D" + getPackageName()))
							.build();

						ShareDialog shareDialog = new ShareDialog(ChapterActivity.this);
						shareDialog.show(shareLinkContent);
					}
				});

				return v;
			}
		};
	}

	/**
	 * Queues the chapter for speech. When starting at row 0 it speaks the title and a 1000 ms
	 * pause, then for each row from ttsVerseIndex its subheading with a 900 ms pause and its text
	 * with an 800 ms pause. Nothing is queued when the engine is not ready, a search is active or
	 * the reference is gone, and a Resources.NotFoundException is ignored.
	 */
	private void speakChapter(final Cursor c) {
		if (analytics != null) {
			analytics.logEvent(context, "Chapter", "TTS", bookName + " " + chapterNumber);
		}

		if (!ttsReady || inSearch) {
			Toast.makeText(hostActivity, getResources().getStringArray(R.array.umalkhuBusukpo)[0], Toast.LENGTH_LONG).show();
			return;
		}

		try {
			if (ttsRef == null || ttsRef.get() == null) {
				return;
			}

			// The utterance ids Chapter, Header and Silence reach onDone. Subheadings pass null
			// params, so they carry no id.
			HashMap<String, String> chapterSpeechMap = utteranceParams("Chapter");
			HashMap<String, String> headerSpeechMap = utteranceParams("Header");
			HashMap<String, String> silenceSpeechMap = utteranceParams("Silence");

			if (appHelper.shouldShowSpeechHint(context)) {
				String toastMessage = String.valueOf(getResources().getText(R.string.ldaerahdMender));
				appHelper.showMessage(context, rootView, toastMessage, "SHORT", 4);
			}

			soundIcon.setColorFilter(getResources().getColor(R.color.obaptisaMenama));

			// Read book and chapter title
			if (ttsVerseIndex == 0) {
				String header = bookName + " " + chapterNumber;
				ttsRef.get().speak(header, TextToSpeech.QUEUE_ADD, headerSpeechMap);
				ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceSpeechMap);
			}

			if (c == null || c.isClosed()) {
				return;
			}

			// Stored so onDone knows when ttsVerseIndex has reached the row count.
			ttsItemCount = c.getCount();

			// moveToPosition returns false when ttsVerseIndex is past the last row, and then no
			// verse is queued.
			if (c.moveToPosition(ttsVerseIndex)) {
				do {
					String verNum = c.getString(c.getColumnIndexOrThrow("numero"));
					int verseNumber = Integer.parseInt(verNum);
					String subHeading = selveRa.getSubheading(bookId, chapterNumber, verseNumber);

					if (subHeading != null && !subHeading.equals("")) {
						// Do actual TTS
						ttsRef.get().speak(subHeading, TextToSpeech.QUEUE_ADD, null);
						ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceSpeechMap);
					}

					String verse = c.getString(c.getColumnIndexOrThrow("texto"));
					if (verse != null && !verse.equals("")) {
						// Do actual TTS
						ttsRef.get().speak(verse, TextToSpeech.QUEUE_ADD, chapterSpeechMap);
						ttsRef.get().playSilence(800, TextToSpeech.QUEUE_ADD, silenceSpeechMap);
					}
				} while (c.moveToNext());
			}
		} catch (Resources.NotFoundException ignored) {
		}
	}

	/**
	 * Speaks one verse: a title of book, chapter and verse number, a 1000 ms pause, the subheading
	 * if any, then the text under utterance id Verse, which tells onDone not to advance
	 * ttsVerseIndex. The verse number must be a plain integer for the subheading lookup.
	 */
	public void speakVerse(String text, String verseNumber) {
		if (!ttsReady || inSearch || ttsRef == null || ttsRef.get() == null) {
			Toast.makeText(hostActivity, getResources().getStringArray(R.array.umalkhuBusukpo)[0], Toast.LENGTH_LONG).show();
			return;
		}

		try {
			HashMap<String, String> verseSpeechMap = utteranceParams("Verse");
			HashMap<String, String> headerSpeechMap = utteranceParams("Header");
			HashMap<String, String> silenceSpeechMap = utteranceParams("Silence");

			if (appHelper.shouldShowSpeechHint(context)) {
				String toastMessage = String.valueOf(getResources().getText(R.string.ldaerahdMender));
				appHelper.showMessage(context, rootView, toastMessage, "SHORT", 4);
			}

			soundIcon.setColorFilter(getResources().getColor(R.color.obaptisaMenama));

			// Read book and chapter title
			ttsRef.get().speak(bookName + " " + chapterNumber + " " + verseNumber, TextToSpeech.QUEUE_ADD, headerSpeechMap);
			ttsRef.get().playSilence(1000, TextToSpeech.QUEUE_ADD, silenceSpeechMap);

			String subHeading = selveRa.getSubheading(bookId, chapterNumber, Integer.parseInt(verseNumber));
			if (subHeading != null && !subHeading.equals("")) {
				// Do actual TTS
				ttsRef.get().speak(subHeading, TextToSpeech.QUEUE_ADD, null);
				ttsRef.get().playSilence(900, TextToSpeech.QUEUE_ADD, silenceSpeechMap);
			}

			// Do actual TTS
			ttsRef.get().speak(text, TextToSpeech.QUEUE_ADD, verseSpeechMap);
		} catch (Resources.NotFoundException ignored) {
		}
	}

	/**
	 * Opens the neighbouring chapter as a new instance of this activity. Speech is stopped, the
	 * target is saved as last read for its book, and the current screen finishes first only when
	 * dailyFlag is non-zero.
	 */
	public void navigateChapter(String direction) {
		if (bottomSheet != null) {
			bottomSheet.dismiss();
			bottomSheet.cancel();
			bottomSheet = null;
		}

		switch (direction) {
			case "next":
				stopSpeech();

				if (chapterNumber != chapterCount) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("last" + bookName, String.valueOf(chapterNumber + 1));
					editor.apply();

					Intent intent = new Intent(this, ChapterActivity.class);
					intent.putExtra("Book", bookIndex);
					intent.putExtra("Chap", chapterNumber + 1);
					intent.putExtra("ChapQuant", chapterCount);
					intent.putExtra("BookName", bookName);
					intent.putExtra("qakujauhDindin", "Verse");
					if (dailyFlag != 0) {
						finish();
					}

					startActivity(intent);
					overridePendingTransition(R.anim.tingg_tenga, R.anim.langi_tangann);
				} else {
					// On the last chapter, next moves to chapter 1 of the following book. For
					// example, book 3 of 5 opens book 4 with ChapQuant from getChapterCount(4),
					// and the last book opens nothing.
					int bookNow = bookIndex + 1;

					if (bookNow <= bookTotal) {
						String book = selveRa.getBookName(bookNow);
						int chap = selveRa.getChapterCount(bookNow);

						SharedPreferences.Editor editor = prefs.edit();
						editor.putString("last" + book, String.valueOf(1));
						editor.apply();

						Intent intent = new Intent(this, ChapterActivity.class);
						intent.putExtra("Book", bookNow);
						intent.putExtra("Chap", 1);
						intent.putExtra("ChapQuant", chap);
						intent.putExtra("BookName", book);
						intent.putExtra("qakujauhDindin", "Verse");
						if (dailyFlag != 0) {
							finish();
						}

						startActivity(intent);
						overridePendingTransition(R.anim.tingg_tenga, R.anim.langi_tangann);
					}
				}

				break;
			case "prev":
				stopSpeech();

				if (chapterNumber != 1) {
					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("last" + bookName, String.valueOf(chapterNumber - 1));
					editor.apply();

					Intent intent = new Intent(this, ChapterActivity.class);
					intent.putExtra("Book", bookIndex);
					intent.putExtra("Chap", chapterNumber - 1);
					intent.putExtra("ChapQuant", chapterCount);
					intent.putExtra("BookName", bookName);
					intent.putExtra("qakujauhDindin", "Verse");
					if (dailyFlag != 0) {
						finish();
					}

					startActivity(intent);
				} else {
					// On chapter 1, prev opens the last chapter of the previous book. For example,
					// book 2 opens book 1 at chapter 50 if book 1 has 50 chapters, and ChapQuant
					// is 50 too. Book 1 returns at once.
					int bookNow = bookIndex - 1;

					if (bookNow == 0) {
						return;
					}

					String book = selveRa.getBookName(bookNow);
					int chap = selveRa.getChapterCount(bookNow);

					SharedPreferences.Editor editor = prefs.edit();
					editor.putString("last" + book, String.valueOf(chap));
					editor.apply();

					Intent intent = new Intent(this, ChapterActivity.class);
					intent.putExtra("Book", bookNow);
					intent.putExtra("Chap", chap);
					intent.putExtra("ChapQuant", chap);
					intent.putExtra("BookName", book);
					intent.putExtra("qakujauhDindin", "Verse");
					if (dailyFlag != 0) {
						finish();
					}

					startActivity(intent);
				}

				// The prev slide animation runs after either branch; only the return for book 1
				// skips it.
				overridePendingTransition(R.anim.peringa_yesus, R.anim.menimp_meningg);

				break;
		}
	}


	@SuppressLint("NewApi")
	@SuppressWarnings({"deprecation"})
	public void startSpeech(final int action, final String text, final String verseNumber) {
		releaseSpeech();
		progress = new ProgressDialog(context);
		if (verseNumber == null || verseNumber.equals("")) {
			progress.setTitle(getResources().getString(R.string.mdiperboMenawa));
		} else {
			progress.setTitle(getResources().getString(R.string.oyokmePengge));
		}

		progress.setMessage(getResources().getString(R.string.hgruaqTanpa));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progress.setCancelable(true);

		if (hostActivity != null && !hostActivity.isFinishing()) {
			progress.show();
		}

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		audioLanguage = settings.getString("pref_audio_lang", getString(R.string.sdeborSaqmw));
		audioVoices = settings.getString("pref_audio_voices", null);

		// For example, stored values 0 and 0 give rate 1.1 and pitch 0.8, while 15 and 8 give rate
		// 1.5 and pitch 0.8.
		speechRate = settings.getInt("pref_audio_speed", 0);
		speechPitch = settings.getInt("pref_audio_voice", 0);

		//Defaults when unset, otherwise stored values are tenths
		speechRate = (speechRate == 0) ? 1.1 : (float) speechRate / 10;
		speechPitch = (speechPitch == 0) ? 0.8 : (float) speechPitch / 10;

		// The engine is built with the application context and a named engine package.
		ttsRef = new SoftReference<>(new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				if (status == TextToSpeech.SUCCESS) {
					try {
						if (ttsRef != null && ttsRef.get() != null) {
							// Settings store the language as Locale.toString(), e.g. "pt_BR".
							ttsRef.get().setLanguage(Locale.forLanguageTag(audioLanguage.replace('_', '-')));
							ttsRef.get().setPitch((float) speechPitch);
							ttsRef.get().setSpeechRate((float) speechRate);
						}

						// Saved voice is "name;locale;quality;latency;network;[features]"
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && audioVoices != null && audioVoices.contains(";") && audioVoices.length() > 1) {
							// Example: a locale part en_US gives language en and country US. A
							// features part [a,b] loses its outer brackets and becomes the set {a,
							// b}. A name containing male adds male to that set.
							String[] voiceParts = audioVoices.split(";");
							if (voiceParts.length > 1) {
								String[] localeParts = voiceParts[1].split("_");

								String featureList = voiceParts[5];
								String[] features = featureList
									.substring(1, featureList.length() - 1)
									.split(",");

								Set<String> featureSet = new HashSet<>(Arrays.asList(features));

								if (voiceParts[0].contains("male")) {
									featureSet.add("male");
								} else if (voiceParts[0].contains("female")) {
									featureSet.add("female");
								}

								Voice v = new Voice(voiceParts[0], new Locale(localeParts[0], localeParts[1]), Integer.parseInt(voiceParts[2]), Integer.parseInt(voiceParts[3]), Boolean.parseBoolean(voiceParts[4]), featureSet);

								//Set voice
								if (ttsRef != null && ttsRef.get() != null) {
									ttsRef.get().setVoice(v);
								}
							}
						}

						//Speech is ready
						ttsReady = true;

						if (action == 1) {
							speakChapter(adapter.getCursor());
						} else if (action == 2) {
							speakVerse(text, verseNumber);
						} else {
							progress.dismiss();
						}
					} catch (NullPointerException ignored) {
					}

				} else if (status == TextToSpeech.ERROR) {
					ttsReady = false;

					progress.dismiss();

					Toast.makeText(hostActivity, getResources().getStringArray(R.array.umalkhuBusukpo)[0], Toast.LENGTH_LONG).show();
				}
			}
		}, "com.google.android.tts"));

		if (ttsRef != null && ttsRef.get() != null) {
			// Every callback closes the progress dialog, whichever one arrives first.
			utteranceProgressListener = new UtteranceProgressListener() {
				@Override
				public void onStart(String utteranceId) {
					progress.dismiss();
				}

				@Override
				public void onDone(String utteranceId) {
					progress.dismiss();

					// Each finished Chapter utterance advances ttsVerseIndex until it equals
					// ttsItemCount; Header and Silence leave it unless it already does. At that
					// point, or after a single verse, the sound icon is reset on the UI thread
					// through listView.post and the index returns to 0.
					if (ttsVerseIndex != ttsItemCount && !utteranceId.equals("Chapter") && !utteranceId.equals("Verse")) {
						return;
					}
					if (ttsVerseIndex != ttsItemCount && !utteranceId.equals("Verse")) {
						ttsVerseIndex++;
					} else {
						listView.post(new Runnable() {
							@Override
							public void run() {
								try {
									soundIcon.setColorFilter(getResources().getColor(R.color.cdisampaMelekat));
								} catch (Exception ignored) {
								}
							}
						});

						ttsVerseIndex = 0;
					}
				}

				@Override
				public void onError(String utteranceId) {
					// An utterance error resets the index and ttsReady, so the next play goes
					// through startSpeech again.
					ttsVerseIndex = 0;
					ttsReady = false;

					progress.dismiss();

					// The engine reports errors on its own thread; a toast needs the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(hostActivity, getResources().getStringArray(R.array.umalkhuBusukpo)[0], Toast.LENGTH_LONG).show();
						}
					});
				}

				@Override
				public void onRangeStart(String s, int start, int end, int frame) {
					progress.dismiss();
				}
			};

			ttsRef.get().setOnUtteranceProgressListener(utteranceProgressListener);
		}
	}

	@SuppressWarnings("deprecation")
	private void stopSpeech() {
		if (ttsRef != null && ttsRef.get() != null) {
			ttsRef.get().stop();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri uri = BibleContract.getInstance().versesUri;
		return new CursorLoader(context, uri, null, String.valueOf(chapterNumber), null, String.valueOf(bookIndex));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		//hide loading layout
		progressLayout.setVisibility(View.INVISIBLE);

		if (data != null && !data.isClosed()) {
			data.moveToFirst();

			adapter.swapCursor(data);
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed.  We need to make sure we are no
		// longer using it.
		if (adapter != null) {
			Cursor ce = adapter.swapCursor(null);
			if (ce != null) {
				ce.close();
			}
		}
	}

	@SuppressWarnings("deprecation")
	private HashMap<String, String> utteranceParams(String text) {
		HashMap<String, String> speechMap = new HashMap<>();
		speechMap.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text);

		return speechMap;
	}

	/**
	 * A Handler subclass that keeps the activity only through a WeakReference, so a pending
	 * delayed message does not hold a destroyed screen. It adds no message handling of its own.
	 */
	private static class WeakHandler extends Handler {
		private final WeakReference<ChapterActivity> activity;

		public WeakHandler(ChapterActivity activity) {
			this.activity = new WeakReference<>(activity);
		}
	}
}
