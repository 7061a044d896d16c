/*
 * Fills a grid or list with one image per entry, each entry being an image path or URL string that
 * Picasso loads into the row's ImageView. Rows are inflated once and then recycled through a
 * ViewHolder stored as the view's tag, so later calls only rebind the image.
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

public class AttendedAdapter extends BaseAdapter {
	/**
	 * The constructor replaces this with the caller's list, so the adapter reads that same list
	 * object; count, item and image all index into it by position.
	 */
	ArrayList<String> AttImg = new ArrayList<>();
	private Context context;

	public AttendedAdapter(Context context, ArrayList<String> AttImg) {
		this.context = context;
		this.AttImg = AttImg;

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

		Picasso.with(context).load(AttImg.get(position)).fit()

				.into(viewholder.imageView);
		return convertView;
	}

	public class ViewHolder {
		ImageView imageView;
	}

}
