/*
 * Shows a dialog without a title, stretched to the screen width, with two choices; each choice
 * closes the dialog and then passes its code to the listener given through setListener.
 */
package com.galrilio.cup.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.galrilio.cup.R;

public class RegisterChooseSexDialog extends Dialog {
    Context mContext;
    private TextView tvBoy;
    private TextView tvGirl;

    public interface OnSexListener {
        // 0 代表男 1代表女
        void onSexCallBack(int sex);
    }


    /**
     * May stay null, in which case both click handlers only dismiss the dialog.
     */
    private OnSexListener listener;

    public void setListener(OnSexListener listener) {
        this.listener = listener;
    }

    public RegisterChooseSexDialog(Context context) {
        super(context, R.style.MyDialog);
        this.mContext = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_reg_sex);
        setCanceledOnTouchOutside(true);
        WindowManager windowManager = (WindowManager) mContext
                .getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay(); // 为获取屏幕宽、高
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes(); // 获取对话框当前的参数值
        // Display width in pixels, so the dialog spans the whole screen instead of wrapping its
        // content.
        layoutParams.width = display.getWidth(); // 宽度为屏幕宽度
        // The new width only takes effect once the changed attributes are written back to the
        // window.
        getWindow().setAttributes(layoutParams); // 此句代码实现宽
        tvBoy = (TextView) findViewById(R.id.tv_boy);
        tvGirl = (TextView) findViewById(R.id.tv_girl);

        tvBoy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs with the dialog already dismissed.
                dismiss();
                if (listener != null) {
                    listener.onSexCallBack(0);
                }
            }
        });
        tvGirl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onSexCallBack(1);
                }
            }
        });
    }

}
