/*
 * Shows one Picasso-loaded image per entry of AttImg. It uses the same inflate-once,
 * recycle-by-tag ViewHolder scheme, and shows the upload_avatar drawable while each image is
 * loading. Row count and items come from AttImg only.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ingram.mse.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AttendeesAdapter extends BaseAdapter {
	ArrayList<String> AttImg = new ArrayList<>();
	ArrayList<String> AttID = new ArrayList<>();
	private Context context;

	public AttendeesAdapter(Context context,	ArrayList<String> AttImg, ArrayList<String> AttID) {
		this.context = context;
		this.AttImg = AttImg;
		this.AttID = AttID;

	}

	@Override
	public int getCount() {
		return AttImg.size();
	}

	@Override
	public Object getItem(int position) {
		return AttImg.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final ViewHolder viewholder;
		final View gridView;
		// A null convertView means no recycled row is available. Otherwise the holder saved in its
		// tag is reused, which avoids repeating findViewById.
		if (convertView == null) {
			viewholder = new ViewHolder();
			gridView = inflater.inflate(
					R.layout.activity_attendees_adapter, null);
			viewholder.imageView = (ImageView) gridView
					.findViewById(R.id.imgAttende);
			gridView.setTag(viewholder);
			convertView = gridView;

		} else {
			viewholder = (ViewHolder) convertView.getTag();
		}

		// fit() scales the image to the ImageView's measured size, so the load waits until the
		// view is laid out. The placeholder replaces any image a recycled row still shows.
		Picasso.with(context).load(AttImg.get(position)).fit()
				.placeholder(R.drawable.upload_avatar)
				.into(viewholder.imageView);
		return convertView;
	}

	public class ViewHolder {
		ImageView imageView;
	}

}
