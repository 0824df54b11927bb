/*
 * Three no-argument callbacks for a dialog's dismissal and its positive and negative actions.
 */
package com.galrilio.cup.interfaces;

public interface DialogOnClickListener {
	//消失了
	void onDismissListener();
	
	void onPositiveClick();
	
	void onNegativeClick();
}
