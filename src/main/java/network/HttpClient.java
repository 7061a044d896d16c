/*
 * Writes the multipart body straight into the connection's output stream as it goes. con and os
 * are set only by connectForMultipart, so that call must come first; getResponse must come after
 * finishMultipart has closed the stream.
 */
package network;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * A multipart/form-data POST: connectForMultipart, then one addFilePart per file,
 * finishMultipart, and getResponse for the reply body.
 */
public class HttpClient {
	private static final String CRLF = "\r\n";
	private final String url;
	/**
	 * Fixed per instance from the clock, so the header and every part delimiter use the same
	 * boundary.
	 */
	private final String boundary = "----form" + System.currentTimeMillis();
	private HttpURLConnection con;
	private OutputStream os;

	public HttpClient(String url) {
		this.url = url;
	}

	public void connectForMultipart() throws Exception {
		con = (HttpURLConnection) new URL(url).openConnection();
		con.setRequestMethod("POST");
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		os = con.getOutputStream();
	}

	public void addFilePart(String paramName, String fileName, byte[] data) throws Exception {
		os.write(("--" + boundary + CRLF
				+ "Content-Disposition: form-data; name=\"" + paramName + "\"; filename=\"" + fileName + "\"" + CRLF
				+ "Content-Type: application/octet-stream" + CRLF + CRLF).getBytes("UTF-8"));
		os.write(data);
		os.write(CRLF.getBytes("UTF-8"));
	}

	public void finishMultipart() throws Exception {
		os.write(("--" + boundary + "--" + CRLF).getBytes("UTF-8"));
		// Closing the stream ends the request body; only after that can the reply be read.
		os.close();
	}

	public String getResponse() throws Exception {
		InputStream is = con.getInputStream();
		try {
			// "\\A" matches only at input start, so the whole body is one token; an empty body
			// gives "".
			Scanner s = new Scanner(is, "UTF-8").useDelimiter("\\A");
			return s.hasNext() ? s.next() : "";
		} finally {
			is.close();
			con.disconnect();
		}
	}
}
