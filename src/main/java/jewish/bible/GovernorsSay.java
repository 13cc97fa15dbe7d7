/*
 * Shows the home screen: a grid of book names that three tabs page through, where each tab is one
 * of the content URIs held by AmongAbjects. A tab click or swipe saves the tab, restyles the tabs,
 * sets currentTab and scrolls the grid, then restarts loader 112. onCreateLoader queries
 * currentTab, and onLoadFinished hands the cursor to BookCursorAdapter. Tapping a book stores its
 * id and opens EgyptThrone with that id and name. The screen also runs the exit dialog and the
 * options menu, and on resume opens whatever screen the stored ExtraData string names.
 */
package jewish.bible;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;

import androidx.core.view.MenuCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;

import jewish.bible.adapter.BookCursorAdapter;
import jewish.bible.saidsent.AppointedBroughtest;
import jewish.bible.saidsent.BeholdIsrael;
import jewish.bible.saidsent.EgyptThrone;
import jewish.bible.saidsent.HeardPeace;
import jewish.bible.saidsent.ShaphanIniquity;
import jewish.bible.saidsent.ViolenceEthbaal;
import jewish.bible.worshippedbriers.AmongAbjects;
import jewish.bible.worshippedbriers.AppHelper;
import jewish.bible.worshippedbriers.SwipeListener;
import jewish.bible.worshippedbriers.TheseThem;
import jewish.bible.worshippedbriers.Tracker;
import pub.devrel.easypermissions.EasyPermissions;

public class GovernorsSay extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor> {

	/**
	 * Paired by index with VIEW_IDS: the adapter writes the cursor's "nombre" column into the view
	 * with id nconfidentKings in each grid cell.
	 */
	private static final String[] COLUMN_NAMES = {"nombre"};
	private static final int[] VIEW_IDS = {R.id.nconfidentKings};
	/**
	 * Set in onCreate from an integer string resource. Below 30 the tab bar is hidden, and
	 * highlightTab uses it to turn the saved book index into a position on the third tab.
	 */
	public static int PAGE_SIZE = 0;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private TextView tabOne;
	private TextView tabTwo;
	private TextView tabThree;
	private GridView bookGrid;
	private Dialog exitDialog;
	private Dialog promoDialog;
	private Dialog toolDialog;
	/**
	 * Read from the "lastBook" preference only in onCreate, so a book tapped later moves the
	 * scroll target only after the activity is created again.
	 */
	private int lastBookIndex;
	/**
	 * Taken from "exits", or the integer resource when that key is absent; any value above zero
	 * lets the exit dialog's Yes button go to appHelper.handleExit instead of closing.
	 */
	private int exitCount;
	private int fontSize;
	private int modType;
	private boolean purchased;
	private Context context;
	private AppCompatActivity activity;
	private TextView selectedBookView;
	/**
	 * "nulo" is the value used when the launching intent carries no usable "Ref" extra, so
	 * referrer is never null after onCreate.
	 */
	private String referrer = "nulo";
	private final Tracker tracker = Tracker.INSTANCE;
	private final AppHelper appHelper = AppHelper.INSTANCE;
	private TextView headerTitle;
	private BookCursorAdapter bookAdapter;
	private BookCursorAdapter.CursorViewBinder viewBinder;
	private String extraData;
	/**
	 * Holds one of the three AmongAbjects URI objects. switchTab compares it with ==, so it must
	 * hold those same instances, which highlightTab and onCreateLoader assign.
	 */
	private Uri currentTab;

	//Switches to another tab when the user swipes
	public void switchTab(String direction) {

		// Both directions cycle through the three tabs: next goes one, two, three, back to one,
		// and prev goes the other way. performClick runs the tab's click listener, which saves,
		// restyles and reloads. If currentTab matches none of the URIs, or the direction is
		// neither string, nothing happens.
		switch (direction) {

			case "next":
				if (currentTab == AmongAbjects.getInstance().firstTabUri) {
					tabTwo.performClick();
				} else if (currentTab == AmongAbjects.getInstance().secondTabUri) {
					tabThree.performClick();
				} else if (currentTab == AmongAbjects.getInstance().thirdTabUri) {
					tabOne.performClick();
				}
				break;

			case "prev":
				if (currentTab == AmongAbjects.getInstance().firstTabUri) {
					tabThree.performClick();
				} else if (currentTab == AmongAbjects.getInstance().secondTabUri) {
					tabOne.performClick();
				} else if (currentTab == AmongAbjects.getInstance().thirdTabUri) {
					tabTwo.performClick();
				}
				break;

		}

	}

	//Highlights selected tab's background
	public void highlightTab(String tabName, GridView grid) {

		// The names match the "lastTab" values the tab listeners save. Any other string, including
		// "lforsakethShould", falls to the default case and selects tab one.
		int position;
		switch (tabName) {
			case "kmahanaimMonths":
				tabTwo.setBackgroundResource(R.drawable.against_increased);
				tabThree.setBackgroundResource(0);
				tabOne.setBackgroundResource(0);
				tabOne.setTextColor(Color.WHITE);
				tabThree.setTextColor(Color.WHITE);
				tabTwo.setTextColor(getResources().getColor(R.color.zwildernessDiscernment));
				currentTab = AmongAbjects.getInstance().secondTabUri;
				position = lastBookIndex;

				// On the second tab a saved index above PAGE_SIZE is passed as 0, which
				// scrollGridTo ignores, so the grid stays at the top. Otherwise the saved index is
				// used unchanged.
				if (position > PAGE_SIZE) {
					scrollGridTo(grid, 0);

					return;
				}

				break;

			case "cdrinkofferinManslayer":
				tabThree.setBackgroundResource(R.drawable.against_increased);
				tabOne.setBackgroundResource(0);
				tabTwo.setBackgroundResource(0);
				tabOne.setTextColor(Color.WHITE);
				tabThree.setTextColor(getResources().getColor(R.color.zwildernessDiscernment));
				tabTwo.setTextColor(Color.WHITE);
				currentTab = AmongAbjects.getInstance().thirdTabUri;
				position = lastBookIndex;

				// On the third tab the saved index is shifted down by PAGE_SIZE. For example,
				// PAGE_SIZE 39 and lastBookIndex 45 give position 6, and scrollGridTo then selects
				// row 5. An index below PAGE_SIZE leaves the grid at the top.
				if (position < PAGE_SIZE) {
					scrollGridTo(grid, 0);

					return;
				}

				position = lastBookIndex - PAGE_SIZE;
				break;

			default:  //Defaults to tab one
				tabOne.setBackgroundResource(R.drawable.against_increased);
				tabThree.setBackgroundResource(0);
				tabTwo.setBackgroundResource(0);
				tabTwo.setTextColor(Color.WHITE);
				tabThree.setTextColor(Color.WHITE);
				tabOne.setTextColor(getResources().getColor(R.color.zwildernessDiscernment));
				currentTab = AmongAbjects.getInstance().firstTabUri;
				position = lastBookIndex;

		}

		scrollGridTo(grid, position);

	}

	//Update the cursor when the loader finishes
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

		// swapCursor, unlike changeCursor, returns the previous cursor without closing it. A
		// cursor that is already closed is ignored, so the adapter keeps its old data.
		if (!cursor.isClosed()) {
			bookAdapter.swapCursor(cursor);
		}

	}

	//Scroll the grid to the given position
	public void scrollGridTo(final GridView grid, final int position) {

		// The work is posted to run 500 ms later rather than now, so it happens after the current
		// layout pass and once the grid may hold the rows. Position 0 or below is a no-op.
		if (grid != null) {

			grid.postDelayed(new Runnable() {

				@Override
				public void run() {

					if (position > 0) {
						// Positions here count from one. For position 5, row 4 is selected and the
						// grid scrolls smoothly over 120 ms so that row 3 sits at the top, leaving
						// one row visible above the selection.
						grid.setSelection(position - 1);
						grid.smoothScrollToPositionFromTop(position - 2, 0, 120);
					}

				}

			}, 500);

		}

	}

	//Override on back pressed
	@Override
	public void onBackPressed() {

		//Init exit dialog
		exitDialog = new Dialog(GovernorsSay.this, R.style.popupRationaleStyle);
		// A new dialog is built on every back press. The field keeps only the latest one, which
		// onDestroy dismisses.
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setCancelable(true);

		//Inflate exit layout
		View layout = LayoutInflater.from(this).inflate(R.layout.breadth_brass, null);
		final Button yesButton = layout.findViewById(R.id.yes);
		Button moreButton = layout.findViewById(R.id.more);
		Button noButton = layout.findViewById(R.id.no);
		exitDialog.setContentView(layout);

		// Showing a dialog on a finishing activity would fail with a window error, so it is shown
		// only while the activity is live.
		if (activity != null && !activity.isFinishing()) {
			exitDialog.show();
		}

		//When user click Yes
		yesButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				exitDialog.dismiss();
				exitDialog.cancel();

				// appHelper.handleExit is used only when there is an exit count, the device is
				// online, nothing was purchased, and the app has seen more than one session. In
				// every other case the running flag is cleared and all activities in the task are
				// finished.
				if (exitCount > 0 && appHelper.isOnline(context) && !purchased && ((MosesLand) getApplication()).getSessionCount() > 1) {
					appHelper.handleExit(exitCount, context, activity);
				} else {

					appHelper.setRunning(getApplicationContext(), false);
					finishAffinity();

				}

			}

		});

		//When user click More
		moreButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				exitDialog.dismiss();
				exitDialog.cancel();

				if (tracker != null) {
					tracker.trackEvent(context, "Exit menu", "Button", "More");
				}

				// Opens the URL in the string resource in an outside viewer, then closes the app
				// the same way Yes does.
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse(getString(R.string.ewhomsoeverPillars)));
				startActivity(i);
				appHelper.setRunning(getApplicationContext(), false);
				finishAffinity();

			}

		});

		//When user click No
		noButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				exitDialog.dismiss();
			}

		});

	}

	//Override when activity is created
	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tremble_coupled);

		//Initialize context and activity
		context = this;
		activity = this;

		// The MosesLand flags guard against repeating app-wide setup each time this activity is
		// created again, such as after the recreate() in the night-mode menu item.
		if (!MosesLand.initialized) {
			appHelper.initialize(getApplicationContext());
		}

		if (!MosesLand.servicesStarted) {
			appHelper.startServices(context.getApplicationContext());
		}

		appHelper.applyWindowStyle(context, getWindow());

		//Init tabs
		tabOne = findViewById(R.id.lforsakethShould);
		tabTwo = findViewById(R.id.kmahanaimMonths);
		tabThree = findViewById(R.id.cdrinkofferinManslayer);
		// parseInt throws if the resource is not a plain integer, so the resource must hold digits
		// only.
		PAGE_SIZE = Integer.parseInt(context.getString(R.string.uzechariahBlessed));
		LinearLayout bookTabs = findViewById(R.id.qcircuitGood);

		if (PAGE_SIZE < 30) {
			bookTabs.setVisibility(View.GONE);
		}

		//Get settings
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
		// Two stores are used: prefs, which appHelper gives for this class's simple name, holds
		// the screen's state, and the default shared preferences hold verTime and the permission
		// flags.
		prefs = appHelper.getPreferences(context, getClass().getSimpleName());
		MosesLand.currentSetting = prefs.getString("pazmtablesRefuge", "DEFAULT");
		fontSize = prefs.getInt("fontSize", 0);
		lastBookIndex = prefs.getInt("lastBook", 0);
		String lastTab = prefs.getString("lastTab", "lforsakethShould");
		int runCount = prefs.getInt("numRun", 0);
		int isAlarm = prefs.getInt("isAlarm", 0);
		modType = prefs.getInt("modType", AppCompatDelegate.MODE_NIGHT_NO);
		String verTime = settings.getString("verTime", appHelper.getDefaultReminderTime());
		exitCount = prefs.getInt("exits", Integer.parseInt(getString(R.string.efatfleshedHousehold)));
		purchased = prefs.getBoolean("isPurchased", false);
		extraData = prefs.getString("ExtraData", "");
		// These checks run on every create, and the results are written into the default
		// preferences so the settings screen can show current grant states.
		boolean permLocation = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION);
		boolean permPhone = EasyPermissions.hasPermissions(activity.getApplicationContext(), Manifest.permission.READ_PHONE_STATE);
		boolean permOverlay = false;

		// Settings.canDrawOverlays exists only from API 23. Older devices record false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			permOverlay = Settings.canDrawOverlays(context);
		}

		//Store the current permission states
		settings.edit().putBoolean("pref_perm_location", permLocation).apply();
		settings.edit().putBoolean("pref_perm_state", permPhone).apply();
		settings.edit().putBoolean("pref_perm_overlay", permOverlay).apply();

		//Apply default preference values
		PreferenceManager.setDefaultValues(this, R.xml.pref, false);

		//Init preference editor
		prefsEditor = prefs.edit();

		//Get and update day/night mode
		AppCompatDelegate.setDefaultNightMode(modType);

		//Get bundled data
		Bundle extras = getIntent().getExtras();

		//If data is not empty
		if (extras != null && !extras.isEmpty()) {
			// getString returns null when "Ref" is missing, and the following check turns that
			// into "nulo".
			referrer = extras.getString("Ref");
		}

		if (referrer == null || referrer.isEmpty()) {
			referrer = "nulo";
		}

		//Track the home screen
		if (tracker != null) {
			tracker.trackScreen(this, "Home");
		}

		//If the app launch from splash screen or intro screen
		if (referrer.equals("Splash") || referrer.equals("IntroActivity")) {

			//Show tool menu
			toolDialog = appHelper.showToolDialog(context, tracker, "tool");
			runCount++;

			//Updates run count
			prefs.edit().putInt("numRun", runCount).apply();

			//If no reminder has been set yet, create it
			if (isAlarm == 0 && getResources().getString(R.string.vfemaleGod).equals("1")) {

				// verTime must be in "H:M" form, or the parsing throws. It is rebuilt without zero
				// padding: "08:05" becomes hour 8, minute 5, passed as "8:5".
				String[] parts = verTime.split(":");
				int minute = Integer.parseInt(parts[1]);
				int hour = Integer.parseInt(parts[0]);

				//Create reminder
				appHelper.scheduleReminder(1, hour + ":" + minute, context, "day", "theirshall.HanamelHands", 1, "verTime");

				//Disable automatic creation of reminder
				prefs.edit().putInt("isAlarm", 1).apply();

			}

			//If the number of launches hits one of the promotion points
			if ((runCount == 3 || runCount == 5 || runCount == 7 || runCount == 9 || runCount == 12 ||
			runCount == 15 || runCount == 18 || runCount == 22 || runCount == 27 || runCount == 33 ||
			runCount == 38) && appHelper.isOnline(context) && referrer != null) {

				//Show promo dialog
				if (tracker != null) {
					promoDialog = appHelper.showPromoDialog(tracker, context, this);
				}

			}

		}

		//Customize actionbar
		ActionBar ab = getSupportActionBar();

		// headerTitle is assigned only inside this block, and its click listener below is set
		// unconditionally.
		if (ab != null) {

			View customNav = LayoutInflater.from(this).inflate(R.layout.guiltofferin_thyself, null);
			headerTitle = customNav.findViewById(R.id.wdrinkDesolation);
			ab.setDisplayShowTitleEnabled(false);
			ab.setCustomView(customNav);
			ab.setDisplayShowCustomEnabled(true);
			ab.setElevation(0);
			headerTitle.setText(getResources().getString(R.string.nvaliantlyHand));

		}

		bookGrid = findViewById(R.id.pzionSaying);
		bookGrid.setTextFilterEnabled(true);
		bookGrid.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
		// highlightTab sets currentTab, and onCreateLoader reads it when building the loader. It must run
		// before the loader call below, or the grid would start on the first tab whatever was
		// saved.
		highlightTab(lastTab, bookGrid);
		// Loader id 112 is the one every tab listener restarts. This call reuses an existing
		// loader with that id, for example across configuration changes, instead of building a new
		// one.
		LoaderManager.getInstance(activity).initLoader(112, null, this);
		// The adapter starts with no cursor. onLoadFinished supplies one when loading finishes.
		bookAdapter = new BookCursorAdapter(context, R.layout.past_though, null, COLUMN_NAMES, VIEW_IDS, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		bookGrid.setAdapter(bookAdapter);

		//When user click the first tab
		tabOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// Each tab listener runs the same four steps: animate, save the tab name as
				// "lastTab", restyle and scroll through highlightTab, then reload.
				appHelper.animateView(bookGrid, 1000);
				prefsEditor.putString("lastTab", "lforsakethShould").apply();
				highlightTab("lforsakethShould", bookGrid);
				// This re-runs loader 112 so that onCreateLoader builds a new loader for the currentTab just
				// set by highlightTab.
				LoaderManager.getInstance(activity).restartLoader(112, null, GovernorsSay.this);

			}

		});

		//When user click the second tab
		tabTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				appHelper.animateView(bookGrid, 1000);
				prefsEditor.putString("lastTab", "kmahanaimMonths").apply();
				highlightTab("kmahanaimMonths", bookGrid);
				LoaderManager.getInstance(activity).restartLoader(112, null, GovernorsSay.this);

			}

		});

		//When user click the third tab
		tabThree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				appHelper.animateView(bookGrid, 1000);
				prefsEditor.putString("lastTab", "cdrinkofferinManslayer").apply();
				highlightTab("cdrinkofferinManslayer", bookGrid);
				LoaderManager.getInstance(activity).restartLoader(112, null, GovernorsSay.this);

			}

		});

		//When user click one of the books
		bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

				// The grid cell's own text gives the name, so the name passed on is exactly what
				// the user saw.
				selectedBookView = view.findViewById(R.id.nconfidentKings);
				String bookName = selectedBookView.getText().toString();
				// The row id is saved as "lastBook", and highlightTab later reads it back as a
				// grid position. An id of 5 on the first tab leads scrollGridTo to select row 4.
				prefsEditor.putInt("lastBook", (int) id);
				prefsEditor.apply();
				view.setSelected(true);
				Intent bookChapters = new Intent(GovernorsSay.this, EgyptThrone.class);
				bookChapters.putExtra("Book", (int) id);
				bookChapters.putExtra("BookName", bookName);
				startActivity(bookChapters);

			}

		});

		//When user click the header title
		headerTitle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				if (tracker != null) {

					tracker.trackEvent(context, "Home title", "Click", "Play");
					promoDialog = appHelper.showPromoDialog(tracker, context, GovernorsSay.this);

				}

			}

		});

		//When user swipe the screen
		bookGrid.setOnTouchListener(new SwipeListener(this) {

			// SwipeListener turns horizontal swipes on the grid into these two callbacks, and they
			// cycle tabs through switchTab.
			@Override
			public void onSwipeNext() {
				switchTab("next");
			}

			@Override
			public void onSwipePrevious() {
				switchTab("prev");
			}

		});

		appHelper.attach(MosesLand.getInstance());

	}

	//Override on create options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Group dividers separate the menu's item groups visually.
		MenuCompat.setGroupDividerEnabled(menu, true);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.tabernacle_against, menu);
		MenuItem nightMode = menu.findItem(R.id.menu_night);
		MenuItem storeItem = menu.findItem(R.id.menu_store);
		MenuItem videoItem = menu.findItem(R.id.menu_video);

		//Show the correct items that are available
		if (!appHelper.isFeatureEnabled(context, "str")) {
			storeItem.setVisible(false);
		}

		if (!appHelper.isFeatureEnabled(context, "vid")) {
			videoItem.setVisible(false);
		}

		//Update day/night menu item
		if (modType == AppCompatDelegate.MODE_NIGHT_YES) {
			nightMode.setTitle(getResources().getString(R.string.pbringProfit));
		}

		return true;
	}

	//Override when activity is destroyed
	@Override
	public void onDestroy() {

		super.onDestroy();
		appHelper.setScreenActive(false, this);
		extraData = null;

		if (bookGrid != null) {
			// The grid is detached from the adapter and the adapter from its cursor. The cursor is
			// not closed here, because the loader that delivered it manages it.
			bookGrid.setAdapter(null);
		}

		if (bookAdapter != null) {
			bookAdapter.swapCursor(null);
		}

		if (viewBinder != null) {
			viewBinder = null;
		}

		//Close any open dialogs
		if (exitDialog != null) {
			exitDialog.dismiss();
			exitDialog.cancel();
		}

		if (promoDialog != null) {
			promoDialog.dismiss();
			promoDialog.cancel();
		}

		if (toolDialog != null) {
			toolDialog.dismiss();
			toolDialog.cancel();
		}

		// Clears the ExtraData key in the "BiblePreferences" file, so a pending shortcut does not
		// outlive this activity.
		getApplicationContext().getSharedPreferences("BiblePreferences", MODE_MULTI_PROCESS).edit().putString("ExtraData", "").apply();

	}

	//Override when an item from the menu is selected
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Branches that launch something assign menuIntent and fall through to the single
		// startActivity at the end. Branches that act directly return early.
		Intent menuIntent;  //Menu intent

		if (item.getItemId() == R.id.menu_fav) {

			if (tracker != null) {
				tracker.trackEvent(context, "Home menu", "Click", "Favorites");
			}

			menuIntent = new Intent(this, BeholdIsrael.class);
		} else if (item.getItemId() == R.id.menu_notes) {

			if (tracker != null) {
				tracker.trackEvent(context, "Home menu", "Click", "Notes");
			}

			menuIntent = new Intent(this, ViolenceEthbaal.class);
		} else if (item.getItemId() == R.id.menu_high) {

			if (tracker != null) {
				tracker.trackEvent(context, "Home menu", "Click", "Marked");
			}

			menuIntent = new Intent(this, HeardPeace.class);
		} else if (item.getItemId() == R.id.menu_night) {

			if (tracker != null) {
				tracker.trackEvent(context, "Home menu", "Click", "Night");
			}

			// Any stored mode other than MODE_NIGHT_NO, including follow-system values, switches
			// to day mode. Only MODE_NIGHT_NO switches to night.
			if (modType == AppCompatDelegate.MODE_NIGHT_YES || modType != AppCompatDelegate.MODE_NIGHT_NO) {

				//Change to day mode
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
				modType = AppCompatDelegate.MODE_NIGHT_NO;

			} else {

				//Change to night mode
				AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
				modType = AppCompatDelegate.MODE_NIGHT_YES;

			}

			prefs.edit().putInt("modType", modType).apply();  //Save the new night type
			// recreate() rebuilds the activity, so the new mode is applied and onCreateOptionsMenu
			// sets the matching item title.
			recreate();
			return true;
		} else if (item.getItemId() == R.id.menu_rateus) {

			if (tracker != null) {
				tracker.trackEvent(context, "Home menu", "Click", "Rate Us");
			}

			appHelper.rateApp(context);
			return true;
		} else if (item.getItemId() == R.id.menu_more) {

			if (tracker != null) {
				tracker.trackEvent(context, "Home menu", "Click", "More apps");
			}

			menuIntent = new Intent(Intent.ACTION_VIEW);
			menuIntent.setData(Uri.parse(getResources().getString(R.string.ewhomsoeverPillars)));
		} else if (item.getItemId() == R.id.menu_feedback) {

			if (tracker != null) {
				tracker.trackEvent(context, "Home menu", "Click", "Feedback");
			}

			Intent i = new Intent(Intent.ACTION_SEND);
			i.putExtra(Intent.EXTRA_EMAIL, new String[] {getResources().getString(R.string.quttermostLovers)});
			i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.uredemptionHosts) + ": " + getPackageName());
			// The message/rfc822 type makes the chooser offer apps that handle email. The subject
			// adds the package name so feedback can be told apart by app.
			i.setType("message/rfc822");
			menuIntent = Intent.createChooser(i, getResources().getString(R.string.mspikenardOffering));
		} else if (item.getItemId() == R.id.menu_settings) {

			if (tracker != null) {
				tracker.trackEvent(context, "Home menu", "Click", "Settings");
			}

			menuIntent = new Intent(this, TheseThem.class);
		} else if (item.getItemId() == R.id.menu_ads) {

			if (tracker != null) {
				tracker.trackEvent(context, "Home menu", "Click", "Remove ads");
			}

			// If either of these two string resources is empty, the item does nothing.
			if (getResources().getString(R.string.apharaohnecohMorning).equals("") || getResources().getString(R.string.qberechiahBrightness).equals("")) {
				return true;
			}

			menuIntent = new Intent(this, AppointedBroughtest.class);
		} else if (item.getItemId() == R.id.menu_share) {

			if (tracker != null) {
				tracker.trackEvent(context, "Home menu", "Click", "Share app");
			}

			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.zlordChildren));
			// The share text ends with a Google Play link built from this app's package name.
			sendIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.pmaacathitesPriests) + "\n https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName());
			sendIntent.setType("text/plain");
			menuIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.ureproachIscah));
		} else if (item.getItemId() == R.id.menu_store) {

			if (tracker != null) {
				tracker.trackEvent(context, "Home menu", "Click", "Store");
			}

			appHelper.openFeature(context, "str");
			return true;
		} else if (item.getItemId() == R.id.menu_video) {

			if (tracker != null) {
				tracker.trackEvent(context, "Home menu", "Click", "Video");
			}

			appHelper.openFeature(context, "vid");
			return true;
		} else {
			// Unknown items are reported as handled, so they are not passed on to the base class.
			return true;
		}

		startActivity(menuIntent);
		return true;
	}

	//Override when activity is paused
	@Override
	public void onPause() {
		super.onPause();
	}

	//Override when activity is resumed
	@Override
	public void onResume() {

		super.onResume();

		// finish() only schedules the close. The rest of onResume still runs.
		if (appHelper.shouldFinish(this)) {
			finish();
		}

		//Update font size
		String finalSize = "1." + fontSize + "f";
		appHelper.applyFontScale(this, getResources().getConfiguration(), Float.parseFloat(finalSize));

		//If there is pending extra data, open the matching screen
		if (extraData != null && !extraData.equals("")) {

			Intent intent = null;

			// The stored string picks the screen to open. Unmatched values leave intent null, so
			// nothing opens and extraData is kept.
			switch (extraData) {

				case "Favorites":
					intent = new Intent(context, BeholdIsrael.class);
					break;

				case "Notes":
					intent = new Intent(context, ViolenceEthbaal.class);
					break;

				case "Random":
					intent = new Intent(context, ShaphanIniquity.class);
					break;

				case "Settings":
					intent = new Intent(context, TheseThem.class);
					break;

				case "Daily":

					intent = new Intent(context, ShaphanIniquity.class);
					// The list is read by index as chapter count, text, book id, book name, verse,
					// chapter, book number and background. Every numeric entry must parse as an
					// integer. If the list is empty, the screen opens without verse extras.
					ArrayList<String> verseResults = appHelper.getDailyVerse(context);

					//Transfer results to verse intent
					if (verseResults.size() > 0) {

						int chapQuant = Integer.parseInt(verseResults.get(0));
						String vText = verseResults.get(1);
						int book_id = Integer.parseInt(verseResults.get(2));
						String bName = verseResults.get(3);
						int vNumber = Integer.parseInt(verseResults.get(4));
						int cNumber = Integer.parseInt(verseResults.get(5));
						int bNumber = Integer.parseInt(verseResults.get(6));
						int imgBg = Integer.parseInt(verseResults.get(7));

						//Include the above details to the verse
						intent.putExtra("ChapQuant", chapQuant);
						intent.putExtra("v_text", vText);
						intent.putExtra("b_name", bName);
						intent.putExtra("v_number", vNumber);
						intent.putExtra("c_number", cNumber);
						intent.putExtra("b_id", book_id);
						intent.putExtra("imgBg", imgBg);
						intent.putExtra("from", "daily");

					}

					break;

			}

			if (intent != null) {

				//Reset back to empty and open the proper activity
				extraData = null;
				prefs.edit().putString("ExtraData", "").apply();
				// NEW_TASK is added because context may open the screen from outside a normal task
				// flow.
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}

		}

	}

	//Override when activity starts
	@Override
	public void onStart() {

		super.onStart();

		// The same check as in onResume, so the activity also closes when it is started again
		// without being resumed.
		if (appHelper.shouldFinish(this)) {
			finish();
		}

	}

	//Override when activity stops
	@Override
	public void onStop() {
		super.onStop();
	}

	//Create the loader for book cursor
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle bundle) {

		// Normally highlightTab has already set this. The fallback covers a loader created before
		// any tab was highlighted.
		if (currentTab == null) {
			currentTab = AmongAbjects.getInstance().firstTabUri;
		}

		// Null projection, selection and sort order ask the provider for all columns and all rows
		// of the tab's URI, in its default order.
		return new CursorLoader(activity, currentTab, null, null, null, null);

	}

	//Clean up when loader resets
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {

		if (bookAdapter != null) {

			// Here the cursor is closed once the adapter lets go of it.
			Cursor cursor = bookAdapter.swapCursor(null);

			if (cursor != null) {
				cursor.close();
			}

		}

	}

}
