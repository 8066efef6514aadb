/*
 * Shows every photo from PhotoHandler in a full-screen gallery, opened at the photo whose id came
 * in the "photoId" extra. Tapping an item reloads that photo by id and opens a dialog with its
 * name and description plus delete, edit and back buttons. Delete opens a confirmation dialog,
 * removes the photo through PhotoHandler and returns to PhotoActivity. deletePhotoId and deleteId
 * carry the chosen id between these dialogs.
 */
package com.gartanor.girl;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gartanor.android.util.ExitApplication;
import com.gartanor.girl.handler.PhotoHandler;
import com.gartanor.girl.model.Photo;

import java.util.List;

/**
 * 这个Activity来显示图片，没有进行压缩图片。
 * 
 */
public class LookPhotoActivity extends Activity {
	/**
	 * Set by showLookPhoto and read by the delete and update buttons.
	 */
	int deletePhotoId;
	/**
	 * Copied from deletePhotoId when the confirmation opens; the confirm button deletes by this
	 * id.
	 */
	int deleteId;
	Dialog dialog = null;
	TextView hintText = null;
	/**
	 * Must be set before showHintMsg, which displays it.
	 */
	String hintString = null;
	Dialog showInfoPhoto;
	private PhotoHandler handler;//数据库操作类
	private List<Photo> photos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to run before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lookphoto);
		ExitApplication.getInstance().addActivity(this);// 记录活动
		Intent intent = getIntent();
		// Defaults to 0 when the extra is absent; getPhotoNumber then gives position 0 unless a
		// photo has id 0.
		int photoId = intent.getIntExtra("photoId", 0);
		handler=new PhotoHandler(this);
		Gallery gallery = (Gallery) findViewById(R.id.lookphoto_gallery);
		// Loaded once and shared by the adapter, position lookup and click handler, so later
		// database changes show only when the activity is recreated.
		photos = handler.getAllPhotos();
		gallery.setAdapter(new GalleryAdapter(this, photos));
		gallery.setSelection(getPhotoNumber(photoId));
		// 给Gallery添加一个点击监听器
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Fetches the photo again by id instead of using the list entry.
				LookPhotoActivity.this.showLookPhoto(handler.getPhoto(photos.get(position).getPhotoId()));
			}
		});
	}

	/**
	 * 获得photoId对应的图片在列表中的位置
	 * 
	 * @param photoId
	 *            图片photoId
	 * @return 位置，找不到时为0
	 */
	public int getPhotoNumber(int photoId) {
		// Linear scan where the first match wins; ids [5, 8, 12] with photoId 8 give 1, and a
		// missing id or empty list gives 0.
		int photoNumber = 0;
		for (int i = 0; i < photos.size(); i++) {
			Photo p = photos.get(i);
			if (photoId == p.getPhotoId()) {
				photoNumber = i;
				break;
			}
		}
		return photoNumber;
	}

	/**
	 * gallery适配器类
	 * 
	 */
	public class GalleryAdapter extends BaseAdapter {

		private List<Photo> list;

		public GalleryAdapter(Context context, List<Photo> list) {
			this.list = list;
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
			// Every item reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made on each call and convertView is not reused; the bitmap is
			// shown unscaled.
			ImageView image = new ImageView(LookPhotoActivity.this);
			Photo photo = list.get(position);
			image.setImageBitmap(photo.getPhotoImage());
			return image;
		}

	}

	// //BACK返回图片处理界面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A first back press starts PhotoActivity; the event is not passed to super for any key.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& (event.getRepeatCount() == 0)) {

			Intent intent = new Intent();
			// 告诉容器跳转到哪个Activity
			intent.setClass(LookPhotoActivity.this, PhotoActivity.class);
			// 开始跳转
			startActivity(intent);
		}
		return false;
	}

	// ==========================显示图片更多信息===================================
	public void showLookPhoto(Photo photo) {
		showInfoPhoto = new Dialog(this, R.style.Dialog_Fullscreen);
		showInfoPhoto.setContentView(R.layout.lookphotoinfo);
		showInfoPhoto.setCanceledOnTouchOutside(false);
		LinearLayout llout = (LinearLayout) showInfoPhoto
				.findViewById(R.id.lookphtot_backguang);
		// Alpha 100 out of 255 makes the info background partly transparent.
		llout.getBackground().setAlpha(100);
		showInfoPhoto.show();
		// 记录图片索引 方便删除
		deletePhotoId = photo.getPhotoId();
		//图片标题
		TextView photoName = (TextView) showInfoPhoto
				.findViewById(R.id.lookinfo_photoname);
		photoName.setText(photo.getPhotoName());
		//图片描述
		TextView photoSay = (TextView) showInfoPhoto
				.findViewById(R.id.lookinfo_photosay);
		photoSay.setText(photo.getPhotoSay());

		// ===删除按钮
		Button delete = (Button) showInfoPhoto.findViewById(R.id.lookinfo_delete);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoPhoto.dismiss();
				hintString = "确定删除该相片！";
				showHintMsg(deletePhotoId);
			}
		});
		// ===跳转到更新界面的按钮
		Button update = (Button) showInfoPhoto.findViewById(R.id.lookinfo_update);
		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				// 告诉容器跳转到哪个Activity
				intent.putExtra("updatePhotoId", deletePhotoId);
				intent.setClass(LookPhotoActivity.this,
						PhotoUpdateActivity.class);
				// 开始跳转
				startActivity(intent);
			}
		});

		// 点击按钮返回
		Button back = (Button) showInfoPhoto.findViewById(R.id.lookinfo_but);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showInfoPhoto.dismiss();
			}
		});

	}

	// ==========================提示框===================================
	private void showHintMsg(int id) {

		dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.hint);
		dialog.setCanceledOnTouchOutside(false);
		// 显示
		dialog.show();
		this.deleteId = id;
		// 提示内容
		hintText = (TextView) dialog.findViewById(R.id.hint_string);
		hintText.setText(hintString);

		// 确定按钮
		Button confirm = (Button) dialog.findViewById(R.id.hint_confirm);
		confirm.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// After deleting, PhotoActivity is started to show the list without the removed
				// photo.
				handler.deletePhoto(deleteId);
				Toast.makeText(LookPhotoActivity.this, "删除成功", 2000).show();
				Intent intent = new Intent();
				// 告诉容器跳转到哪个Activity
				intent.setClass(LookPhotoActivity.this, PhotoActivity.class);
				// 开始跳转
				startActivity(intent);
			}
		});
	}

}
