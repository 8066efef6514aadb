package com.gartanor.girl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.gartanor.android.util.ExitApplication;
import com.gartanor.android.view.PageControlView;
import com.gartanor.android.view.ScrollLayout;
import com.gartanor.android.view.StrengthGridView;
import com.gartanor.girl.adapter.SimpleImageBander;
import com.gartanor.girl.handler.PhotoHandler;
import com.gartanor.girl.model.Photo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 私密相册：相片按页显示，每页一个九宫格，左右滑动翻页，下方圆点指示当前页。
 */
public class PhotoActivity extends Activity {
	/** 每页显示的相片数 */
	private static final int PAGE_SIZE = 9;
	/** 每行显示的相片数 */
	private static final int NUM_COLUMNS = 3;

	private PhotoHandler handler;//数据库操作类
	private ScrollLayout scrollLayout;
	private PageControlView pageControl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//全屏并去除标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.photomain);
		ExitApplication.getInstance().addActivity(this);// 记录活动
		handler = new PhotoHandler(this);

		//返回
		Button back = (Button) findViewById(R.id.photo_back);
		back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		//添加相片
		Button upload = (Button) findViewById(R.id.photo_uploadphoto);
		upload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(PhotoActivity.this, UploadPhotoActivity.class);
				startActivity(intent);
			}
		});

		scrollLayout = (ScrollLayout) findViewById(R.id.photo_ScrollLayoutTest);
		pageControl = (PageControlView) findViewById(R.id.photo_pageControl);
	}

	/**
	 * The pages are rebuilt every time the screen comes back, so photos added in
	 * UploadPhotoActivity or deleted in LookPhotoActivity show at once.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		showPhotos();
	}

	/**
	 * 读出全部相片，每PAGE_SIZE张放进一个StrengthGridView作为一页。PageControlView only counts
	 * the screens when it is bound, so it is bound again after the pages are added.
	 */
	private void showPhotos() {
		List<Photo> photos = handler.getAllPhotos();
		scrollLayout.removeAllViews();
		// For example 10 photos give (10 + 9 - 1) / 9 = 2 pages.
		int pageCount = (photos.size() + PAGE_SIZE - 1) / PAGE_SIZE;
		for (int page = 0; page < pageCount; page++) {
			int end = Math.min((page + 1) * PAGE_SIZE, photos.size());
			scrollLayout.addView(getPageGrid(photos.subList(page * PAGE_SIZE, end)),
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
		}
		pageControl.bindScrollViewGroup(scrollLayout);
	}

	/**
	 * 一页相片的九宫格。SimpleImageBander puts the Bitmap into photo_imgdetail; the id and the name
	 * are plain text for SimpleAdapter.
	 */
	private StrengthGridView getPageGrid(List<Photo> pagePhotos) {
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < pagePhotos.size(); i++) {
			Photo photo = pagePhotos.get(i);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("photoId", "" + photo.getPhotoId());
			map.put("photoImage", photo.getPhotoImage());
			map.put("photoName", photo.getPhotoName());
			data.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, data,
				R.layout.photo_app_item, new String[] { "photoId",
						"photoImage", "photoName" }, new int[] {
						R.id.photo_id, R.id.photo_imgdetail, R.id.photo_title });
		adapter.setViewBinder(new SimpleImageBander(this));

		StrengthGridView grid = new StrengthGridView(this);
		grid.setNumColumns(NUM_COLUMNS);
		grid.setGravity(Gravity.CENTER);
		grid.setVerticalSpacing(10);
		grid.setHorizontalSpacing(10);
		grid.setCacheColorHint(0);
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new OnItemClickListener() {

			/**
			 * The photo id is read back from the hidden photo_id text of the tapped item and
			 * handed to LookPhotoActivity as the int extra "photoId".
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView photoId = (TextView) view.findViewById(R.id.photo_id);
				Intent intent = new Intent();
				intent.putExtra("photoId",
						Integer.parseInt(photoId.getText().toString()));
				intent.setClass(PhotoActivity.this, LookPhotoActivity.class);
				startActivity(intent);
			}
		});
		return grid;
	}
}
