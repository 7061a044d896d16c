/*
 * Checks the top 50 and favorites lists: their rows, the heart button's drawable, and what a heart
 * click writes to the favorites array of the server's user record. heart() reads which drawable
 * resource a row's ImageButton background came from, so a toggle shows up as the normal or active
 * icon. The last test feeds a canned reply through baseurl to see how a row missing a field is
 * handled.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ingram.mse.R;

import constants.AppConfig;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** The top 50 with its hearts, and the favorites. */
public class FavoritesTest extends AppTestBase {

	/**
	 * The rows sit inside the first child of home_innerlist, not directly in it.
	 */
	private static ViewGroup rows(TopFiftyActivity screen) {
		return (ViewGroup) ((ViewGroup) screen.findViewById(R.id.home_innerlist)).getChildAt(0);
	}

	private static int heart(View row) {
		return shadowOf(child(row, ImageButton.class).getBackground()).getCreatedFromResId();
	}

	@Test
	public void topFiftyListsBestFirstAndHeartsSaveFavorites() throws Exception {
		JSONObject user = signedInUser();
		// Event 101 is a favorite beforehand, so its row's heart starts active.
		AppConfig.event_types_favs.add("101");
		TopFiftyActivity screen = start(TopFiftyActivity.class);

		LinearLayout list = (LinearLayout) rows(screen);
		assertEquals(LinearLayout.VERTICAL, list.getOrientation());
		// Six events, best first: the top row is Desert Lights Festival (105) with a normal heart,
		// and the second is 101 with an active one.
		assertEquals(6, list.getChildCount());
		assertEquals("Desert Lights Festival", child(list.getChildAt(0), TextView.class).getText());
		assertEquals(R.drawable.heart_icon_normal, heart(list.getChildAt(0)));
		assertEquals(R.drawable.heart_icon_active, heart(list.getChildAt(1)));

		// Trace: favorites start as [101]; the first heart adds 105, giving [101,105]; the second
		// removes 101, giving [105]; the first again removes 105, giving []. Each click toggles by
		// event id and appends new ids at the end.
		click(child(list.getChildAt(0), ImageButton.class));
		assertEquals("[\"101\",\"105\"]", user.getJSONArray("favorites").toString());
		assertEquals(R.drawable.heart_icon_active, heart(list.getChildAt(0)));
		click(child(list.getChildAt(1), ImageButton.class));
		assertEquals("[\"105\"]", user.getJSONArray("favorites").toString());
		click(child(list.getChildAt(0), ImageButton.class));
		assertEquals("[]", user.getJSONArray("favorites").toString());

		// Tapping row 2 opens details for event 102 on the home details screen.
		click(list.getChildAt(2));
		assertEquals("102", AppConfig.detailsID);
		assertEquals(Homedetailsact.class.getName(), nextScreen(screen));
	}

	@Test
	public void favoritesListsTheSavedOnesAndTheHeartRemovesOne() throws Exception {
		JSONObject user = signedInUser();
		// Server and app agree on favorites 103 and 104 before the screen loads.
		user.put("favorites", new JSONArray().put("103").put("104"));
		AppConfig.event_types_favs.add("103");
		AppConfig.event_types_favs.add("104");
		Favoritesmainact screen = start(Favoritesmainact.class);

		ViewGroup list = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.favs_outterlayout)).getChildAt(0);
		assertEquals(2, list.getChildCount());
		assertEquals("Comedy Underground", child(list.getChildAt(1), TextView.class).getText());

		// Removing 103 through its heart also drops its row at once, so 104 moves to index 0.
		click(child(list.getChildAt(0), ImageButton.class));
		assertEquals("[\"104\"]", user.getJSONArray("favorites").toString());
		assertEquals(1, list.getChildCount());

		// A row here opens the favorites details screen, not the home one.
		click(list.getChildAt(0));
		assertEquals("104", AppConfig.detailsID);
		assertEquals(Favoritesdetailsact.class.getName(), nextScreen(screen));

		// Removing the last favorite hides the scroll view and shows the empty-state layout, with
		// no alert.
		click(child(list.getChildAt(0), ImageButton.class));
		assertEquals("[]", user.getJSONArray("favorites").toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.favs_nofavslayout).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.favs_scrollView).getVisibility());
		assertNull(alertMessage());
	}

	@Test
	public void aFavoriteMissingAFieldLeavesTheRowsInStep() throws Exception {
		// The first favorite has every field; the second, sent next, lacks end.
		String whole = "{\"event_id\":\"104\",\"thumb\":\"http://127.0.0.1:1/a.png\",\"title\":\"Comedy\",\"url\":\"\",\"end\":\"2027\"}";
		AppConfig.baseurl = reply("{\"status\":true,\"favorites\":[" + whole
				+ ",{\"event_id\":\"105\",\"thumb\":\"http://127.0.0.1:1/a.png\",\"title\":\"No end\",\"url\":\"\"}]}");
		Favoritesmainact screen = start(Favoritesmainact.class);
		ViewGroup list = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.favs_outterlayout)).getChildAt(0);
		// Only the complete favorite gets a row, and its own title is in row 0, so a skipped item
		// shifts no titles.
		assertEquals(1, list.getChildCount());
		assertEquals("Comedy", child(list.getChildAt(0), TextView.class).getText());
	}
}
