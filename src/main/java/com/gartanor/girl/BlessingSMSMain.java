/*
 * Lists the blessing SMS categories from SMSHandler.getAllType and opens BlessingsSMSItem for the
 * tapped category. The adapter writes each type's id into a hidden text view and its title into a
 * visible one. The click listener reads both values back from the tapped row rather than from the
 * list, so the row layout carries the data to the next screen. The activity registers with
 * ExitApplication so that a global exit finishes it too.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.gartanor.android.util.ExitApplication;
import com.gartanor.girl.handler.SMSHandler;
import com.gartanor.girl.model.SMSType;

import java.util.List;

/**
 * 祝福短信：列出assets/category.xml中的短信分类，点击一个分类打开该分类的短信列表。
 */
public class BlessingSMSMain extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags and requestWindowFeature have to run before setContentView; requesting
		// a window feature after the content is set throws.
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.blessing_sms_main);
		// Registering lets ExitApplication.exit finish this screen together with the others.
		ExitApplication.getInstance().addActivity(this);
		//返回
		Button back = (Button) this.findViewById(R.id.sms_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// 短信分类列表
		ListView listView = (ListView) this.findViewById(R.id.sms_typeList);
		// The categories are read only once, here; any change shows only after the activity is
		// created again.
		listView.setAdapter(new SMSTypeAdapter(this, SMSHandler.getAllType(this)));
		listView.setOnItemClickListener(new SMSTypeListener());
	}

	public class SMSTypeAdapter extends BaseAdapter {

		private List<SMSType> list;

		// 专门用来加载LayOut中相应View的变量
		private LayoutInflater inflater = null;

		public SMSTypeAdapter(Context context, List<SMSType> list) {
			this.list = list;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		public int getCount() {
			// The list given to the constructor must not be null, because getCount runs as soon as
			// the adapter is set.
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through convertView, so both texts are set on every call.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.smstype_item, null);
			}
			SMSType type = list.get(position);
			// 分类编号（隐藏），点击时读取
			TextView id = (TextView) convertView.findViewById(R.id.smstype_id);
			// The id exists only as view text, so it reaches the click listener as a string.
			id.setText(type.getId());
			// 分类名称
			TextView title = (TextView) convertView
					.findViewById(R.id.smstype_title);
			title.setText(type.getTitle());
			return convertView;
		}
	}

	public class SMSTypeListener implements AdapterView.OnItemClickListener {

		/**
		 * The type id and title are read back from the tapped row and handed to BlessingsSMSItem
		 * as the String extras "id" and "title".
		 */
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			// The view passed here is the row returned by getView, so findViewById finds the same
			// two text views the adapter filled.
			TextView typeId = (TextView) view.findViewById(R.id.smstype_id);
			TextView typeTitle = (TextView) view
					.findViewById(R.id.smstype_title);
			Intent intent = new Intent();
			intent.putExtra("id", typeId.getText().toString());
			intent.putExtra("title", typeTitle.getText().toString());
			intent.setClass(BlessingSMSMain.this, BlessingsSMSItem.class);
			startActivity(intent);
		}

	}
}
