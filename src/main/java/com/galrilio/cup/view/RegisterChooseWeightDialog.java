/*
 * Shows a full-width dialog anchored to the bottom of the screen, with one cyclic wheel of whole
 * weights from minW to maxW. The wheel index is offset by minW in both directions: setCurrent
 * turns a weight into an index, and the right button turns the selected index back into a weight
 * before dismissing and calling the listener. The left button only dismisses the dialog.
 */
package com.galrilio.cup.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.galrilio.cup.R;
import com.galrilio.cup.view.wheelview.WheelView;
import com.galrilio.cup.view.wheelview.WheelViewAdapter;

public class RegisterChooseWeightDialog extends Dialog {
    Context mContext;

    private TextView tvLeft;
    private TextView tvRight;
    private WheelView wvWeight;

    /**
     * Inclusive wheel range: index 0 shows minW and the last index shows maxW.
     */
    private int minW = 10;
    private int maxW = 180;

    public interface OnWeightListener {
        void onWeightCallBack(int weight);
    }


    private OnWeightListener listener;

    public void setListener(OnWeightListener listener) {
        this.listener = listener;
    }

    public RegisterChooseWeightDialog(Context context) {
        super(context, R.style.MyDialog);
        this.mContext = context;


        setContentView(R.layout.dialog_reg_height);

        WindowManager windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes(); // 获取对话框当前的参数值
        layoutParams.width = display.getWidth(); // 宽度为屏幕宽度
        getWindow().setAttributes(layoutParams); // 此句代码实现宽

        getWindow().setWindowAnimations(R.style.AnimBottom);
        getWindow().setGravity(Gravity.BOTTOM);

        tvLeft = (TextView) findViewById(R.id.tv_left);
        tvRight = (TextView) findViewById(R.id.tv_right);
        wvWeight = (WheelView) findViewById(R.id.wv_height);

        wvWeight.setViewAdapter(new WheelViewAdapter(wvWeight.getContext(), minW, maxW,
                "%3s"));
        // Evaluates to index 0, so the wheel opens on the lowest weight.
        wvWeight.setCurrentItem(10 - minW);
        // Cyclic scrolling wraps from the highest weight back to the lowest.
        wvWeight.setCyclic(true);
        wvWeight.setShadowColor(mContext.getResources().getColor(R.color.touming),
                mContext.getResources().getColor(R.color.touming),
                mContext.getResources().getColor(R.color.touming));


        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    int currentItem = wvWeight.getCurrentItem();
                    // Index 55, for example, reports a weight of 65.
                    currentItem += minW;
                    listener.onWeightCallBack(currentItem);
                }
            }
        });
        tvLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    /**
     * Expects a weight between minW and maxW; 65 selects index 55.
     */
    public void setCurrent(int w) {
        wvWeight.setCurrentItem(w - minW);
    }
}
