/*
 * Checks the event type chooser and the nearby events list against the user record on the test
 * server. Saved types go both to that record and to AppConfig.event_types_tag. Tapping a list row
 * sets AppConfig.detailsID before the details screen starts.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ingram.mse.R;

import constants.AppConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Choosing event types, and the events near the user. */
public class EventsTest extends AppTestBase {

	@Test
	public void savingEventTypesStoresThemAndOpensTheList() throws Exception {
		JSONObject user = signedInUser();
		// A type already in event_types_tag comes up checked.
		AppConfig.event_types_tag.add("Music");
		HomeMainact screen = start(HomeMainact.class);

		LinearLayout list = (LinearLayout) screen.findViewById(R.id.eventtypes_list);
		assertEquals(8, list.getChildCount());
		CheckBox music = (CheckBox) list.getChildAt(1);
		assertEquals("Music", music.getText().toString());
		assertTrue(music.isChecked());
		// The checkbox's left compound drawable is the same cd icon that Music tags use on the
		// details screen.
		assertEquals(R.drawable.cd_icon_normal, shadowOf(music.getCompoundDrawables()[0]).getCreatedFromResId());
		((CheckBox) list.getChildAt(5)).setChecked(true);
		// Checking child 5 adds Comedy, so saving gives Music then Comedy, in that order, both on
		// the server and in event_types_tag.
		click(screen.findViewById(R.id.eventtypes_save));

		assertEquals("[\"Music\",\"Comedy\"]", user.getJSONArray("event_types").toString());
		assertEquals(Arrays.asList("Music", "Comedy"), AppConfig.event_types_tag);
		assertEquals(Homelistact.class.getName(), nextScreen(screen));
	}

	@Test
	public void eventsListShowsTheUsersTypesNearestFirstAndOpensDetails() throws Exception {
		// The user's only type is Music, so only music events near the user may appear.
		signedInUser().put("event_types", new JSONArray().put("Music"));
		Homelistact screen = start(Homelistact.class);

		ViewGroup rows = (ViewGroup) screen.findViewById(R.id.home_innerlist);
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.homelist_title)).getText().toString());
		}
		// Harbor Jazz Evening is a music event too, but far beyond the 50 km radius
		assertEquals(Arrays.asList("Neon Nights Live", "Desert Lights Festival"), titles);
		// Distance is shown in kilometres with two decimals.
		assertEquals("0.23 km", ((TextView) rows.getChildAt(0).findViewById(R.id.homelist_distance)).getText());

		// The second row, Desert Lights Festival, carries event id 105.
		click(rows.getChildAt(1));
		assertEquals("105", AppConfig.detailsID);
		assertEquals(Homedetailsact.class.getName(), nextScreen(screen));
	}
}
