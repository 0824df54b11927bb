/*
 * Base for helpers that build a background drawable for a list row from its position constant.
 * Also holds a static utility that gives any view a plain pressed/normal color background.
 * Subclasses read mContext and STROKE_WIDTH.
 */
package com.galrilio.cup.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;

public abstract class DrawableHelp {

	/**
	 * Row positions passed to getBackgroundDrawable; NULL means no position-specific border.
	 */
	public static final int DIRECTION_NULL = 0;
	public static final int DIRECTION_TOP = 1;
	public static final int DIRECTION_MIDDLE = 2;
	public static final int DIRECTION_BOTTOM = 3;
	public static final int DIRECTION_SINGLE = 4;
	
	public static final int TYPE_CORNER = 1;
	public static final int TYPE_LINNEAR = 2;
	
	protected Context mContext;
	protected static final int STROKE_WIDTH = 1;
	
	public DrawableHelp(Context context) {
		super();
		mContext = context;
	}
	
	
	public abstract Drawable getBackgroundDrawable(int direction);
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static void getBackgroundColor(View view,int notPrise,int prise){
		StateListDrawable sd = new StateListDrawable();		
		Drawable defaultDraw = notPrise==-1?null:new ColorDrawable(notPrise);
		Drawable priseDraw = prise == -1?null: new ColorDrawable(prise);
		sd.addState(new int[]{android.R.attr.state_pressed}, priseDraw);                                        
		sd.addState(new int[] { }, defaultDraw);
		sd.mutate();	
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) { 
				view.setBackground(sd);
        } else { 
        		view.setBackgroundDrawable(sd);
        } 
	}
	
	
}
