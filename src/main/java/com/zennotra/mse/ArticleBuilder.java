/*
 * Builds styled text by appending HTML fragments, each closed with a line break, and applying
 * every given style object over just that fragment.
 */
package com.zennotra.mse;

import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;

public class ArticleBuilder extends SpannableStringBuilder {
	public ArticleBuilder append(CharSequence text, boolean addBlankSpace, Object... what) {
		int start = length();
		append(Html.fromHtml(text + "<br/>" + (addBlankSpace?"<br/>":"")));
		for (Object o : what) {
			setSpan(o, start, length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return this;
	}
}
