/*
 * Checks the screens built around web pages. The premium screen swaps its button panel for a web
 * view that loads the user's payment page. The site page screen loads the page in its loadflag
 * extra, and its drawer loads pages in the same view. The social media buttons and the promo code
 * text are checked too. The server's pay page reports unpaid, and an unknown user id makes the
 * premium request fail with the Invalid Account alert.
 */
package activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.ingram.mse.R;

import constants.AppConfig;
import constants.ConstantMethods;

import org.junit.Test;

/** The premium page, the site's pages, social media and the promo code. */
public class WebScreensTest extends AppTestBase {

	@Test
	public void premiumButtonLoadsTheUpgradePageWhichAnswersUnpaid() throws Exception {
		signedInUser();
		PayForPremiumActivity screen = start(PayForPremiumActivity.class);
		click(screen.findViewById(R.id.btnPremium));

		assertEquals(View.VISIBLE, screen.findViewById(R.id.relweb).getVisibility());
		assertEquals(View.GONE, screen.findViewById(R.id.relPrem).getVisibility());
		// The web view's last URL is baseurl plus "pay/" plus the user id, and fetching it
		// directly shows the page text.
		String page = shadowOf((WebView) screen.findViewById(R.id.webPremium)).getLastLoadedUrl();
		assertEquals(server.baseUrl() + "pay/" + AppConfig.UserID, page);
		assertTrue(ConstantMethods.getstrfromURL_get(page).contains("Payment status: unpaid"));
	}

	@Test
	public void premiumRefusedByTheServerShowsInvalidAccount() {
		// The server knows no such user, so it refuses the upgrade request.
		AppConfig.UserID = "no-such-user";
		PayForPremiumActivity screen = start(PayForPremiumActivity.class);
		click(screen.findViewById(R.id.btnPremium));
		assertEquals(string(R.string.Invalid_Account), alertMessage());
		// After the refusal the premium panel stays visible.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.relPrem).getVisibility());
	}

	@Test
	public void sitePagesLoadFromTheExtraAndTheDrawerLoadsInPlace() {
		WebLoadActivity screen = start(WebLoadActivity.class,
				new Intent().putExtra("loadflag", "https://portal.example/contact"));
		WebView web = (WebView) screen.findViewById(R.id.loadweb);
		assertEquals("https://portal.example/contact", shadowOf(web).getLastLoadedUrl());

		((ListView) screen.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		// Drawer row 1 loads the site's event search page in the same web view.
		assertEquals("https://portal.example/event/search", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void socialMediaOpensEachPageInTheWebScreen() {
		SocialMedia screen = start(SocialMedia.class);
		ViewGroup list = (ViewGroup) screen.findViewById(R.id.social_list);
		// Buttons are matched to social_urls by index; list child 0 is skipped, so button i + 1
		// opens URL i.
		String[] urls = screen.getResources().getStringArray(R.array.social_urls);
		for (int i = 0; i < urls.length; i++) {
			Button page = (Button) list.getChildAt(i + 1);
			click(page);
			Intent next = shadowOf(screen).getNextStartedActivity();
			assertEquals(WebLoadActivity.class.getName(), next.getComponent().getClassName());
			// The URL travels in the loadflag extra, the same extra WebLoadActivity loads in the
			// test above.
			assertEquals(urls[i], next.getStringExtra("loadflag"));
		}
	}

	@Test
	public void promoCodeShowsAValidOrTheNoCodeText() {
		// A real code is shown in txtvalid, and txtinvalid is hidden.
		AppConfig.PromoCode = "SAVE10";
		PromoCode screen = start(PromoCode.class);
		assertEquals("SAVE10", text(screen, R.id.txtvalid));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtinvalid).getVisibility());

		// This sentence counts as no code: it goes to txtinvalid and txtvalid is hidden.
		AppConfig.PromoCode = "There is no promotional code for this event.";
		screen = start(PromoCode.class);
		assertEquals(AppConfig.PromoCode, text(screen, R.id.txtinvalid));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.txtvalid).getVisibility());
	}
}
