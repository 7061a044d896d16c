/*
 * Shows each string of TopList as a row title and fills only the txtTitle view. The list is also
 * handed to ArrayAdapter, which supplies the count and items from it. getView inflates a new row
 * layout on every call.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.ingram.mse.R;

import java.util.ArrayList;

public class TopFiftyAdapter extends ArrayAdapter<String> {
	ArrayList<String> TopList = new ArrayList<>();
	private final Context context;
	private ArrayList<Integer> TopImg = new ArrayList<>();

	public TopFiftyAdapter(Context context, ArrayList<String> TopList,
			ArrayList<Integer> TopImg) {

		super(context, R.layout.activity_top_fifty_adapter, TopList);
		this.context = context;
		this.TopList = TopList;
		this.TopImg = TopImg;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot false applies the parent's layout parameters but leaves adding the row to
		// the list.
		View rowView = inflater.inflate(R.layout.activity_top_fifty_adapter,
				parent, false);
		TextView txtTitle = (TextView) rowView.findViewById(R.id.txtTitle);

		txtTitle.setText(TopList.get(position));
		return rowView;
	}
}
