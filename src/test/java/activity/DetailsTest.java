/*
 * Checks that the two event detail screens fill their text views from the event named by
 * AppConfig.detailsID, and build one tag row per event type with an icon resource for each. Each
 * test sets the shared AppConfig fields before starting a screen, so the values are in place when
 * the screen is created. The happy paths first sign a user in and start Subscribe. The last test
 * points baseurl at an unreachable port to reach the network error alert.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ingram.mse.R;

import constants.AppConfig;

import org.junit.Test;

/** An event's details on both profile screens, its type tags with their icons. */
public class DetailsTest extends AppTestBase {

	/**
	 * Takes expected as flat pairs of tag text and icon resource entry name, so n tags need 2n
	 * strings; two tags give four strings and a child count of 2. A null name expects a tag whose
	 * icon view has no background.
	 */
	private static void assertTags(Activity screen, int tagsId, String... expected) {
		ViewGroup tags = (ViewGroup) screen.findViewById(tagsId);
		assertEquals(expected.length / 2, tags.getChildCount());
		for (int i = 0; i < tags.getChildCount(); i++) {
			assertEquals(expected[2 * i], child(tags.getChildAt(i), TextView.class).getText().toString());
			// The icon is the background of the row's eventprofile_innertxt1 view, and the
			// favorites screen's tag rows are found by the same id.
			android.graphics.drawable.Drawable icon = tags.getChildAt(i).findViewById(R.id.eventprofile_innertxt1).getBackground();
			// Robolectric's shadow records which drawable resource the background was created
			// from, and that id is turned into its entry name so pairs compare as readable names.
			assertEquals(expected[2 * i + 1], icon == null ? null
					: screen.getResources().getResourceEntryName(shadowOf(icon).getCreatedFromResId()));
		}
	}

	@Test
	public void homeDetailsShowTheEventAndAnIconPerKnownType() throws Exception {
		signedInUser();
		start(Subscribe.class);
		AppConfig.detailsID = "101";
		AppConfig.detailsmainurl = "http://127.0.0.1/event/101";
		Homedetailsact screen = start(Homedetailsact.class);

		assertEquals("Neon Nights Live", text(screen, R.id.eventprofile_title));
		assertEquals("Three local bands on one stage, all night.", text(screen, R.id.eventprofile_desc).trim());
		assertEquals("3570 Las Vegas Blvd S,Las Vegas,NV,USA", text(screen, R.id.eventprofile_address));
		// Start and end are joined with " to ".
		assertEquals("2027-01-15 20:00 to 2027-01-16 02:00", text(screen, R.id.eventprofile_startend));
		// The full type names after the label each reappear as one tag below.
		assertEquals("Performances : Music - Live/Party - Nightlife", text(screen, R.id.eventprofile_eventtype));
		assertEquals("Strip Sound Co.", text(screen, R.id.eventprofile_organizer));
		assertEquals("http://127.0.0.1/event/101", text(screen, R.id.eventprofile_linktxt1));
		assertTags(screen, R.id.eventprofile_addtagsll, "Music - Live", "cd_icon_normal", "Party - Nightlife",
				"ballon_icon_normal");
		// No alert means the load finished without an error popup.
		assertNull(alertMessage());
	}

	@Test
	public void favoriteDetailsMatchTypesByTheirNameBeforeTheDash() throws Exception {
		signedInUser();
		start(Subscribe.class);
		AppConfig.detailsID = "104";
		Favoritesdetailsact screen = start(Favoritesdetailsact.class);

		assertEquals("Comedy Underground", text(screen, R.id.favprofile_title));
		assertEquals("Laugh Track Inc.", text(screen, R.id.favprofile_organizer));
		// "Comedy - Stand-up" gets the comedy icon by the part before the dash.
		assertTags(screen, R.id.favprofile_addtagsll, "Comedy - Stand-up", "mike_icon_normal");

		// A second event on a fresh screen checks that a type with no dash, Happy Hour, still gets
		// its icon.
		AppConfig.detailsID = "102";
		screen = start(Favoritesdetailsact.class);
		assertTags(screen, R.id.favprofile_addtagsll, "Drinks - Cocktails", "glass_icon_normal", "Happy Hour",
				"hour_icon_normal");
	}

	@Test
	public void anUnknownEventShowsTheNetworkErrorWhenTheServerIsUnreachable() throws Exception {
		// Nothing is expected to listen on port 1 of the loopback address, so the details request
		// fails.
		AppConfig.baseurl = "http://127.0.0.1:1/";
		AppConfig.detailsID = "101";
		start(Homedetailsact.class);
		assertEquals(string(R.string.network_error), alertMessage());
	}
}
