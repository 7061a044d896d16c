/*
 * Calls ConstantMethods and HttpClient directly against the test server, with no screen involved.
 * The JSON helpers return null when a reply is not JSON or cannot be fetched, while the string
 * helper returns the raw body or an empty string. The multipart test sends 3000 bytes and reads
 * them back from the stored avatar URL.
 */
package activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import constants.AppConfig;
import constants.ConstantMethods;

import java.io.InputStream;
import java.net.URL;

import network.HttpClient;

import org.json.JSONObject;
import org.junit.Test;

/** The HTTP and input helpers that every screen runs through. */
public class HelpersTest extends AppTestBase {

	@Test
	public void emailsMustBeWellFormed() {
		// A plus tag and dots in the local part pass; a missing domain, a bare local part or a
		// space fail.
		assertTrue(ConstantMethods.isEmailValid("first.last+tag@mail.example"));
		assertFalse(ConstantMethods.isEmailValid("first.last"));
		assertFalse(ConstantMethods.isEmailValid("first@"));
		assertFalse(ConstantMethods.isEmailValid("a b@mail.example"));
	}

	@Test
	public void jsonHelpersParseRepliesAndGiveNullOrEmptyOnFailure() throws Exception {
		String body = new JSONObject().put("email", "helper@mail.example").put("password", "pw").toString();
		// The post creates a user record on the server, which the next line reads back.
		assertTrue(ConstantMethods.getJSONfromURL_post(AppConfig.baseurl + "user//add", body).getBoolean("status"));
		assertEquals("helper@mail.example", server.user("helper@mail.example").getString("email"));
		// The token reply is a 32-character string.
		assertEquals(32, ConstantMethods.getJSONfromURL_get(AppConfig.baseurl + "token").getString("token").length());

		String image = AppConfig.baseurl + "thumbs/1.png";
		// A PNG body is not JSON, so both JSON helpers give null, while the string helper returns
		// it as text; the PNG signature's first byte is not valid text and becomes U+FFFD.
		assertNull(ConstantMethods.getJSONfromURL_get(image));
		assertNull(ConstantMethods.getJSONfromURL_post(image, body));
		assertTrue(ConstantMethods.getstrfromURL_get(image).startsWith("\uFFFDPNG"));
		// On a refused connection the JSON helper gives null and the string helper an empty
		// string.
		assertNull(ConstantMethods.getJSONfromURL_get("http://127.0.0.1:1/token"));
		assertEquals("", ConstantMethods.getstrfromURL_get("http://127.0.0.1:1/token"));
	}

	@Test
	public void multipartUploadReachesTheServerByteForByte() throws Exception {
		JSONObject user = signedInUser();
		byte[] data = new byte[3000];
		for (int i = 0; i < data.length; i++) {
			// i * 7 cast to byte wraps around; for example i = 40 gives 280, stored as 24, so the
			// data covers many byte values.
			data[i] = (byte) (i * 7);
		}
		HttpClient client = new HttpClient(AppConfig.baseurl + "upload/" + AppConfig.tokenID + "/" + AppConfig.UserID);
		// The calls run in this order: open the multipart connection, add the file part, finish,
		// then read the response.
		client.connectForMultipart();
		client.addFilePart("fileName", "avatar.jpg", data);
		client.finishMultipart();
		assertTrue(new JSONObject(client.getResponse()).getBoolean("status"));

		// The server stores the upload at the user's avatar URL, which is read in full here and
		// compared byte for byte.
		InputStream stored = new URL(user.getString("avatar")).openStream();
		assertArrayEquals(data, stored.readAllBytes());
		stored.close();
	}
}
