/*
 * Builds one button per entry of social_urls, labelled by social_names at the same index; a click
 * opens WebLoadActivity with that URL in the "loadflag" extra.
 */
package activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.ingram.mse.R;

/**
 * The site's social pages, one button each, opened in WebLoadActivity.
 */
public class SocialMedia extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.socialmedia);
		LinearLayout list = (LinearLayout) findViewById(R.id.social_list);
		String[] names = getResources().getStringArray(R.array.social_names);
		final String[] urls = getResources().getStringArray(R.array.social_urls);
		// The loop runs over urls, so each URL needs a name at the same index.
		for (int i = 0; i < urls.length; i++) {
			// A final copy per pass, so each button opens its own URL.
			final String url = urls[i];
			Button page = new Button(this);
			page.setText(names[i]);
			page.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent in = new Intent(SocialMedia.this, WebLoadActivity.class);
					in.putExtra("loadflag", url);
					startActivity(in);
				}
			});
			list.addView(page);
		}
	}
}
