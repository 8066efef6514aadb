/*
 * Shows a list of MainItem entries as rows with an icon and a title, inflating main_item on first
 * use and recycling rows afterwards. A GridHolder stored as the view's tag keeps the two child
 * views, so a reused row skips the findViewById lookups.
 */
package com.gartanor.girl.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gartanor.girl.R;
import com.gartanor.girl.model.MainItem;

import java.util.List;

public class MainAdapter extends BaseAdapter{ 
	private LayoutInflater inflater;
	private List<MainItem> list;

	
	public MainAdapter(Context context,List<MainItem> list){
		this.list=list;
		inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
		// The position doubles as the id, so ids follow list order and shift when entries are
		// inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GridHolder holder=new GridHolder();
		if(view==null){
			view=inflater.inflate(R.layout.main_item, null);
			holder.appImage=(ImageView)view.findViewById(R.id.main_icon);
			holder.appName=(TextView)view.findViewById(R.id.main_title);
			view.setTag(holder);
		}else{
			holder=(GridHolder)view.getTag();
		}
		// A null entry leaves the views untouched, so a recycled row keeps whatever icon and title
		// it last showed.
		MainItem item=list.get(position);
		if(item!=null){
			holder.appImage.setImageBitmap(item.getIcon());
			holder.appName.setText(item.getTitle());
		}
		return view;
	}
	private class GridHolder{
		ImageView appImage;
		TextView appName;
	}
 
}
