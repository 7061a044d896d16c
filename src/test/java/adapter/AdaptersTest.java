/*
 * Checks, under Robolectric, the list adapters and ArticleBuilder against one application context
 * and one LinearLayout that serves as the parent for every getView call. The attendee tests give
 * both image adapters the same URL list and grow it afterwards, so they also show that each
 * adapter reads that list live. The ArticleBuilder test follows the text and spans that two
 * chained appends produce.
 */
package adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ingram.mse.R;
import com.zennotra.mse.ArticleBuilder;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The adapters no screen uses yet, and ArticleBuilder. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
	private final Context context = RuntimeEnvironment.getApplication();
	private final LinearLayout parent = new LinearLayout(context);

	@Test
	public void attendeeAdaptersShowOneImagePerUrlAndReuseTheirRows() {
		// Both image adapters get this same list object, so the add below reaches both of them.
		ArrayList<String> urls = new ArrayList<>(Arrays.asList("http://127.0.0.1:1/a.png", "http://127.0.0.1:1/b.png"));
		// The second list's values are never read by these checks.
		AttendeesAdapter attendees = new AttendeesAdapter(context, urls, new ArrayList<>(Arrays.asList("7", "8")));
		AttendedAdapter attended = new AttendedAdapter(context, urls);
		assertEquals(2, attendees.getCount());
		assertEquals("http://127.0.0.1:1/b.png", attendees.getItem(1));
		// Adding after construction raises the count from 2 to 3, so the adapter keeps the
		// caller's list rather than a copy of it.
		urls.add("http://127.0.0.1:1/c.png");
		assertEquals(3, attended.getCount());

		ImageView row = (ImageView) attendees.getView(0, null, parent);
		// The first row's image is built from the upload_avatar resource.
		assertEquals(R.drawable.upload_avatar, shadowOf(row.getDrawable()).getCreatedFromResId());
		// Handing a row back as convertView returns that same ImageView, not a new one.
		assertSame(row, attendees.getView(1, row, parent));
		ImageView other = (ImageView) attended.getView(0, null, parent);
		// Position 2 exists only because of the URL added after construction.
		assertSame(other, attended.getView(2, other, parent));
	}

	@Test
	public void topFiftyAdapterShowsEachTitle() {
		TopFiftyAdapter adapter = new TopFiftyAdapter(context, new ArrayList<>(Arrays.asList("One", "Two")),
				new ArrayList<Integer>());
		assertEquals(2, adapter.getCount());
		// The row view is inflated with a txtTitle child, which shows the title at that position.
		assertEquals("Two", ((TextView) adapter.getView(1, null, parent).findViewById(R.id.txtTitle)).getText());
	}

	@Test
	public void articleBuilderAppendsHtmlWithBreaksAndSpansOverEachPiece() {
		ForegroundColorSpan red = new ForegroundColorSpan(Color.RED);
		// The false append ends its piece with one newline and the true append with two, which
		// gives "Title\n" followed by "Body\n\n".
		ArticleBuilder article = new ArticleBuilder().append("<b>Title</b>", false, red).append("Body", true);
		assertEquals("Title\nBody\n\n", article.toString());
		assertEquals(0, article.getSpanStart(red));
		// The colour span passed with a piece covers the piece's trailing newline as well, here 0
		// to 6.
		assertEquals("Title\n".length(), article.getSpanEnd(red));
		// The bold StyleSpan comes from the b tag and covers only "Title", 0 to 5.
		StyleSpan bold = article.getSpans(0, article.length(), StyleSpan.class)[0];
		assertEquals("Title", article.subSequence(article.getSpanStart(bold), article.getSpanEnd(bold)).toString());
	}
}
