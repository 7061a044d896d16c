/*
 * Stand-in for com.loopj.android.image.SmartImageView, which no registry serves: an ImageView
 * that the layouts name, whose setImageUrl hands the loading on to Picasso.
 */
package com.loopj.android.image;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

public class SmartImageView extends ImageView {

	public SmartImageView(Context context) {
		super(context);
	}

	public SmartImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SmartImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setImageUrl(String url) {
		Picasso.with(getContext()).load(url).into(this);
	}
}
