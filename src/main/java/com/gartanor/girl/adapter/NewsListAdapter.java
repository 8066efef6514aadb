package com.gartanor.girl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gartanor.girl.R;
import com.gartanor.girl.model.New;

import java.util.List;

/**
 * News list adapter over the list given to the constructor; each row shows the title and keeps
 * the id in its newId view, which the item click reads back.
 */
public class NewsListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<New> list;

	public NewsListAdapter(Context context, List<New> list) {
		this.list = list;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends one entry; the caller calls notifyDataSetChanged.
	 */
	public void addItem(New item) {
		list.add(item);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		NewHolder holder = new NewHolder();
		if (view == null) {
			view = inflater.inflate(R.layout.wommannew, null);
			holder.newId = (TextView) view.findViewById(R.id.newId);
			holder.newTitle = (TextView) view.findViewById(R.id.newstitle);
			view.setTag(holder);
		} else {
			holder = (NewHolder) view.getTag();
		}
		New item = list.get(position);
		holder.newId.setText(item.getNewId());
		holder.newTitle.setText(item.getNewTitle());
		return view;
	}

	private class NewHolder {
		TextView newId;
		TextView newTitle;
	}
}
