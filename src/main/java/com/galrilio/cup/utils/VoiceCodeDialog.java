/*
 * Two-button message dialog whose layout is inflated and wired in the constructor, so the text
 * setters can be called before show(). The positive button calls the listener's onFirstClick and
 * the negative button calls its onSecondClick. Neither click dismisses the dialog, so the listener
 * has to do that, and with no listener set the clicks do nothing.
 */
package com.galrilio.cup.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrilio.cup.R;

public class VoiceCodeDialog extends Dialog implements View.OnClickListener {
    
    Context context;
    /** 标题(消息) */ 
    TextView title; 
    /** 信息 */ 
    TextView message; 
    /** 取消按钮 */ 
    TextView button_negative_label; 
    /** 确定按钮 */ 
    TextView button_positive_label; 
    /**
     * Wraps the title; hidden or shown through setTitleVisible.
     */
    View title_layout;
    ChooseDialogListener chooseDialogListener; 

    
    public VoiceCodeDialog(Context context) {        
        super(context);        
        this.context = context;
        this.init();        
    }    
    
    public VoiceCodeDialog(Context context, int theme) {        
        super(context, theme);        
        this.context = context;
        this.init();        
    }    
        
    /**
     * Must run before any setter, since the setters read the views found here; both constructors
     * call it right after super.
     */
    public void init(){
        setContentView(R.layout.voice_code_dialog);
        this.title = (TextView) findViewById(R.id.title);
        this.title_layout = findViewById(R.id.title_layout);
        this.message = (TextView) findViewById(R.id.message);
        this.button_negative_label = (TextView) findViewById(R.id.button_negative_label);
        this.button_positive_label = (TextView) findViewById(R.id.button_positive_label);
        //取消
        this.button_negative_label.setOnClickListener(this);
        //确定
        this.button_positive_label.setOnClickListener(this);
    }
    
    @Override    
    protected void onCreate(Bundle savedInstanceState) {        
        super.onCreate(savedInstanceState);        
    }

    /**
     * These setters take string resource ids, not literal text.
     */
    public void setTitleText (int textResId){
        title.setText(textResId);
    }
    public void setMessage (int textResId){
        message.setText(textResId);
    }
    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
     * whole title area, not only the title text.
     */
    public void setTitleVisible (int visibility){
        title_layout.setVisibility(visibility);
    }
    public void setNegativeText (int textResId){
        this.button_negative_label.setText(textResId);
    }
    public void setPositiveText (int textResId){
        this.button_positive_label.setText(textResId);
    }
    
    
    /**
     * Passing null turns both button clicks into no-ops.
     */
    public void setListener(ChooseDialogListener chooseDialogListener) {
        this.chooseDialogListener = chooseDialogListener;        
    }
    
    
    
    @Override
    public void onClick(View view) {
        // Ids from any other view fall through with no action.
        int id = view.getId();
        switch (id) {
        case R.id.button_negative_label:
            if (chooseDialogListener != null) {
                chooseDialogListener.onSecondClick();
            }
            break;
        case R.id.button_positive_label:
            if (chooseDialogListener != null) {
                chooseDialogListener.onFirstClick();
            }
            break;
        }
    }
}
