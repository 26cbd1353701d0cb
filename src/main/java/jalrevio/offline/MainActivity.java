/*
 * Shows a grid of books whose rows come from a CursorLoader, and switches the list among three
 * query Uris by tab taps, swipes and the last saved tab. onCreate reads saved settings, counts
 * launches from "Splash" or "IntroActivity" to decide on prompt and promo dialogs, wires the
 * listeners and starts loader 112. Each tab change calls selectTab, which sets currentUri and
 * schedules a delayed scroll, then restarts loader 112 so that onCreateLoader queries the new Uri
 * and onLoadFinished swaps the result into the adapter. The options menu and onResume open other
 * screens, and onResume acts once on a pending "ExtraData" value. Night mode flips modType between
 * 1 and 2 and recreates the activity.
 */
package jalrevio.offline;

import app.selvera.SwipeGestureListener;

import jalrevio.offline.baptissebulan.BibleContract;
import jalrevio.offline.baptissebulan.DamsyiSempi;
import jalrevio.offline.dinammelem.KitadaDemik;
import jalrevio.offline.dinammelem.MenghBeginil;
import jalrevio.offline.dinammelem.MakedoSorgawi;
import jalrevio.offline.dinammelem.NazarnyItulah;
import jalrevio.offline.activity.ChapterActivity;
import jalrevio.offline.dinammelem.DirayaPatung;
import jalrevio.offline.dinammelem.BerbePakai;

import adapter.BookListAdapter;
import pub.devrel.easypermissions.PermissionRequest;
import pub.devrel.easypermissions.EasyPermissions;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>, EasyPermissions.PermissionCallbacks
{
	/**
	 * Number of books in the first part of the full list, parsed from a string resource in
	 * onCreate; selectTab uses it to turn lastBook into a position in the old or new list.
	 */
	public static int oldTestamentBooks;
	/**
	 * Query Uri for loader 112; selectTab sets it before the loader is first created, and
	 * onCreateLoader falls back to allBooksUri only while it is still null.
	 */
	private Uri currentUri;
	/**
	 * Screen request read from "ExtraData" in onCreate; onResume maps it to an Intent and clears
	 * both this field and the stored value once that Intent is built.
	 */
	private String extraData;
	private SharedPreferences.Editor prefsEditor;
	private BookListAdapter.ViewHolder holder;
	private TextView tabFirst;
	private TextView tabSecond;
	private TextView tabThird;
	private GridView gridView;
	private AppCompatActivity activity;
	/**
	 * Value of the "qakujauhDindin" extra, or "nulo" when the extra is missing or empty, so the
	 * equals checks in onCreate never run on null.
	 */
	private String source = "nulo";
	/**
	 * Id of the last book opened, read once in onCreate and used as the scroll target by
	 * selectTab.
	 */
	private int lastBook;
	/**
	 * Passed straight to AppCompatDelegate.setDefaultNightMode, where 1 is MODE_NIGHT_NO and 2 is
	 * MODE_NIGHT_YES; it defaults to 1.
	 */
	private int modType;
	/**
	 * Saved font setting; onResume turns it into a scale of 1 + fontSize / 10.
	 */
	private int fontSize;
	private Dialog exitDialog;
	private Dialog promoDialog;
	private Dialog toolDialog;
	private TextView headerText;
	private TextView selectedTitleView;
	/**
	 * Most recent delayed scroll posted by scrollToPositionDelayed; onPause and onDestroy remove
	 * it from the grid so it does not run later.
	 */
	private Runnable scrollRunnable;
	private BookListAdapter adapter;
	/**
	 * Binds the cursor column "nombre" into the view R.id.enuraniFajar of each cell, the same view
	 * onItemClick reads the book name back from.
	 */
	private final String[] fromColumns = new String[]{"nombre"};
	private final int[] toViews = new int[]{R.id.enuraniFajar};

	/**
	 * The request code comes back through onRequestPermissionsResult to EasyPermissions;
	 * rationale, button texts and theme all come from resources.
	 */
	private PermissionRequest buildPermissionDialog(int requestCode, String permission)
	{
		return new PermissionRequest.Builder(this, requestCode, permission)
				.setRationale(context.getString(R.string.kkebenaKiran))
				.setPositiveButtonText(context.getString(R.string.uhfaerJauhla))
				.setNegativeButtonText(context.getString(R.string.zdinyatSelebar))
				.setTheme(R.style.vmembaptAbraha)
				.build();
	}

	/**
	 * The loader id and bundle are ignored; the query has no projection, selection or sort, so the
	 * provider decides columns and order.
	 */
	@Override
	public androidx.loader.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle)
	{
		if (currentUri == null)
			currentUri = BibleContract.getInstance().allBooksUri;
		return new CursorLoader(activity, currentUri, null, null, null, null);
	}

	/**
	 * Detaches the cursor from the adapter and closes whatever cursor swapCursor hands back.
	 */
	@Override
	public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader)
	{
		if (adapter != null)
		{
			Cursor cursor = adapter.swapCursor(null);
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * swapCursor, unlike changeCursor, does not close the old cursor, which the loader manages; a
	 * null or closed cursor is skipped so the grid keeps its current rows.
	 */
	@Override
	public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data)
	{
		if (data != null && !data.isClosed())
			adapter.swapCursor(data);
	}

	/**
	 * Back never finishes the activity by itself, since super is not called; each press builds a
	 * new exit dialog, and it is shown only while the activity is not finishing.
	 */
	@Override
	public void onBackPressed()
	{
		exitDialog = new Dialog(this, R.style.vmembaptAbraha);
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setCancelable(true);
		LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dahsyat_bangs, null);
		Button buttonYes = linearLayout.findViewById(R.id.yes);
		Button buttonMore = linearLayout.findViewById(R.id.more);
		Button buttonNo = linearLayout.findViewById(R.id.no);
		ImageView iconClose = linearLayout.findViewById(R.id.hkebiasBerkema);
		exitDialog.setContentView(linearLayout);
		if (activity != null && !activity.isFinishing()) exitDialog.show();

		// Marks the app as not running, then finishAffinity closes this activity and those below
		// it in the task.
		buttonYes.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				exitDialog.dismiss();
				exitDialog.cancel();
				appHelper.setAppRunning(getApplicationContext(), false);
				finishAffinity();
			}
		});

		// Opens the Uri from R.string.eapabiBerkud with ACTION_VIEW, then exits the same way as
		// the yes button.
		buttonMore.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				exitDialog.dismiss();
				exitDialog.cancel();
				analytics.logEvent(context, "Exit menu", "Button", "More");
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.eapabiBerkud)));
				startActivity(i);
				appHelper.setAppRunning(getApplicationContext(), false);
				finishAffinity();
			}
		});

		buttonNo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				exitDialog.dismiss();
			}
		});

		iconClose.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (exitDialog != null)
					exitDialog.dismiss();
			}
		});
	}

	/**
	 * Order matters here: selectTab runs before initLoader so that currentUri already points at
	 * the saved tab's list when onCreateLoader first runs.
	 */
	@SuppressLint( "ClickableViewAccessibility" )
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.beleran_setenga);
		activity = this;
		appHelper.applyWindowStyle(context, getWindow());
		tabFirst = findViewById(R.id.ndisalibDiuntuk);
		tabSecond = findViewById(R.id.gsepanjaRakya);
		tabThird = findViewById(R.id.fsemaraMembuka);

		// Throws NumberFormatException if the resource is not an integer. oldTestamentBooks is
		// static, so every instance shares the last parsed value.
		oldTestamentBooks = Integer.parseInt(context.getString(R.string.gkaumkaSnfdw));

		LinearLayout textLayout = findViewById(R.id.tkotakotRjzig);
		// The text layout is hidden when oldTestamentBooks is below 30.
		if (oldTestamentBooks < 30) textLayout.setVisibility(View.GONE);
		// Two stores are used: ps is the default shared preferences and takes the permission flags
		// and verTime, while prefs holds the other settings read below.
		SharedPreferences ps = PreferenceManager.getDefaultSharedPreferences(this);

		TersemKeduadu.verseFormat = prefs.getString("etitahtiBjusx", "DEFAULT");
		fontSize = prefs.getInt("fontSize", Integer.parseInt(context.getString(R.string.wmemataKelahir)));
		lastBook = prefs.getInt("lastBook", 0);
		String lastTab = prefs.getString("lastTab", "ndisalibDiuntuk");
		int numRun = prefs.getInt("numRun", 0);
		int isAlarm = prefs.getInt("isAlarm", 0);
		modType = prefs.getInt("modType", 1);
		String verTime = ps.getString("verTime", appHelper.getDefaultVerseTime());
		extraData = prefs.getString("ExtraData", "");
		int rateMeNow = prefs.getInt("rateMeNow", 0);
		int rateMeTool = prefs.getInt("rateMeTool", 0);
		// Location, phone state and overlay grants are checked on every create and written to ps,
		// so the stored flags follow the current grant state.
		boolean isPermissionGranted = EasyPermissions.hasPermissions(activity.getApplicationContext(), "android.permission.ACCESS_COARSE_LOCATION");
		boolean isPermissionState = EasyPermissions.hasPermissions(activity.getApplicationContext(), "android.permission.READ_PHONE_STATE");
		// canDrawOverlays exists only from API 23; on older versions the flag is stored as false.
		boolean isPermissionOverlay = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && Settings.canDrawOverlays(context);
		ps.edit().putBoolean("pref_perm_location", isPermissionGranted).apply();
		ps.edit().putBoolean("pref_perm_state", isPermissionState).apply();
		ps.edit().putBoolean("pref_perm_overlay", isPermissionOverlay).apply();


		// With readAgain false, defaults from R.xml.pref are written only the first time this
		// runs, and values already set are left alone.
		PreferenceManager.setDefaultValues(this, R.xml.pref, false);
		prefsEditor = prefs.edit();

		// Applies the saved mode; with the default of 1 the app starts in day mode.
		AppCompatDelegate.setDefaultNightMode(modType);

		Bundle extras = getIntent().getExtras();

		// getString returns null when the key is absent, and that case is caught by the next
		// check.
		if (extras != null && !extras.isEmpty())
			source = extras.getString("qakujauhDindin");
		if (source == null || source.isEmpty())
			source = "nulo";

		if (analytics != null) analytics.logScreen(this, "Home");

		// Only launches from these two sources raise numRun, so returning here from other screens
		// does not count as a run.
		if (source.equals("Splash") || source.equals("IntroActivity"))
		{
			numRun++;
			prefs.edit().putInt("numRun", numRun).apply();
			if (appHelper.needsSetup(context)) appHelper.runSetup(context);
			if (rateMeTool == 0)
			{
				// While rateMeTool is 0, the tool prompt shows on every even run: 2, 4, 6 and so
				// on.
				if (numRun >= 2 && numRun % 2 == 0)
				{
					toolDialog = appHelper.showPromptDialog(context, "tool");
				}
			}

			if (rateMeNow == 0)
			{
				// While rateMeNow is 0, the promo is offered only on these run counts; for example
				// run 3 may get the promo but no tool prompt, and run 4 gets the tool prompt but
				// no promo.
				if (numRun == 3 || numRun == 5 || numRun == 7 || numRun == 11 || numRun == 15 || numRun == 19 || numRun == 23 || numRun == 27 || numRun == 33 || numRun == 39 || numRun == 45)
				{
					if (appHelper.canShowPromo(context))
					{
						if (source != null && analytics != null)
						{
							promoDialog = appHelper.showPromoDialog(context, this);
						}
					}
				}
			}
		}

		// A custom header view replaces the title; headerText is assigned only inside this block.
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null)
		{
			LayoutInflater inflater = LayoutInflater.from(this);
			@SuppressLint( "InflateParams" )
			View headerBar = inflater.inflate(R.layout.malahan_akhay, null);
			headerText = headerBar.findViewById(R.id.ydikuburMenyert);
			actionBar.setDisplayShowTitleEnabled(false);
			actionBar.setCustomView(headerBar);
			actionBar.setDisplayShowCustomEnabled(true);
			actionBar.setElevation(0);
			headerText.setText(getResources().getString(R.string.bberpagaSakit));
		}


		// Single choice mode lets the tapped cell stay selected; text filtering is turned on for
		// the grid.
		gridView = findViewById(R.id.xterkeciMykcw);
		gridView.setTextFilterEnabled(true);
		gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);


		selectTab(lastTab, gridView);

		LoaderManager loaderManager = LoaderManager.getInstance(activity);
		// Id 112 is the id every tab click restarts. The loader delivers results only once the
		// activity is started, by which point the adapter below has been assigned.
		loaderManager.initLoader(112, null, this);

		// the adapter starts without a cursor; the loader supplies it
		adapter = new BookListAdapter(context, R.layout.patungp_kekuat, null, fromColumns, toViews, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER)
		{
		};

		gridView.setAdapter(adapter);

		// Each tab saves itself as lastTab, calls selectTab to set currentUri, and only then
		// restarts the loader so the new query uses the new Uri.
		tabFirst.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				appHelper.animateView(gridView, 1000);
				prefsEditor.putString("lastTab", "ndisalibDiuntuk").apply();

				selectTab("ndisalibDiuntuk", gridView);

				LoaderManager.getInstance(activity).restartLoader(112, null, MainActivity.this);
			}
		});

		tabSecond.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				appHelper.animateView(gridView, 1000);
				prefsEditor.putString("lastTab", "gsepanjaRakya").apply();
				selectTab("gsepanjaRakya", gridView);
				LoaderManager.getInstance(activity).restartLoader(112, null, MainActivity.this);
			}
		});

		tabThird.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				appHelper.animateView(gridView, 1000);
				prefsEditor.putString("lastTab", "fsemaraMembuka").apply();

				selectTab("fsemaraMembuka", gridView);

				LoaderManager.getInstance(activity).restartLoader(112, null, MainActivity.this);
			}
		});


		// The id passed in is the cursor row id, which CursorAdapter takes from the _id column; it
		// is saved as lastBook and sent as "Book" along with the name shown in the cell.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id)
			{
				selectedTitleView = view.findViewById(R.id.enuraniFajar);
				String selectedBook = selectedTitleView.getText().toString();
				int bookId = (int) id;
				prefsEditor.putInt("lastBook", bookId);
				prefsEditor.apply();
				view.setSelected(true);

				Intent myIntent = new Intent(MainActivity.this, KitadaDemik.class);
				myIntent.putExtra("Book", bookId);
				myIntent.putExtra("BookName", selectedBook);
				myIntent.putExtra("qakujauhDindin","Main");
				startActivity(myIntent);
			}
		});

		// Every tap on the header title logs an event and shows the promo dialog again.
		headerText.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				analytics.logEvent(context, "Home title", "Click", "Play");
				promoDialog = appHelper.showPromoDialog(context, MainActivity.this);
			}
		});

		// A right swipe moves to the previous tab and a left swipe to the next one, both through
		// navigateTab.
		gridView.setOnTouchListener(new SwipeGestureListener(MainActivity.this)
		{
			@Override
			public void onSwipeRight()
			{
				navigateTab("prev");
			}

			@Override
			public void onSwipeLeft()
			{
				navigateTab("next");
			}
		});
		appHelper.attach(TersemKeduadu.getInstance());

		// POST_NOTIFICATIONS is a runtime permission only from API 33. It uses request code 20,
		// and results reach EasyPermissions through onRequestPermissionsResult.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU)
		{
			if (!EasyPermissions.hasPermissions(context, Manifest.permission.POST_NOTIFICATIONS))
			{
				EasyPermissions.requestPermissions(buildPermissionDialog(20, Manifest.permission.POST_NOTIFICATIONS));
			}
		}

	}

	/**
	 * The store and video items are hidden when their features are off, and the night item gets a
	 * different title while modType is 2.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuCompat.setGroupDividerEnabled(menu, true);
		getMenuInflater().inflate(R.menu.pertemu_ukqht, menu);
		MenuItem itemNight = menu.findItem(R.id.menu_night);
		MenuItem itemStore = menu.findItem(R.id.menu_store);
		MenuItem itemVideo = menu.findItem(R.id.menu_video);

		if (!appHelper.isFeatureEnabled(context, "str")) itemStore.setVisible(false);
		if (!appHelper.isFeatureEnabled(context, "vid")) itemVideo.setVisible(false);
		if (modType == 2)
			itemNight.setTitle(getResources().getString(R.string.ltidakkYahudi));

		return true;
	}


	/**
	 * Detaches the adapter and cursor, dismisses any open dialogs so no window outlives the
	 * activity, and removes a pending scroll.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		appHelper.setActivityActive(false, this);
		extraData = null;
		if (gridView != null) gridView.setAdapter(null);
		if (adapter != null) adapter.swapCursor(null);
		if (holder != null) holder = null;

		if (exitDialog != null)
		{
			exitDialog.dismiss();
			exitDialog.cancel();
		}
		if (promoDialog != null)
		{
			promoDialog.dismiss();
			promoDialog.cancel();
		}

		if (toolDialog != null)
		{
			toolDialog.dismiss();
			toolDialog.cancel();
		}

		if (gridView != null && scrollRunnable != null)
			gridView.removeCallbacks(scrollRunnable);

		Context context = getApplicationContext();
		// Blanks "ExtraData" in the "BiblePreferences" store opened with MODE_MULTI_PROCESS.
		SharedPreferences sharedPref = context.getSharedPreferences("BiblePreferences", Context.MODE_MULTI_PROCESS);
		sharedPref.edit().putString("ExtraData", "").apply();
	}

	/**
	 * Some branches act and return at once; the others leave an Intent in myIntent that the tail
	 * starts. An unknown id starts nothing and still returns true.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent myIntent = null;
		int id = item.getItemId();

		if (id == R.id.menu_fav)
		{
			if (analytics != null)
				analytics.logEvent(context, "Home menu", "Click", "Favorites");
			myIntent = new Intent(MainActivity.this, MenghBeginil.class);

		} else if (id == R.id.menu_notes)
		{
			if (analytics != null)
				analytics.logEvent(context, "Home menu", "Click", "Notes");
			myIntent = new Intent(MainActivity.this, NazarnyItulah.class);

		} else if (id == R.id.menu_high)
		{
			if (analytics != null)
				analytics.logEvent(context, "Home menu", "Click", "Marked");
			myIntent = new Intent(MainActivity.this, MakedoSorgawi.class);

		} else if (id == R.id.menu_daily)
		{
			if (analytics != null)
				analytics.logEvent(context, "Chapter menu", "Click", "Daily");

			// The list is read by index: 0 chapter count, 1 text, 2 book, 3 book name, 4 verse, 5
			// chapter, 7 background. Here the verse stays a string, while onResume parses it to
			// int.
			ArrayList<String> daily = appHelper.loadVerseData(context, "dailyVerse");

			if (daily.size() > 0)
			{
				int chapterCount = Integer.parseInt(daily.get(0));
				String text = daily.get(1);
				int book = Integer.parseInt(daily.get(2));
				String bookName = daily.get(3);
				String verse = daily.get(4);
				int chapter = Integer.parseInt(daily.get(5));
				int background = Integer.parseInt(daily.get(7));
				appHelper.openDailyVerse(context, "Main", chapterCount, text, bookName, verse, chapter, book, background);
			} else
			{
				myIntent = new Intent(MainActivity.this, BerbePakai.class);
				myIntent.putExtra("qakujauhDindin","Random");
			}

		} else if (id == R.id.menu_random)
		{
			if (analytics != null)
				analytics.logEvent(context, "Chapter menu", "Click", "Random");
			myIntent = new Intent(MainActivity.this, BerbePakai.class);
			myIntent.putExtra("qakujauhDindin","Random");


		} else if (id == R.id.menu_night)
		{
			if (analytics != null)
				analytics.logEvent(context, "Home menu", "Click", "Night");
			// The test holds for any value other than 1, so 2 or any other saved value switches to
			// day mode and only 1 switches to night.
			if (modType == 2 || modType != 1)
			{
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				modType = 1;
			} else
			{
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				modType = 2;
			}

			prefs.edit().putInt("modType", modType).apply();

			// recreate applies the new mode to this screen; returning true here skips the tail.
			if (activity != null && !activity.isFinishing())
				activity.recreate();
			return true;
		} else if (id == R.id.menu_rateus)
		{
			if (analytics != null)
				analytics.logEvent(context, "Home menu", "Click", "Rate Us");
			appHelper.openRateApp(context);
			return true;
		} else if (id == R.id.menu_more)
		{
			if (analytics != null)
				analytics.logEvent(context, "Home menu", "Click", "More apps");
			myIntent = new Intent(Intent.ACTION_VIEW);
			myIntent.setData(Uri.parse(getResources().getString(R.string.eapabiBerkud)));

		} else if (id == R.id.menu_feedback)
		{
			if (analytics != null)
				analytics.logEvent(context, "Home menu", "Click", "Feedback");
			final Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{getResources().getString(R.string.btuhanhHaran)});
			sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getResources().getString(R.string.emajulaPekerj) + ": " + getPackageName());
			sendIntent.setType("message/rfc822");
			myIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.nvyxzqPagipag));


		} else if (id == R.id.menu_settings)
		{
			if (analytics != null)
				analytics.logEvent(context, "Home menu", "Click", "Settings");
			myIntent = new Intent(MainActivity.this, DamsyiSempi.class);

		} else if (id == R.id.menu_ads)
		{
			if (analytics != null)
				analytics.logEvent(context, "Home menu", "Click", "Remove ads");

			// When either of these two strings is empty, the item does nothing.
			if (getResources().getString(R.string.fkecuraMemegan).equals("") || getResources().getString(R.string.udidasTurut).equals(""))
			{
				return true;
			}
			myIntent = new Intent(MainActivity.this, DirayaPatung.class);

		} else if (id == R.id.menu_share)
		{
			if (analytics != null)
				analytics.logEvent(context, "Home menu", "Click", "Share app");
			final Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.ikepalakMenaru));
			// The shared link is built from the app's own package name.
			sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.pberlutuKndtg) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
			sendIntent.setType("text/plain");
			myIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.mtongkatPadangd));

		} else if (id == R.id.menu_store)
		{
			if (analytics != null)
				analytics.logEvent(context, "Home menu", "Click", "Store");
			appHelper.openFeature(context, "str");
			return true;
		} else if (id == R.id.menu_video)
		{
			if (analytics != null)
				analytics.logEvent(context, "Home menu", "Click", "Video");
			appHelper.openFeature(context, "vid");
			return true;
		}

		// Null means the branch had no screen to start.
		if (myIntent == null) return true;
		startActivity(myIntent);
		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		if (gridView != null && scrollRunnable != null)
			gridView.removeCallbacks(scrollRunnable);
	}

	/**
	 * Both callbacks are empty, so grant or denial of the notification permission changes nothing
	 * here.
	 */
	@Override
	public void onPermissionsDenied(int i, List<String> list)
	{
	}

	@Override
	public void onPermissionsGranted(int i, List<String> list)
	{
	}

	/**
	 * Forwards results so EasyPermissions can call onPermissionsGranted or onPermissionsDenied.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * finish() does not return from this method, so the font scale and ExtraData steps below still
	 * run after it.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		if (appHelper.shouldClose(this))
		{
			this.finish();
		}

		// A fontSize of 2 gives 1.2; 10 gives 2.0.
		appHelper.applyFontScale(this, getResources().getConfiguration(), 1 + fontSize / 10f);

		// open the screen requested through ExtraData
		if (extraData != null && !extraData.equals(""))
		{
			Intent myIntent = null;
			// A value that matches no case leaves myIntent null, so extraData and the stored value
			// stay as they are and are checked again on the next resume.
			switch (extraData)
			{
				case "Favorites":
					myIntent = new Intent(context, MenghBeginil.class);
					break;
				case "Notes":
					myIntent = new Intent(context, NazarnyItulah.class);
					break;
				case "Random":
					myIntent = new Intent(context, BerbePakai.class);
					break;
				case "Daily":
				{
					myIntent = new Intent(context, BerbePakai.class);
					// Needs at least eight entries. Index 6 is not read. An empty list still opens
					// BerbePakai, without any verse extras.
					ArrayList<String> daily = appHelper.loadVerseData(context, "dailyVerse");
					if (daily.size() > 0)
					{
						int chapterCount = Integer.parseInt(daily.get(0));
						String text = daily.get(1);
						int book = Integer.parseInt(daily.get(2));
						String bookName = daily.get(3);
						int verse = Integer.parseInt(daily.get(4));
						int chapter = Integer.parseInt(daily.get(5));
						int background = Integer.parseInt(daily.get(7));
						myIntent.putExtra("ChapQuant", chapterCount);
						myIntent.putExtra("v_text", text);
						myIntent.putExtra("b_name", bookName);
						myIntent.putExtra("v_number", verse);
						myIntent.putExtra("c_number", chapter);
						myIntent.putExtra("b_id", book);
						myIntent.putExtra("imgBg", background);
						myIntent.putExtra("qakujauhDindin","Daily");
					}
					break;
				}
				// Opens ChapterActivity at the stored book, chapter and verse, with "Daily" set to
				// 0; an empty list opens it without those extras.
				case "Remember":
				{
					myIntent = new Intent(context, ChapterActivity.class);
					ArrayList<String> remember = appHelper.loadVerseData(context, "rememberVerse");
					if (remember.size() > 0)
					{
						int chapterCount = Integer.parseInt(remember.get(0));
						int book = Integer.parseInt(remember.get(2));
						String bookName = remember.get(3);
						int chapter = Integer.parseInt(remember.get(5));
						int verse = Integer.parseInt(remember.get(4));
						myIntent.putExtra("Book", book);
						myIntent.putExtra("Chap", chapter);
						myIntent.putExtra("Ver", verse);
						myIntent.putExtra("ChapQuant", chapterCount);
						myIntent.putExtra("BookName", bookName);
						myIntent.putExtra("Daily", 0);
						myIntent.putExtra("qakujauhDindin","Remember");
					}
					break;
				}
				case "Settings":
					myIntent = new Intent(context, DamsyiSempi.class);
					break;
			}

			// The request is cleared before the screen starts, so coming back here does not open
			// it a second time.
			if (myIntent != null)
			{
				extraData = null;
				prefs.edit().putString("ExtraData", "").apply();
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(myIntent);
			}


		}
	}

	/**
	 * Same close check as onResume, run at each start.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		if (appHelper.shouldClose(this))
		{
			this.finish();
		}
	}

	@Override
	public void onStop()
	{
		super.onStop();
	}

	/**
	 * Posted 500 ms later so it runs after the grid's pending work. For position p above 0 it
	 * selects p - 1 and smoothly scrolls p - 2 to the top over 120 ms; for example lastBook 5
	 * selects index 4 and puts index 3 at the top. Position 0 does nothing.
	 */
	public void scrollToPositionDelayed(final GridView gridView, final int position)
	{
		if (gridView != null)
		{
			scrollRunnable = new Runnable()
			{
				@Override
				public void run()
				{
					if (position > 0)
					{
						gridView.setSelection(position - 1);
						gridView.smoothScrollToPositionFromTop(position - 2, 0, 120);
					}
				}
			};

			gridView.postDelayed(scrollRunnable, 500);
		}
	}

	/**
	 * Moves by calling performClick on the target tab, so a swipe takes the same path as a tap:
	 * animation, saved lastTab, selectTab and loader restart.
	 */
	public void navigateTab(String direction)
	{
		switch (direction)
		{
			case "next":
				// Tabs are told apart by reference identity, so currentUri must hold the very Uri
				// objects held by BibleContract, as selectTab and onCreateLoader assign them. Next
				// cycles all, old, new and back to all; prev runs the other way. Any other Uri or
				// direction does nothing.
				if (currentUri == BibleContract.getInstance().allBooksUri)
				{
					tabSecond.performClick();
				} else if (currentUri == BibleContract.getInstance().oldTestamentUri)
				{
					tabThird.performClick();
				} else if (currentUri == BibleContract.getInstance().newTestamentUri)
				{
					tabFirst.performClick();
				}
				break;
			case "prev":
				if (currentUri == BibleContract.getInstance().allBooksUri)
				{
					tabThird.performClick();
				} else if (currentUri == BibleContract.getInstance().oldTestamentUri)
				{
					tabFirst.performClick();
				} else if (currentUri == BibleContract.getInstance().newTestamentUri)
				{
					tabSecond.performClick();
				}
				break;
		}
	}

	/**
	 * Highlights the chosen tab, resets the other two to white text with no background, and sets
	 * currentUri. Any unknown name falls to the default case, the full list. For example, if
	 * oldTestamentBooks were 39 and lastBook 45, the new tab scrolls to 6 and the old tab to 0.
	 */
	public void selectTab(String str, GridView gridView)
	{
		switch (str)
		{

			case "gsepanjaRakya":
				tabSecond.setBackgroundResource(R.drawable.kakakm_melepa);
				tabThird.setBackgroundResource(0);
				tabFirst.setBackgroundResource(0);

				tabFirst.setTextColor(Color.WHITE);
				tabThird.setTextColor(Color.WHITE);
				tabSecond.setTextColor(getResources().getColor(R.color.okacangOhxyd));

				currentUri = BibleContract.getInstance().oldTestamentUri;
				// A lastBook past oldTestamentBooks is outside this list, so the grid scrolls to 0
				// instead.
				if (lastBook > oldTestamentBooks)
				{
					scrollToPositionDelayed(gridView, 0);
				}
				else scrollToPositionDelayed(gridView, lastBook);
				break;

			case "fsemaraMembuka":
				tabThird.setBackgroundResource(R.drawable.kakakm_melepa);
				tabSecond.setBackgroundResource(0);
				tabFirst.setBackgroundResource(0);

				tabFirst.setTextColor(Color.WHITE);
				tabThird.setTextColor(getResources().getColor(R.color.okacangOhxyd));
				tabSecond.setTextColor(Color.WHITE);

				currentUri = BibleContract.getInstance().newTestamentUri;
				// positions in this list start after the first oldTestamentBooks books
				if (lastBook < oldTestamentBooks)
				{
					scrollToPositionDelayed(gridView, 0);
				}
				else scrollToPositionDelayed(gridView, lastBook - oldTestamentBooks);
				break;

			case "ndisalibDiuntuk":
			default:
				tabFirst.setBackgroundResource(R.drawable.kakakm_melepa);
				tabThird.setBackgroundResource(0);
				tabSecond.setBackgroundResource(0);

				tabFirst.setTextColor(getResources().getColor(R.color.okacangOhxyd));
				tabThird.setTextColor(Color.WHITE);
				tabSecond.setTextColor(Color.WHITE);

				currentUri = BibleContract.getInstance().allBooksUri;
				scrollToPositionDelayed(gridView, lastBook);
				break;
		}
	}
}
