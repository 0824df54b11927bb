/*
 * Confirm dialog configured through setters that only store values. onCreate, which runs when the
 * dialog is first created for showing, inflates the layout and applies each stored value, skipping
 * empty text, null views and a zero background id, so setters called after that first show have no
 * effect. Button clicks and dismissal are forwarded to a DialogOnClickListener, and neither button
 * dismisses the dialog itself.
 */
package com.galrilio.cup.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilio.cup.R;
import com.galrilio.cup.interfaces.DialogOnClickListener;

public class ExitCompileDialog extends Dialog implements android.view.View.OnClickListener {

	private TextView tvCancel;
	private TextView tvSure;
	private TextView tvTitle;
	private TextView tvPrompt;
	private LinearLayout container;
	private View addView;
	private CharSequence title;
	private CharSequence sure;
	private CharSequence cancel;
	private CharSequence prompt;
	private Context context;
	private DialogOnClickListener dialogOnClickListener;
	private boolean oneButton;
	private int cancelDrawable;
	private String titleColor;
	private boolean warpHigth;

	public ExitCompileDialog(Context mContext, int theme, DialogOnClickListener onListener) {
		super(mContext, theme);
		context = mContext;
		dialogOnClickListener = onListener;
	}

	public void setDialogOnClickListener(DialogOnClickListener onListener){
		dialogOnClickListener = onListener;
	}
	
	public void setContainer(LinearLayout container){
		this.container = container;
	}
	
	/**
	 * textColor goes through Color.parseColor, so it must be in a form such as #RRGGBB; an empty
	 * value keeps the layout's color.
	 */
	public void setTitleText(String title,String textColor){
		this.title = title;
		this.titleColor = textColor;
	}
	
	public void setSure(String sure){
		this.sure = sure;
	}
	
	public void setCancel(String cancel){
		this.cancel = cancel;
	}
	
	public void setPrompt(CharSequence prompt){
		this.prompt = prompt;
	}
	

	public void setAddView(View addView) {
		this.addView = addView;
	}
	
	public void setOneButton(boolean oneButton) {
		this.oneButton = oneButton;
	}

	/**
	 * Without a listener, clicks and dismissal are ignored until setDialogOnClickListener is
	 * called.
	 */
	public ExitCompileDialog(Context mContext, int theme) {
		super(mContext, theme);
		context = mContext;
	}
	
	/**
	 * Takes a drawable resource id; only values above zero are applied.
	 */
	public void setCancaleBackground(int drawable){
		cancelDrawable = drawable;
	}
	
	/**
	 * When true, the content container is given match-parent width and wrap-content height.
	 */
	public void setPromptViewHeight(boolean isViewHight){
		warpHigth = isViewHight;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.exitcompiledialog);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);
		tvSure = (TextView) findViewById(R.id.tv_sure);
		tvTitle = (TextView)findViewById(R.id.TextView01);
		tvPrompt = (TextView) findViewById(R.id.tv_prompt);
		container = (LinearLayout) findViewById(R.id.container);
		tvCancel.setOnClickListener(this);
		tvSure.setOnClickListener(this);
		if(!TextUtils.isEmpty(title)){
			tvTitle.setText(title);
		}
		if(!TextUtils.isEmpty(sure)){
			tvSure.setText(sure);
		}
		if(!TextUtils.isEmpty(cancel)){
			tvCancel.setText(cancel);
		}
		if(!TextUtils.isEmpty(prompt)){
			tvPrompt.setText(prompt);
		}
		// A supplied view replaces the prompt text inside the container.
		if(addView != null){
			tvPrompt.setVisibility(View.GONE);
			container.addView(addView);
		}
		if(oneButton){
			tvCancel.setVisibility(View.GONE);
			
			// Once laid out, shrink the remaining button to 60% of its parent's width
			tvSure.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				
				@Override
				public void onGlobalLayout() {
					// Removing the listener first makes this run once, after the first layout,
					// when the parent's width is known. A parent 500 px wide gives the button 300
					// px, and the button keeps its measured height.
					tvSure.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					int width = (int) (((View) tvSure.getParent()).getWidth()*0.6);
					tvSure.setLayoutParams(new LinearLayout.LayoutParams(width, tvSure.getHeight()));
				}
			});
			
		}
		if(cancelDrawable > 0){
			tvCancel.setBackgroundResource(cancelDrawable);
		}
		if(!TextUtils.isEmpty(titleColor)){
			tvTitle.setTextColor(Color.parseColor(titleColor));
			
		}
		if(warpHigth){
			container.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		// This replaces any dismiss listener set on the dialog before it was shown.
		setOnDismissListener(new OnDismissListener() {
			
			@Override
			public void onDismiss(DialogInterface dialog) {
				if(dialogOnClickListener != null)
					dialogOnClickListener.onDismissListener();		
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		// Only the two button ids are handled; any other id does nothing.
		switch (v.getId()) {
		case R.id.tv_cancel:
			if (dialogOnClickListener != null)
				dialogOnClickListener.onNegativeClick();
			break;
		case R.id.tv_sure:
			if (dialogOnClickListener != null) {
				dialogOnClickListener.onPositiveClick();

			}
		default:
			break;
		}
	}
}
