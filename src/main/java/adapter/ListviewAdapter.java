/*
 * Backs a list in which each row shows a text label, an icon set as a background resource and an
 * arrow text drawn in the AppConfig.fontawe typeface. getView inflates a row once and caches its
 * three views in a listViewHolder tag. It then passes the holder and the position to
 * populateListData, which binds the label and icon found at that index.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ingram.mse.R;

import constants.AppConfig;

import java.util.ArrayList;

public class ListviewAdapter extends BaseAdapter {
	public class listViewHolder {
		TextView list_txt;
		ImageView list_icon;
		TextView list_arrowtxt;
	}

	private Context _context;
	private LayoutInflater mLayoutInflater;
	ArrayList<String> data_text = new ArrayList<>();
	ArrayList<Integer> data_image = new ArrayList<>();

	/**
	 * Leaves both lists empty, so this adapter reports no rows.
	 */
	public ListviewAdapter(Context context) {
		_context = context;
		mLayoutInflater = LayoutInflater.from(_context);
	}

	/**
	 * Keeps references to the caller's lists rather than copies. The clear calls only empty the
	 * initial lists that are then replaced.
	 */
	public ListviewAdapter(Context context, ArrayList<String> text,
			ArrayList<Integer> image) {
		data_text.clear();
		data_image.clear();
		_context = context;
		mLayoutInflater = LayoutInflater.from(_context);
		data_text = text;
		data_image = image;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		listViewHolder holder;
		try {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(
						R.layout.drawer_listitem, null);
				holder = new listViewHolder();

				holder.list_txt = (TextView) convertView
						.findViewById(R.id.list_txt);
				holder.list_icon = (ImageView) convertView
						.findViewById(R.id.list_img);
				holder.list_arrowtxt = (TextView) convertView
						.findViewById(R.id.list_arrowtxt);
				convertView.setTag(holder);
			} else {
				holder = (listViewHolder) convertView.getTag();
			}
			populateListData(holder, position);
		} catch (Exception e) {
		}
		return convertView;
	}

	@Override
	public int getCount() {
		// The row count comes from data_text alone, so data_image needs an entry at every index
		// below this count.
		return data_text.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void populateListData(listViewHolder viewHolder, int position) {
		viewHolder.list_txt.setTextColor(_context.getResources().getColor(
				R.color.white));
		viewHolder.list_txt.setText(data_text.get(position));
		// Only the arrow's typeface is set here; its text comes from the layout.
		viewHolder.list_arrowtxt.setTypeface(AppConfig.fontawe);
		viewHolder.list_icon.setBackgroundResource(data_image.get(position));
	}
}
