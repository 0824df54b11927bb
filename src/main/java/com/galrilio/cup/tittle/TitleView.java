/*
 * A title bar built as a RelativeLayout that inflates merge_title_layout into itself. It holds a
 * home/up view, an optional left icon and left text, a title with an optional summary, and a
 * right-hand group for action views. init reads defaults and XML attributes into fields;
 * onFinishInflate looks up the child views and applies those fields to them. Every setter
 * afterwards works on the looked-up views, so none of them may run before onFinishInflate. The
 * textMode attribute decides whether the title block is centered or sits between the home view and
 * the right group.
 */
package com.galrilio.cup.tittle;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrilio.cup.R;
import com.galrilio.cup.utils.DrawableHelp;

public class TitleView extends RelativeLayout {

	public static final float MENU_ICON_MARGIN = 8.0F;

	/**
	 * Values of the textMode XML attribute; any value other than TEXT_MIDDLE takes the
	 * between-views branch in onFinishInflate.
	 */
	private static final int TEXT_LEFT = 0;
	private static final int TEXT_MIDDLE = 1;
	
	private ImageView leftIcon; // 左边图标
	private TextView leftText; //　左边文本

	private View ll_user;
	private ViewGroup mRightGroup;
	private CharSequence mTitleText;
	private HomeView mHomeView;
	private TextView mTitleTextView;
	private TextView mSummerTextView;
	private CharSequence mSummerText;
	private ViewGroup mTitleLayout;
	private float mTextSize;
	private int mTextMode = TEXT_MIDDLE;
	private Drawable mIconImage;
	private int mRightResId;
	private int mPadding;

	/**
	 * This is static, so every TitleView shares the value last read in init;
	 * setTittleLayoutPadding uses it as its unit.
	 */
	private static int tittleRightBtnWidth = 0;//标题头右边按钮的宽度
	
	public TitleView(Context context) {
		super(context);
		init(context, null);
		// Without XML inflation the framework never calls onFinishInflate, so this constructor
		// calls it to fill the child-view fields.
		onFinishInflate();
	}

	public TitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
        // The defaults are 18sp text and 12dp padding, both converted to pixels for this display;
        // a textSize attribute in XML overrides the first.
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        tittleRightBtnWidth = getResources().getDimensionPixelSize(R.dimen.spacing_48);
		// The layout is inflated before the attributes are read, but its children are only looked
		// up later in onFinishInflate.
		View.inflate(context, R.layout.merge_title_layout, this);
		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs,
					R.styleable.TitleView);
			// Only attributes actually set in XML are visited, so absent ones keep their defaults:
			// no textMode leaves TEXT_MIDDLE, and no rightLayout leaves 0.
			int index = typedArray.getIndexCount() - 1;
			for (; index >= 0; index--) {
				int attr = typedArray.getIndex(index);
				// android:textColor is ignored.
				switch (attr) {
				case R.styleable.TitleView_rightLayout:
					mRightResId = typedArray.getResourceId(attr, 0);
					break;
				case R.styleable.TitleView_titleText:
					mTitleText = typedArray.getText(attr);
					break;
				case R.styleable.TitleView_textMode:
					mTextMode = typedArray.getInt(attr, TEXT_MIDDLE);
					break;
				case R.styleable.TitleView_iconDrawable:
					mIconImage = typedArray.getDrawable(attr);
					break;
				case R.styleable.TitleView_summaryText:
					mSummerText = typedArray.getText(attr);
					break;
				case R.styleable.TitleView_android_textSize:
                    mTextSize = typedArray.getDimension(attr, mTextSize);
					break;
				}
			}
			typedArray.recycle();
		}
	}

	/**
	 * The child views are looked up only here. The framework calls this when the view is inflated
	 * from XML, the context-only constructor calls it itself, and the setters below depend on these
	 * fields.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();

		mHomeView = (HomeView) findViewById(R.id.home_view);
		ll_user =  findViewById(R.id.ll_user_icon);
		mTitleTextView = (TextView) findViewById(android.R.id.title);
		mTitleLayout = (ViewGroup) findViewById(R.id.title_layout);
		mSummerTextView = (TextView) findViewById(android.R.id.summary);
		mRightGroup = (ViewGroup) findViewById(android.R.id.widget_frame);
		leftIcon = (ImageView) findViewById(R.id.left_icon);// 左边图标
		leftText = (TextView) findViewById(R.id.left_text);//　左边文本
		if (mIconImage != null) {
			mHomeView.setIcon(mIconImage);
		}
		mTitleTextView.setText(mTitleText);
		// mTextSize is already in pixels from applyDimension or getDimension, which is why it is
		// applied as COMPLEX_UNIT_PX and not converted again.
		mTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
		mSummerTextView.setText(mSummerText);
		// The summary line takes up no space when its text is null or empty.
		mSummerTextView.setVisibility(TextUtils.isEmpty(mSummerText) ? View.GONE : View.VISIBLE);
		if (mRightResId != 0) {
			View.inflate(getContext(), mRightResId, mRightGroup);
		}
		// The right group is shown only when a rightLayout was given; addRightView,
		// addCustomRightView and setCustomView can show it later.
		mRightGroup.setVisibility(mRightResId != 0 ? View.VISIBLE : View.GONE);

		LayoutParams lp = (LayoutParams) mTitleLayout.getLayoutParams();
		if (mTextMode == TEXT_MIDDLE) {
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		} else {
			lp.addRule(RelativeLayout.RIGHT_OF, R.id.home_view);
			lp.addRule(RelativeLayout.LEFT_OF, android.R.id.widget_frame);
		}
	}

	/**
	 * Existing children stay in place. The new view goes in front at index 0, the area is
	 * stretched to end at the right group, and the title and summary texts are hidden.
	 */
	public void addTitleLayoutView(View view) {
	    if(view != null){
	        LayoutParams layoutParams = (LayoutParams) mTitleLayout.getLayoutParams();
	        layoutParams.width = LayoutParams.MATCH_PARENT;
	        layoutParams.addRule(RelativeLayout.LEFT_OF, android.R.id.widget_frame);
	        mTitleLayout.setLayoutParams(layoutParams);
	        mTitleLayout.addView(view, 0);
	        mTitleLayout.setVisibility(View.VISIBLE);
	        
	        mTitleTextView.setVisibility(View.GONE);
	        mSummerTextView.setVisibility(View.GONE);
	    }
	}

	/**
	 * 自定义标题头布局，替换标题区域原有的内容
	 * @param view
	 */
	public void setTittleLayoutView(View view) {
		if (view != null) {

			LayoutParams layoutParams = (LayoutParams) mTitleLayout.getLayoutParams();
			layoutParams.addRule(RelativeLayout.BELOW);
			mTitleLayout.setLayoutParams(layoutParams);

			// Every child of the title area is replaced by the given view, which is added with the
			// title area's own layout params.
			mTitleLayout.removeAllViews();
			
			mTitleLayout.addView(view, mTitleLayout.getLayoutParams());
			mTitleLayout.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 按右边按钮的宽度设置标题布局的左右内边距
	 * @param isLogin
	 */
    public void setTittleLayoutPadding(boolean isLogin) {
        // Both sides are padded by one right-button width, or by two when isLogin is true; with a
        // width w, content sits w or 2w in from each edge.
        if (isLogin) {
            mTitleLayout.setPadding(tittleRightBtnWidth * 2, 0, tittleRightBtnWidth * 2, 0);
        } else {
            mTitleLayout.setPadding(tittleRightBtnWidth, 0, tittleRightBtnWidth, 0);
        }
    }

	public void setTitle(CharSequence title) {
		mTitleText = title;
		mTitleTextView.setText(mTitleText);
	}

	public View getTitle() {
		return mTitleTextView;
	}

	/**
	 * Visibility follows the text: an empty or null summary hides the line, and any other text
	 * shows it.
	 */
	public void setSummer(CharSequence summer) {
		mSummerText = summer;
		mSummerTextView.setText(mSummerText);
		if (!TextUtils.isEmpty(summer)) {
			mSummerTextView.setVisibility(View.VISIBLE);
		} else {
			mSummerTextView.setVisibility(View.GONE);
		}
	}

	public TextView getSummer() {
		return mSummerTextView;
	}

	/**
	 * The right group is always cleared first; a non-null view then goes through addRightView, and
	 * null hides the group.
	 */
	public void setCustomView(View view) {
		mRightGroup.removeAllViews();
		if (view != null) {
			addRightView(view);
		} else {
			mRightGroup.setVisibility(View.GONE);
		}
	}

	public ViewGroup getCustomView() {
		return mRightGroup;
	}

	/**
	 * The view gets wrap-width, full-height params, horizontal padding of mPadding and a
	 * background with the pressed color. It is inserted at index 0, so the latest view comes first
	 * in the group.
	 */
	public void addRightView(View view) {
		if (view != null) {
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			view.setLayoutParams(lp);
			view.setPadding(mPadding, 0, mPadding, 0);
            DrawableHelp.getBackgroundColor(view, getResources().getColor(R.color.transparent), getResources().getColor(R.color.title_bar_press));
			mRightGroup.addView(view, 0);
			mRightGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Unlike addRightView, the view is added as given, with no layout params, padding or pressed
	 * background.
	 */
	public void addCustomRightView(View view) {
		if (view != null) {
			mRightGroup.addView(view, 0);
			mRightGroup.setVisibility(View.VISIBLE);
		}
	}

	public void setUp(boolean home) {
		mHomeView.setUp(home);
	}
    
    public HomeView getHomeView() {
        return mHomeView;
    }

	public void setIcon(Drawable drawable) {
		mHomeView.setIcon(drawable);
	}

	public void setUpIndicator(Drawable upDrawable) {
		mHomeView.setUpIndicator(upDrawable);
	}

	public void setOnIconClicked(View.OnClickListener l) {
		mHomeView.setOnClickListener(l);
	}
	
	/**
	 * 设置标题头左边图标
	 * @param resId
	 * @param l
	 */
	public void setLeftIcon(int resId, View.OnClickListener l) {
		// -1 hides the icon; any other value is treated as a drawable resource id. The listener is
		// attached only when the icon is shown.
		if(resId != -1){
	        DrawableHelp.getBackgroundColor(leftIcon, getResources().getColor(R.color.transparent), getResources().getColor(R.color.title_bar_press));
		    leftIcon.setImageDrawable(getResources().getDrawable(resId));
		    leftIcon.setVisibility(View.VISIBLE);
	        leftIcon.setOnClickListener(l);
		}else {
		    leftIcon.setVisibility(View.GONE);
		}
    }
    
    public ImageView getLeftIcon() {
        return leftIcon;
    }
	
	/**
	 * 设置标题头左边文本的点击事件
	 * @param flag
	 * @param l
	 */
	public void setLeftTextOnClick(int flag,  View.OnClickListener l) {
		// Only flag 1 shows the left text and attaches the listener; any other value hides it.
		if (flag == 1) {
	        DrawableHelp.getBackgroundColor(leftText, getResources().getColor(R.color.transparent), getResources().getColor(R.color.title_bar_press));
			leftText.setVisibility(View.VISIBLE);
			leftText.setOnClickListener(l);
		} else {
			leftText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 设置标题头左边文本
	 *
	 * @param flag
	 * @param text
	 */
	public void setLeftText(int flag,String text) {
		if (flag == 1) {
	        DrawableHelp.getBackgroundColor(leftText, getResources().getColor(R.color.transparent), getResources().getColor(R.color.title_bar_press));
			leftText.setText(text);
			leftText.setVisibility(View.VISIBLE);
		} else {
			leftText.setVisibility(View.GONE);
		}
	}

	public View getUser() {
		return ll_user;
	}
	
    /**
     * Builds a centered 14sp white text button. Because setCustomView clears the right group, this
     * replaces any existing right views instead of adding to them, and the listener is optional.
     */
    public void setRightTextBtn(int textRes, View.OnClickListener listener) {
        TextView text = new TextView(getContext());
        text.setGravity(Gravity.CENTER);
        text.setTextColor(getResources().getColor(R.color.white));
        text.setTextSize(14);
        text.setText(textRes);
        if (null != listener)
            text.setOnClickListener(listener);
        setCustomView(text);
    }
    
    
}
