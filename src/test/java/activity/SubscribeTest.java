package activity;

import static org.junit.Assert.assertEquals;

import com.ingram.mse.R;

import constants.AppConfig;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class SubscribeTest extends AppTestBase {

	@Test
	public void loginWithChosenTypesOpensTheEventsList() throws Exception {
		JSONObject user = signedInUser();
		user.put("event_types", new JSONArray().put("Music")).put("favorites", new JSONArray().put("102"));
		AppConfig.tokenID = "";
		AppConfig.UserID = "";

		Subscribe screen = start(Subscribe.class);
		type(screen, R.id.subscribe_email, user.getString("email"));
		type(screen, R.id.subscribe_password, "secret");
		click(screen.findViewById(R.id.subscribe_button));

		assertEquals(Homelistact.class.getName(), nextScreen(screen));
		assertEquals(user.getString("id"), AppConfig.sharedpref.getString("userid", ""));
		assertEquals(Arrays.asList("Music"), AppConfig.event_types_tag);
		assertEquals(Arrays.asList("102"), AppConfig.event_types_favs);
	}
}
