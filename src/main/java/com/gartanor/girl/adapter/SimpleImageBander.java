/*
 * Binds SimpleAdapter data with two special cases: a Bitmap goes straight into an ImageView, and a
 * TextView whose data is null or an empty string is shrunk to one pixel tall. Any other pair
 * returns false, and SimpleAdapter then binds it its own way.
 */
package com.gartanor.girl.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

public class SimpleImageBander implements SimpleAdapter.ViewBinder {
	private Activity activity;

	public SimpleImageBander(Activity activity) {
		this.activity = activity;
	}

	public SimpleImageBander() {
	}

	@Override
	public boolean setViewValue(View view, Object data, String textRepresentation) {

		boolean isBind = false;
		// 若该view是ImageView，data是Bitmap对象,那么我们将它setImageBitmap
		if (view instanceof ImageView & data instanceof Bitmap) {
			ImageView iv = (ImageView) view;
			Bitmap bitmap = (Bitmap) data;
			iv.setImageBitmap(bitmap);
			isBind = true;
		}
		// 否则当view为textView，data为null或“”的情况下，将其设置高度为1
		// 否则textView是不会自动隐藏的
		else if (view instanceof TextView & (data == null || data.equals(""))) {
			TextView tv = (TextView) view;
			tv.setHeight(1);
			isBind = true;
		}

		return isBind;// 返回false，将交给SimpleAdapter自己处理
	}
}
