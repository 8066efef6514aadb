/*
 * Lists the blessing text messages of one category, chosen by the "id" and "title" extras of the
 * launching intent. Tapping a row opens a dialog showing that text. The dialog's use button hands
 * the text to the system's compose-message screen through a "smsto:" intent, and its other button
 * only closes the dialog. The dialog and the chosen text are kept in fields so the button
 * listeners can reach them.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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

import java.util.List;

public class BlessingsSMSItem extends Activity {
	Dialog dialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, because Android rejects window
		// features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.smstypeitem_main);
		ExitApplication.getInstance().addActivity(this);
		Button back = (Button) this.findViewById(R.id.smsitem_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});
		// 获取TypeId来获取对应祝福语
		Intent intent = getIntent();
		String smsTypeId = intent.getStringExtra("id");
		String smsTypeTitle = intent.getStringExtra("title");
		TextView typeTitle = (TextView) this.findViewById(R.id.smsitem_type);
		typeTitle.setText(smsTypeTitle);
		ListView listView = (ListView) this.findViewById(R.id.smsitem_List);
		// Each string in the list SMSHandler returns for the category id becomes one row.
		listView.setAdapter(new SMSAdapter(this, SMSHandler.getSMSs(this,
				smsTypeId)));
		listView.setOnItemClickListener(new SMSListener());
	}

	/**
	 * Adapter over plain strings, where each item id is simply the row position.
	 */
	public class SMSAdapter extends BaseAdapter {

		private List<String> list;

		// 专门用来加载LayOut中相应View的变量
		private LayoutInflater inflater = null;

		public SMSAdapter(Context context, List<String> list) {
			this.list = list;
			// getSystemService返回一个Object类，根据传入的参数，强制转换获得一个LayoutInflater实例
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		}

		public int getCount() {
			return list.size();
		}

		public Object getItem(int position) {
			return list.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new sms_item row only when the list does not hand back a recycled one. The
		 * title is reset either way, since a recycled row still shows its previous message.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// 使用LayoutInflater来加载LayOut中相应的View
				convertView = inflater.inflate(R.layout.sms_item, null);
			}
			TextView title = (TextView) convertView
					.findViewById(R.id.smsitem_title);
			title.setText(list.get(position));
			return convertView;
		}
	}

	public class SMSListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int arg2,
				long arg3) {
			// The message is read from the tapped row's text view, not from the adapter list, so
			// it is exactly what the row displays.
			TextView smsText = (TextView) view
					.findViewById(R.id.smsitem_title);
			showSMSMsg(smsText.getText().toString());
		}

	}

	// 显示信息
	String msg;

	/**
	 * Each tap builds a fresh dialog and overwrites the dialog and msg fields. The listeners read
	 * these fields when clicked, not when created.
	 */
	private void showSMSMsg(String sms) {
		dialog = new Dialog(BlessingsSMSItem.this, R.style.dialog);
		dialog.setContentView(R.layout.smsinfo_dialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		msg = sms;
		TextView text = (TextView) dialog.findViewById(R.id.smsshow_message);
		text.setText(msg);

		Button use = (Button) dialog.findViewById(R.id.smsshow_use);
		use.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The empty smsto: address leaves the recipient to the user, and the sms_body
				// extra pre-fills the message text.
				Uri smsToUri = Uri.parse("smsto:");
				Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
				intent.putExtra("sms_body", msg);
				startActivity(intent);

			}

		});

		Button no = (Button) dialog.findViewById(R.id.smsshow_no);
		no.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
	}
}
