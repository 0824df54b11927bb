/*
 * A full-width dialog anchored to the bottom of the screen with two text options. Each option
 * forwards its tap to a ChooseDialogListener: the camera text calls onFirstClick and the album
 * text calls onSecondClick. The listener is read at tap time, so it may be set after construction.
 * Taps do nothing while no listener is set.
 */
package com.galrilio.cup.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galrilio.cup.R;
import com.galrilio.cup.utils.ChooseDialogListener;

/**
 * 选择头像：拍照（onFirstClick）或从相册选（onSecondClick）。点外面取消，不回调。
 */
public class RegisterChooseHeadDialog extends Dialog {
    Context mContext;
    private TextView tvCamera;
    private TextView tvAlbum;

    private ChooseDialogListener listener;

    public void setListener(ChooseDialogListener listener) {
        this.listener = listener;
    }

    public RegisterChooseHeadDialog(Context context) {
        super(context, R.style.MyDialog);
        this.mContext = context;
        // requestWindowFeature must come before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reg_choose);
        setCanceledOnTouchOutside(true);
        WindowManager windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes(); // 获取对话框当前的参数值
        // The width is set from the display in pixels so the dialog spans the screen instead of
        // wrapping its content.
        layoutParams.width = display.getWidth(); // 宽度为屏幕宽度
        getWindow().setAttributes(layoutParams);
        getWindow().setWindowAnimations(R.style.AnimBottom);
        // Anchors the window to the bottom edge of the screen.
        getWindow().setGravity(Gravity.BOTTOM);
        tvCamera = (TextView) findViewById(R.id.paizhao);
        tvAlbum = (TextView) findViewById(R.id.xiangce);

        // 调用方在回调里关闭对话框
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is checked on every tap rather than captured, so setListener can be
                // called at any time.
                if (listener != null) {
                    listener.onFirstClick();
                }
            }
        });
        tvAlbum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSecondClick();
                }
            }
        });
    }

}
