/*
 * Checks the launch screen's hand-off to the home and how the home's grid of books changes. In
 * this data the first tab lists all 66 books, kmahanaimMonths lists 39 and cdrinkofferinManslayer
 * lists 27. Tabs are changed by clicks and by synthetic swipes on the grid, and each change is
 * awaited with idleUntil. A book's click is followed into its chapter screen.
 */
package jewish.bible;

import static jewish.bible.Device.grid;
import static jewish.bible.Device.prefs;
import static jewish.bible.Device.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jewish.bible.saidsent.EgyptThrone;

/**
 * The launch and the home screen: books over three tabs, tab taps, swipes and a book's chapters.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
	}

	@Test
	public void launchOpensTheHomeOnTheSavedTab() {
		// The launch screen's Intent names GovernorsSay and carries Ref=Splash.
		Intent intent = Device.launchIntent(new Intent());
		assertEquals(GovernorsSay.class.getName(), intent.getComponent().getClassName());
		assertEquals("Splash", intent.getStringExtra("Ref"));

		// lastTab is written after the launch screen ran but before the home is built, and the
		// home still opens on that tab: 27 books, from Matthew at 0 to Revelation at 26.
		prefs().edit().putString("lastTab", "cdrinkofferinManslayer").apply();
		GovernorsSay home = Device.home(intent).get();
		assertEquals("Bible", ((TextView) home.getSupportActionBar().getCustomView()).getText().toString());
		assertEquals(27, grid(home).getCount());
		assertEquals("Matthew", text(grid(home), 0, R.id.nconfidentKings));
		assertEquals("Revelation", text(grid(home), 26, R.id.nconfidentKings));
	}

	@Test
	public void tabsAndSwipesChangeTheBooks() {
		GovernorsSay home = Device.launch().get();
		GridView grid = grid(home);
		// With no saved tab, the home opens on the tab with all 66 books.
		assertEquals(66, grid.getCount());

		home.findViewById(R.id.kmahanaimMonths).performClick();
		Device.idleUntil(() -> grid.getCount() == 39);
		assertEquals("Malachi", text(grid, 38, R.id.nconfidentKings));
		assertEquals("kmahanaimMonths", prefs().getString("lastTab", ""));

		// A swipe from x 600 to 100 moves from the 39-book tab to the 27-book tab. Swipes from 100
		// to 600 go back, 27 to 39 and then 39 to 66.
		swipe(grid, 600, 100);
		Device.idleUntil(() -> grid.getCount() == 27);
		assertEquals("Matthew", text(grid, 0, R.id.nconfidentKings));

		swipe(grid, 100, 600);
		Device.idleUntil(() -> grid.getCount() == 39);
		swipe(grid, 100, 600);
		Device.idleUntil(() -> grid.getCount() == 66);
	}

	@Test
	public void aBookOpensItsChapters() {
		GovernorsSay home = Device.launch().get();
		GridView grid = grid(home);
		// Position 42 is the 43rd book. The started Intent and the saved lastBook both carry 43,
		// with BookName John.
		grid.performItemClick(grid.getAdapter().getView(42, null, grid), 42, grid.getAdapter().getItemId(42));

		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(43, intent.getIntExtra("Book", 0));
		assertEquals("John", intent.getStringExtra("BookName"));
		assertEquals(43, prefs().getInt("lastBook", 0));

		EgyptThrone chapters = Robolectric.buildActivity(EgyptThrone.class, intent).setup().get();
		GridView chapterGrid = chapters.findViewById(R.id.chapter_grid);
		assertEquals("John", chapters.getTitle().toString());
		// In this data John has two chapters, and the cell at position 1 is labelled "2".
		assertEquals(2, chapterGrid.getCount());
		assertEquals("2", text(chapterGrid, 1, R.id.nconfidentKings));
	}

	//A horizontal fling across the grid, from x to x
	private static void swipe(GridView grid, float fromX, float toX) {
		// All three events share the same down time and are 20 ms apart at a fixed y of 200, with
		// the move at the midpoint. From 600 to 100, that is a 500 px leftward drag over 40 ms.
		long start = SystemClock.uptimeMillis();
		grid.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(start, start + 40, MotionEvent.ACTION_UP, toX, 200, 0));
	}

}
