/*
 * Launches the app from a reset state and prints the home as plain text: the title from the action
 * bar, the three tabs and the grid's cells.
 */
package jewish.bible;

import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric (not a test of the suite): the launcher's screen opens the
 * home, and what the home shows is printed. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Device.reset();
		GovernorsSay home = Device.launch().get();
		ActionBar bar = home.getSupportActionBar();
		StringBuilder screen = new StringBuilder("\n== " + ((TextView) bar.getCustomView()).getText() + " ==\n");
		int[] tabs = {R.id.lforsakethShould, R.id.kmahanaimMonths, R.id.cdrinkofferinManslayer};
		for (int tab : tabs) {
			TextView view = home.findViewById(tab);
			// A tab that has a background is printed in brackets, and the others are padded with
			// spaces.
			screen.append(view.getBackground() != null ? "[" + view.getText() + "] " : " " + view.getText() + "  ");
		}
		screen.append('\n');
		GridView grid = Device.grid(home);
		for (int i = 0; i < grid.getCount(); i++) {
			TextView cell = (TextView) grid.getAdapter().getView(i, null, grid);
			// Each cell is left-aligned in 20 characters, with a line break after every fourth
			// cell, so cells 0 to 3 make the first line.
			screen.append(String.format("%-20s", cell.getText())).append(i % 4 == 3 ? "\n" : "");
		}
		System.out.println(screen.append('\n'));
	}

}
