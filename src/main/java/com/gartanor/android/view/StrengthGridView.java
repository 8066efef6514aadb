/*
 * A GridView subclass whose drawing override only calls the standard GridView drawing.
 */
package com.gartanor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.GridView;

public class StrengthGridView extends GridView{

	public StrengthGridView(Context context) {
		super(context);
	}
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
}
