/*
 * Rebuilds activities with Robolectric's ActivityController.recreate, as rotation would, and
 * checks the new instance. The first test checks that each screen's content_frame holds one child
 * after recreation and that the top 50 list fills again. The second checks that a progress dialog
 * kept in a static field closes when its request ends on the recreated screen.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.ingram.mse.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Screens that the system rebuilds, on rotation or after restoring the process. */
public class RecreationTest extends AppTestBase {

	@Test
	public void screensComeBackWithTheirFragment() throws Exception {
		signedInUser();
		start(Subscribe.class);
		Class<?>[] screens = { AvatarActivity.class, PromoCode.class, WebLoadActivity.class,
				TopFiftyActivity.class, AvatarListActivity.class };
		for (Class<?> type : screens) {
			// setup() takes the activity through create, start and resume.
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(
					type.asSubclass(Activity.class), new Intent().putExtra("loadflag", "https://portal.example/how"))
					.setup();
			// Work queued during setup runs before the instance is captured.
			settle();
			Activity before = screen.get();
			screen.recreate();
			settle();
			// A different instance proves a real rebuild happened.
			assertNotSame(before, screen.get());
			// Exactly one child means the fragment came back without a second copy beside it.
			assertEquals(1, ((ViewGroup) screen.get().findViewById(R.id.content_frame)).getChildCount());
		}
		ViewGroup rows = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(TopFiftyActivity.class).setup()
				.recreate().get().findViewById(R.id.home_innerlist));
		settle();
		// The recreated top 50 still lists six events.
		assertEquals(6, ((ViewGroup) rows.getChildAt(0)).getChildCount());
	}

	@Test
	public void upgradeRequestEndingAfterRotationLeavesNoSpinner() throws Exception {
		signedInUser();
		ActivityController<PayForPremiumActivity> screen = Robolectric.buildActivity(PayForPremiumActivity.class)
				.setup();
		screen.get().findViewById(R.id.btnPremium).performClick();
		// The spinner lives in a static field, so it outlives the first instance.
		ProgressDialog spinner = PayForPremiumActivity.sub1_dialog;
		assertTrue(spinner.isShowing());
		screen.recreate();
		settle();
		// When the request ends after recreation, the old instance's spinner is closed.
		assertFalse(spinner.isShowing());

		// The new instance's button still loads the premium page.
		click(screen.get().findViewById(R.id.btnPremium));
		assertEquals(View.VISIBLE, screen.get().findViewById(R.id.relweb).getVisibility());
	}
}
