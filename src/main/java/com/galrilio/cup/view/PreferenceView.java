/*
 * Builds a settings-style list row from a fixed layout that holds a title, a summary, an icon, an
 * unread marker and a right-hand widget frame, and fills these from XML attributes in init.
 * Attributes can also pick a background drawn by a DrawableHelp subclass, inflate an extra layout
 * into the widget frame, and center the text when nothing else is shown. A click on the row
 * toggles the checkbox if the row holds a view with the checkbox id. The public setters change
 * texts, visibility and check state after construction.
 */
package com.galrilio.cup.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrilio.cup.R;
import com.galrilio.cup.utils.DrawableHelp;

/**
 * Preference风格listview的item View
 */
public class PreferenceView extends LinearLayout {
    private TextView mTitleText = null;
    private TextView mSummaryText = null;
    private ImageView mIconImage = null;
    /**
     * Stays null when the row has no view with the checkbox id, which is why every checkbox method
     * checks for null first.
     */
    private SwitchButton mCheckbox = null;
    private ViewGroup mRightGroup;
    private View unRead;

    /**
     * Created only when prefDirectionOfParent is above zero; otherwise it stays null and the
     * default background is kept.
     */
    private DrawableHelp mDrawableHelp;

    public PreferenceView(Context context) {
        super(context);
        init(context, null);
    }

    public PreferenceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void init(Context context, AttributeSet attrs) {
        // Inflating first is required, since every findViewById below searches the children this
        // adds.
        inflate(getContext(), R.layout.pref_list_item, this);

        mTitleText = (TextView) findViewById(android.R.id.title);
        mSummaryText = (TextView) findViewById(android.R.id.summary);
        mIconImage = (ImageView) findViewById(android.R.id.icon);
        mRightGroup = (ViewGroup) findViewById(android.R.id.widget_frame);
        unRead = findViewById(R.id.unread);

        boolean middleIfOnlyText = false;
        int list_style = 0;
        int drawable_type = DrawableHelp.TYPE_LINNEAR;

        if (attrs != null) {
            TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.PreferenceView);
            // Most attributes take effect as they are read, but centering is decided after the
            // loop, so it sees the final icon visibility and widget-frame children whatever order
            // the attributes come in.
            for (int i = t.getIndexCount() - 1; i >= 0; i--) {
                int k = t.getIndex(i);
                switch (k) {
                    case R.styleable.PreferenceView_titleText: // title
                        mTitleText.setText(t.getText(k));
                        break;
                    case R.styleable.PreferenceView_summaryText: // summary
                        mSummaryText.setText(t.getText(k));
                        // The summary is made visible only when a summary text attribute is given;
                        // setSummaryVisible can change this later.
                        mSummaryText.setVisibility(View.VISIBLE);
                        break;
                    case R.styleable.PreferenceView_android_drawable: // icon
                        mIconImage.setImageDrawable(t.getDrawable(k));
                        mIconImage.setVisibility(VISIBLE);
                        break;
                    case R.styleable.PreferenceView_rightLayout: // 右侧的布局
                        // Inflates the referenced layout straight into the widget frame, so its
                        // views become children of mRightGroup.
                        inflate(getContext(), t.getResourceId(k, 0), mRightGroup);
                        break;
                    case R.styleable.PreferenceView_prefTextMiddleWhenOnlyText: // 只有文字时居中
                        middleIfOnlyText = t.getBoolean(R.styleable.PreferenceView_prefTextMiddleWhenOnlyText, false);
                        break;
                    case R.styleable.PreferenceView_prefDirectionOfParent: // 背景样式
                        list_style = t.getInteger(k, 0);
                        break;
                    case R.styleable.PreferenceView_type: // 背景类型
                        drawable_type = t.getInteger(k, DrawableHelp.TYPE_LINNEAR);
                        break;
                    default:
                        break;
                }
            }
            t.recycle();
        }
        // A list_style of 0, the default, leaves the background untouched; any positive value is
        // passed to the helper that builds the drawable, and drawable_type chooses the corner or
        // linear helper.
        if (list_style > 0) {
            if (drawable_type == DrawableHelp.TYPE_CORNER) {
                mDrawableHelp = new CornerDrawableHelp(context);
            } else {
                mDrawableHelp = new LinnearDrawableHelp(context);
            }
            // setBackground needs API 16, so older devices fall back to setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                setBackground(mDrawableHelp.getBackgroundDrawable(list_style));
            } else {
                setBackgroundDrawable(mDrawableHelp.getBackgroundDrawable(list_style));
            }
        }
        if (middleIfOnlyText) {
            // Both conditions must hold: a drawable attribute makes the icon VISIBLE and a
            // rightLayout adds a child, and either one keeps the default gravity.
            if (mIconImage.getVisibility() == View.GONE
                    && mRightGroup.getChildCount() == 0) {
                mTitleText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                mSummaryText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            }
        }
        // Looked up after the rightLayout inflation so that a checkbox supplied by that layout is
        // also found.
        mCheckbox = (SwitchButton) findViewById(android.R.id.checkbox);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A caller can stop row clicks from flipping the state by making the checkbox
                // unclickable.
                if (null != mCheckbox && mCheckbox.isClickable()) {
                    mCheckbox.setChecked(!mCheckbox.isChecked());
                }
            }
        });

    }

    public void setOnCheckedListener(CompoundButton.OnCheckedChangeListener listener) {
        if (mCheckbox != null) {
            mCheckbox.setOnCheckedChangeListener(listener);
        }
    }

    public void setChecked(boolean checked) {
        if (mCheckbox != null) {
            mCheckbox.setChecked(checked);
        }
    }

    public void setTitle(CharSequence str) {
        mTitleText.setText(str);
    }

    public void setTitle(int resId) {
        mTitleText.setText(getContext().getText(resId));
    }

    public void setTitleColor(int color) {
        mTitleText.setTextColor(color);
    }

    /**
     * INVISIBLE rather than GONE keeps the marker's space, so hiding it does not shift the rest of
     * the row.
     */
    public void setUnread(boolean isvisable) {
        if (isvisable) {
            unRead.setVisibility(View.VISIBLE);
        } else {
            unRead.setVisibility(View.INVISIBLE);
        }
    }

    public void setSummary(CharSequence str) {
        mSummaryText.setText(str);
    }

    public void setSummary(int resId) {
        mSummaryText.setText(getContext().getText(resId));
    }

    public void setEnableCheckBox(boolean enable) {
        if (mCheckbox != null) {
            mCheckbox.setEnabled(enable);
        }
    }

    public void setSummaryVisible(boolean visible) {
        mSummaryText.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public CharSequence getSummary() {
        return mSummaryText.getText();
    }

    /**
     * A row without a checkbox always reports unchecked.
     */
    public boolean isChecked() {
        return mCheckbox != null ? mCheckbox.isChecked() : false;
    }

    public void setEnableSummary(boolean enable) {
        mSummaryText.setEnabled(enable);
    }

    /**
     * Searches only inside the widget frame, so it reaches views added through rightLayout but not
     * the title or the icon.
     */
    public View findViewInRightGroup(int id) {
        return mRightGroup.findViewById(id);
    }

}
