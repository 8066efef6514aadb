package com.gartanor.android.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageHelper {

	/**
	 * Returns a copy of bitmap scaled to w x h pixels.
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidth = ((float) w / width);
		float scaleHeight = ((float) h / height);
		matrix.postScale(scaleWidth, scaleHeight);
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
}
