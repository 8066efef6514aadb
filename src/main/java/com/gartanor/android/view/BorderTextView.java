/*
 * Draws a one-pixel yellow rectangle around the text view's edges. The border is drawn after the
 * normal text drawing, so it sits on top of the content.
 */
package com.gartanor.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.TextView;

public  class  BorderTextView  extends TextView{
	@Override
protected void onDraw(Canvas canvas) {
	super.onDraw(canvas);
	 Paint   paint=new Paint();
     paint.setColor(Color.YELLOW); 
     
   
     // The lines stop at width-1 and height-1 so the right and bottom edges land on the last pixel
     // column and row inside the view, not just outside it.
     canvas.drawLine(0, 0, this.getWidth()-1, 0, paint);
     canvas.drawLine(0, 0, 0, this.getHeight()-1, paint);
     canvas.drawLine(this.getWidth()-1, 0, this.getWidth()-1, this.getHeight()-1, paint);
     canvas.drawLine(0, this.getHeight()-1, this.getWidth()-1, this.getHeight()-1, paint);
}
public BorderTextView(Context context) {
	super(context);
}
}
