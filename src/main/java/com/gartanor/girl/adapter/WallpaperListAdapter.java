package com.gartanor.girl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartanor.girl.R;
import com.gartanor.girl.model.Wallpaper;

import java.util.List;

/**
 * Wallpaper list adapter over the list given to the constructor; each row shows the thumbnail
 * and title and keeps the id in its wallpaperId view, which the item click reads back.
 */
public class WallpaperListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Wallpaper> list;

	public WallpaperListAdapter(Context context, List<Wallpaper> list) {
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
	public void addItem(Wallpaper item) {
		list.add(item);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		WpHolder holder = new WpHolder();
		if (view == null) {
			view = inflater.inflate(R.layout.wallpapertolist, null);
			holder.wpId = (TextView) view.findViewById(R.id.wallpaperId);
			holder.wpTitle = (TextView) view.findViewById(R.id.wallpaperTitle);
			holder.wpImage = (ImageView) view.findViewById(R.id.wallpaperImage);
			view.setTag(holder);
		} else {
			holder = (WpHolder) view.getTag();
		}
		Wallpaper wp = list.get(position);
		holder.wpId.setText(wp.getWpId());
		holder.wpTitle.setText(wp.getWpTitle());
		// The thumbnail was read from its address when the list was fetched; null leaves the
		// row without a picture.
		holder.wpImage.setImageBitmap(wp.getWpImage());
		return view;
	}

	private class WpHolder {
		TextView wpId;
		TextView wpTitle;
		ImageView wpImage;
	}
}
