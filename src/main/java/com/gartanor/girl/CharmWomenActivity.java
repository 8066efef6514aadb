/*
 * Shows a fixed text from the string resources in a full-screen window with no title bar. Its back
 * button closes the screen, and the activity registers with ExitApplication.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.gartanor.android.util.ExitApplication;

/**
 * 魅力女人：显示一篇介绍魅力女人的文字，返回按钮关闭本页。
 */
public class CharmWomenActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全屏并去除标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// This must come before setContentView, or the call throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.charmwomenactivity);
		ExitApplication.getInstance().addActivity(this);// 记录活动

		//返回
		Button back = (Button) findViewById(R.id.charm_wommen_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//魅力女人的内容
		TextView text = (TextView) findViewById(R.id.charm_women_but);
		// Passing a resource id makes the TextView load the string from the app's resources, so
		// the text follows the localized strings.
		text.setText(R.string.charmwomenText);
	}
}
