/*
 * Builds one form row: a RelativeLayout holding a right-aligned question-mark icon and, to its
 * left, a horizontal row with a title, a PayEditText editor, a hidden read-only TextView and an
 * optional arrow. The constructor reads the XML attributes into fields first. It then builds the
 * child views from those fields. Only after that can the date-input handling be attached, because
 * that handling needs the inner EditText. Most public methods forward to the editor or its inner
 * EditText, or replace layout params on the row's children. setTextViewVisible swaps the editor
 * and the read-only TextView, and the width helpers resize whichever of the two is visible.
 */
package ctrip.android.pay.business.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.ui.svg.SVGImageView;
import ctrip.android.basebusiness.ui.text.CtripTextView;
import ctrip.android.pay.business.R;
import ctrip.android.pay.business.viewmodel.IconHelpViewModel;
import ctrip.android.pay.foundation.util.PayResourcesUtil;
import ctrip.android.pay.foundation.util.ViewUtil;

/**
 *	(EditableInfoBar)可编辑
 *
 *	EditableInfoBarView
 *	|——	LinearInfoBarView(pay_info_bar_id)
 *	|-------TitleTextView
 *	|-------PayEditText
 *	|-------TextView (hidden by default)
 *  |-------mArrow (可选)
 *	|——	QuestImageView(pay_edit_info_bar_quest_image_id)
 *
 *	Required:
 *	----------------------------
 *	|--title---------|----EditText----|
 *	----------------------------
 *
 *	Optional: 
 *	----------------------------
 *	|--Arrow------------------------|
 *	----------------------------
 *
 *	Optional: 
 *	----------------------------
 *	|--QuestionImage-------------|
 *	----------------------------
 */
public class PayEditableInfoBar extends RelativeLayout {
	/** text input  */
	private static final int INPUT_TYPE_TEXT = 0x00000001;
	/** EditText UI */ 
	private static final int EDITTEXT_DEFAULT_STYLE = R.style.pay_text_16_555555;
	/**
	 * Color resource id, not a color value. setupChildViews resolves it with
	 * getResources().getColor, and it is also the fallback for the hint-color attribute.
	 */
	private static final int EDITTEXT_HINT_COLOR = R.color.ui_edit_hint;
	/** id **/
	protected static final int ID_QUEST_IMAGE = R.id.pay_edit_info_bar_quest_image_id;
	/** child components */
	private boolean bHasArrow;
	/**
	 * Read only from the XML attribute. It decides whether the question icon starts GONE.
	 * setQuestImgVisibility changes the icon but never this flag.
	 */
	private boolean bNeedQuest;
	/**
	 * Created lazily by setHasArrow, setHasArrowWithBottom or setHasArrowWithCenterVertical.
	 * Whichever of them first runs with true fixes the arrow's color, icon and gravity; later
	 * calls of any variant only toggle its visibility.
	 */
	private SVGImageView mArrow;
	private SVGImageView mQuestImg;
	private LinearLayout mLinearEditInfoBar;
	private CtripTextView mTitleTextView;
	private static final int TITLE_DEFAULT_STYLE = R.style.pay_text_15_000000;
	/**
	 * May be null when the attribute is absent or no attributes are given; setTitleText(null) then
	 * leaves the title empty.
	 */
	private String mTiltleValue; 
	protected PayEditText mPayEditText;
	private EditText mEditText;
	private String mHintValue;
	/**
	 * Nothing in this class reassigns it, so the editor always starts with input type 1, the text
	 * input class.
	 */
	private int nEditInputType = INPUT_TYPE_TEXT;
	/**
	 * -1 means "no length filter". It is only replaced by the XML attribute.
	 */
	private int nEditMaxLength = -1;
	private int nTitleStyle = TITLE_DEFAULT_STYLE;
	/**
	 * Stays 0 when the view is built without attributes, because the default style is only applied
	 * inside the attrs branch of initFromAttributes.
	 */
	private int nEditStyle;
	private int nHintColor = EDITTEXT_HINT_COLOR;
	/** Icon for title */
	private Drawable mIconDrawable;
	/** Icon height */
	private int nIconHeight = 0;
	/** icon width */
	private int nIconWidth = 0;
	/** direction of the icon */
	private int nDrawableDirection = 0;
	/** Icon padding */
	protected int nDrawablePadding;
	/**type of edit box **/
	private int mEditViewType = INPUT_TYPE_TEXT;
	/**type of date string **/
	private static final int INPUT_TYPE_VALID_DATE = 0x00000010;
	/**
	 * Read-only value view kept in the row but GONE by default. setTextViewVisible shows it and
	 * hides the editor, or the reverse.
	 */
	private TextView mTextView = null;
	
	/**
	 * Passes null attributes, so initFromAttributes only sets the 8dp drawable padding and every
	 * other field keeps its initializer.
	 */
	public PayEditableInfoBar(Context context) {
		this(context, null);
	}
	
	/**
	 * The order of steps matters. Attributes must be read before setupChildViews, because child
	 * creation reads those fields. Date setup must come last because it uses mEditText, which
	 * setupChildViews assigns.
	 */
	public PayEditableInfoBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.initFromAttributes(context, attrs);
		this.setupChildViews(context);
		
		if (mEditViewType == INPUT_TYPE_VALID_DATE) {
			setupWithDateType();
		}
	}

	/**
	 * Each attribute is read with a fallback. Icon width, height and direction default to 0, and
	 * the drawable padding is 8dp in both branches, so it is never left at 0.
	 */
	private void initFromAttributes(Context context, AttributeSet attrs){
		if (attrs != null) {
			TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PayEditableInfoBar);
			bHasArrow = ta.getBoolean(R.styleable.PayEditableInfoBar_pay_info_need_arrow, false);
			nTitleStyle = ta.getResourceId(R.styleable.PayEditableInfoBar_pay_info_title_appearance, TITLE_DEFAULT_STYLE);
			mTiltleValue = ta.getString(R.styleable.PayEditableInfoBar_pay_info_title_value);
			nEditStyle = ta.getResourceId(R.styleable.PayEditableInfoBar_pay_info_edit_appearance, EDITTEXT_DEFAULT_STYLE);
			mHintValue = ta.getString(R.styleable.PayEditableInfoBar_pay_info_hint_value);
			nHintColor = ta.getResourceId(R.styleable.PayEditableInfoBar_pay_info_hint_color, EDITTEXT_HINT_COLOR);
			// set max length
			nEditMaxLength = ta.getInt(R.styleable.PayEditableInfoBar_pay_info_edit_maxLength, -1);
			mIconDrawable = ta.getDrawable(R.styleable.PayEditableInfoBar_pay_info_drawable);
			nDrawablePadding = ta.getDimensionPixelSize(R.styleable.PayEditableInfoBar_pay_info_drawable_padding, ViewUtil.INSTANCE.dp2px(8));
			nIconWidth = ta.getDimensionPixelSize(R.styleable.PayEditableInfoBar_pay_info_drawable_width, 0);
			nIconHeight = ta.getDimensionPixelSize(R.styleable.PayEditableInfoBar_pay_info_drawable_height, 0);
			nDrawableDirection = ta.getInt(R.styleable.PayEditableInfoBar_pay_info_drawable_direction, 0);
			bNeedQuest = ta.getBoolean(R.styleable.PayEditableInfoBar_edit_info_need_quest_mark, false);
			// Must follow every read, since a recycled TypedArray can no longer be used.
			ta.recycle();
		}else{
			nDrawablePadding = ViewUtil.INSTANCE.dp2px(8);
		}
	}
	/**
	 * The question image is added first, with its id, so the row's LEFT_OF rule can refer to it.
	 * Title, editor, hidden TextView and then the arrow are added to the row in that order, which
	 * is also their left-to-right order.
	 */
	private void setupChildViews(Context context){
		setPadding((int)getResources().getDimension(R.dimen.DP_10), 0, (int)getResources().getDimension(R.dimen.DP_10) ,0);
		LayoutParams layoutQuestImgParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutQuestImgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutQuestImgParams.addRule(RelativeLayout.CENTER_VERTICAL);
		// These explicit 16dp sizes override the WRAP_CONTENT given to the constructor above.
		layoutQuestImgParams.width = (int) getResources().getDimension(R.dimen.DP_16);
		layoutQuestImgParams.height = (int) getResources().getDimension(R.dimen.DP_16);
		layoutQuestImgParams.rightMargin = (int)getResources().getDimension(R.dimen.DP_1);
		layoutQuestImgParams.leftMargin = (int)getResources().getDimension(R.dimen.DP_10);
		mQuestImg = new SVGImageView(context);
		mQuestImg.setScaleType(ImageView.ScaleType.CENTER_CROP);
		mQuestImg.setLayoutParams(layoutQuestImgParams);
		mQuestImg.setId(ID_QUEST_IMAGE);
		mQuestImg.setSvgPaintColor(PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_d8d8d8));
		mQuestImg.setSvgSrc(R.raw.pay_fast_discount_icon_info,getContext());

		mQuestImg.setClickable(true);
		addView(mQuestImg);
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Keeps the row to the left of the question icon; this relies on the setId call above.
		layoutParams.addRule(RelativeLayout.LEFT_OF,ID_QUEST_IMAGE);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		mLinearEditInfoBar = new LinearLayout(context);
		mLinearEditInfoBar.setOrientation(LinearLayout.HORIZONTAL);
		mLinearEditInfoBar.setGravity(Gravity.CENTER_VERTICAL);
		mLinearEditInfoBar.setId(R.id.pay_info_bar_id);
		mLinearEditInfoBar.setLayoutParams(layoutParams);

		//need quest mark default is no quest mark
		addView(mLinearEditInfoBar);
		// The icon is still built and added, so setQuestImgVisibility(true) can show it later
		// without rebuilding anything.
		if(!bNeedQuest){
			mQuestImg.setVisibility(GONE);
		}

		mTitleTextView = new CtripTextView(context);
		mTitleTextView.setFocusable(true);
		mTitleTextView.setFocusableInTouchMode(true);
		// Width 0 with weight 1 makes the title share the row's free width. The same params object
		// is reused for the editor below.
		LinearLayout.LayoutParams titleLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
		mTitleTextView.setGravity(Gravity.CENTER_VERTICAL);
		mTitleTextView.setTextAppearance(getContext(), nTitleStyle);
		if(mIconDrawable != null){
			mTitleTextView.setCompoundDrawable(mIconDrawable, nDrawableDirection, nIconWidth, nIconHeight);
		}
		mTitleTextView.setCompoundDrawablePadding(nDrawablePadding);
		setTitleText(mTiltleValue);
		mLinearEditInfoBar.addView(mTitleTextView, titleLayoutParams);
		
		mPayEditText = new PayEditText(context);
		mPayEditText.setEditorHint(mHintValue);
		mPayEditText.setInputType(nEditInputType);
		mPayEditText.setEditTextStyle(nEditStyle);
		mPayEditText.setGravity(Gravity.CENTER_VERTICAL);
		mPayEditText.setContentDescription("edit_text_description");
		// The color resource is resolved to a color int here, so setEditorHintColor receives a
		// color despite its parameter name.
		setEditorHintColor(getResources().getColor(nHintColor));
		mPayEditText.setBackgroundResource(0);
		// length filter
		if (nEditMaxLength != -1) {
			mPayEditText.setEditorFilters(new InputFilter[]{new InputFilter.LengthFilter(nEditMaxLength)});
		}
		// The cast below assumes the inner EditText already carries RelativeLayout.LayoutParams.
		// If its params were null, the height assignment would throw.
		mEditText = mPayEditText.getmEditText();
		// edit text height
		RelativeLayout.LayoutParams mEditTextLayoutParams = (RelativeLayout.LayoutParams) mEditText.getLayoutParams();
		mEditTextLayoutParams.height = LayoutParams.MATCH_PARENT;
		mEditText.setLayoutParams(mEditTextLayoutParams);
		
		LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// addView on the next line replaces these params with titleLayoutParams. The editor
		// therefore ends with width 0 and weight 1, sharing one params object with the title, and
		// the row's free width is split in half. editLayoutParams is then used for mTextView.
		mPayEditText.setLayoutParams(editLayoutParams);
		mLinearEditInfoBar.addView(mPayEditText, titleLayoutParams);
		
		mTextView = new TextView(context);
		mTextView.setVisibility(View.GONE);
		mLinearEditInfoBar.addView(mTextView, editLayoutParams);
		
		// With false and no arrow yet created, setHasArrow does nothing, so no arrow view exists.
		if(bHasArrow)
			setHasArrow(true);
		else
			setHasArrow(false);		
	}



	/**
	 * Adds at most one arrow. It does not update bHasArrow, so hasArrow() keeps reporting the XML
	 * attribute.
	 */
	public void setHasArrow(boolean hasArrow){
		if(hasArrow && mArrow==null){
			mArrow = new SVGImageView(getContext());
			mArrow.setSvgPaintColor(getResources().getColor(R.color.pay_btn_arrow_gray));
			mArrow.setSvgSrc(R.raw.pay_btn_arrow_gray_right_svg,getContext());
			LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.DP_12), (int)getResources().getDimension(R.dimen.DP_12));
			arrowLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			mLinearEditInfoBar.addView(mArrow, arrowLayoutParams);
		}
		if(mArrow!=null)
			mArrow.setVisibility(hasArrow?View.VISIBLE:View.GONE);
	}

	/**
	 * Reflects only the XML attribute, not later calls to the setHasArrow methods.
	 */
	public boolean hasArrow(){
		return bHasArrow;
	}

	/**
	 * Calling this twice adds a second text watcher and replaces the key listener.
	 */
	public void setupWithDateType(){
		this.setOnKeyListenerWithDateType();
		mEditText.addTextChangedListener(new PayDateTypeTextWatcher(mEditText));
	}
	
	public void setOnKeyListenerWithDateType(){
		mEditText.setOnKeyListener(new View.OnKeyListener(){
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// This only handles the delete key going down. For example, with text "abc" the
				// text becomes "a", the cursor moves to 1 and the event is consumed, so two
				// characters are removed at once wherever the cursor is. Any other length returns
				// false, leaving the normal handling to run.
				if(keyCode == KeyEvent.KEYCODE_DEL &&
						event.getAction() == KeyEvent.ACTION_DOWN) {
					
					if(mEditText.getText().length() == 3){ 
						mEditText.setText(mEditText.getText().subSequence(0, 1));
						mEditText.setSelection(1);
						return true;
					}
				}
				return false;
			}
			
		});
	}
	
	public void setEditorWatchListener(TextWatcher batcher){
		mPayEditText.setEditorWatchListener(batcher);
	}

	public void setInputType(int inputType){
		mPayEditText.setInputType(inputType);
	}

	public CtripTextView getTitleTextView() {
		return mTitleTextView;
	}
	
	/**
	 * An id of 0 is ignored and no resource lookup happens, so the current title stays.
	 */
	public void setTitleText(int resid){
		if (resid != 0) {
			setTitleText(getResources().getString(resid));
		}
	}
	
	public void setTitleText(String title) {
		mTitleTextView.setText(title);
	}
	
    public void setEditorText(String text){
    	this.mPayEditText.setEditorText(text);
    }
    
    public String getEditorText(){
    	return this.mPayEditText.getEditorText();
    }

	public void cleanEditorText(){
		this.mPayEditText.setEditorText("");
	}
    
	/**
	 * Unlike setTitleText(int), an id of 0 is not filtered here; getString throws
	 * Resources.NotFoundException for it.
	 */
	public void setEditorHint(int resid){
		setEditorHint(getResources().getString(resid));
	}
	
	/**
	 * The hint must not be null, because hint.length() is called. The TextAppearanceSpan covers
	 * the whole hint, from 0 to its length, so the style's appearance applies to every character.
	 */
	public void setEditorHint(String hint){
		if (mPayEditText != null) {
			SpannableString editHint = new SpannableString(hint);
			editHint.setSpan(new TextAppearanceSpan(getContext(), R.style.pay_text_14_000000), 0,hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mPayEditText.setEditorHint(editHint);
		}
	}
	
	public void setEditorHintVersionB(int resid){
		setEditorHintVersionB(getResources().getString(resid));
	}

	/**
	 * Same as setEditorHint(String), but uses the 14sp CCCCCC text appearance style.
	 */
	public void setEditorHintVersionB(String hint){
		if (mPayEditText != null) {
			SpannableString editHint = new SpannableString(hint);
			editHint.setSpan(new TextAppearanceSpan(getContext(), R.style.pay_text_14_CCCCCC), 0,hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mPayEditText.setEditorHint(editHint);
		}
	}

    /**
     * Passes the hint unstyled, with no span, unlike setEditorHint.
     */
    public void setHintText(CharSequence text) {
        mPayEditText.setEditorHint(text);
    }
    
    public void setHintText(int resid) {
        mPayEditText.setEditorHint(resid);
    }

	/**
	 * An empty string returns early and keeps the old hint. colorId is applied with
	 * setTextAppearance to the inner EditText as a style resource, so it restyles the edited text
	 * as well as the hint.
	 */
	public void setEditorHint(int resid, int colorId) {
		if (null == mPayEditText) {
			return;
		}

		String hintTxt = getResources().getString(resid);
		if (TextUtils.isEmpty(hintTxt)) {
			return;
		}
		mPayEditText.setEditorHint(hintTxt);
		mPayEditText.getmEditText().setTextAppearance(getContext(), colorId);
	}
	
	/**
	 * colorId is used as a text appearance style resource for the span, not as a color.
	 */
	public void setEditorHintStyle(int resid,int colorId){
		if (mPayEditText != null) {
			String hint = getResources().getString(resid);
			SpannableString editHint = new SpannableString(hint);
			editHint.setSpan(new TextAppearanceSpan(getContext(), colorId), 0,hint.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mPayEditText.setEditorHint(editHint);
		}
	}
    
	/**
	 * Expects a resolved color int; the constructor passes a getColor result.
	 */
	public void setEditorHintColor(int resid){
		mPayEditText.setEditorHintColor(resid);
	}
    /**
     * A null watcher is ignored.
     */
    public void removeEditorWatchListener(TextWatcher batcher){
    	if (batcher != null) {
    		mPayEditText.removeEditorWatchListener(batcher);
		}
    }
    
    /**
     * set max length
     * @param length
     */
    public void setMaxLength(int length) {
		if (mPayEditText != null) {
			// Unlike setEditMaxLength, which replaces the editor's filters with a single
			// LengthFilter, this goes through PayEditText's own max-length setter.
			mPayEditText.setInputMaxLength(length);
		}
	}
    
    public PayEditText getEditText(){
    	return mPayEditText;
    }
    
    public EditText getmEditText(){
    	return mPayEditText.getmEditText();
    }
    
	/**
	 * The clear button is looked up by id inside the editor and hidden before focus is cleared.
	 */
	@Override
	public void clearFocus() {
		 if (mPayEditText != null) {
			View findViewById = mPayEditText.findViewById(PayEditText.ID_CLEAR_BUTTON);
			if (findViewById != null) {
				findViewById.setVisibility(GONE);
			}
		 }
		super.clearFocus();
	}
    public void showClearButton(boolean canShow) {
		mPayEditText.showClearButton(canShow);
	}
    public void setClearFocusChangeListenerNull() {
		mPayEditText.getmEditText().setOnFocusChangeListener(null);
	}
    
    /**
     *   moves the cursor of the editor to the given position
     * @param index 
     */
	public void setSelection(int index) {
		mPayEditText.setSelection(index);
	}
	
    /**
     *  set Ctrip keyboard
     * @param ifUseCtripKeyboard
     */
	public void setCtripKeyboard(boolean ifUseCtripKeyboard){
		mPayEditText.setCtripKeyboard(ifUseCtripKeyboard);
    }
	
	/**
	 * set Ctrip keyboard
	 * @param ifUseCtripKeyboard
	 */
	public void setCtripKeyboard(boolean ifUseCtripKeyboard,  View anchorView){
		mPayEditText.setCtripKeyboard(ifUseCtripKeyboard, anchorView);
	}
	
	/**
	 * set Ctrip keyboard
	 * @param ifUseCtripKeyboard
	 */
	public void setCtripKeyboard(boolean ifUseCtripKeyboard, int animStyle, View anchorView){
		mPayEditText.setCtripKeyboard(ifUseCtripKeyboard, animStyle, anchorView);
	}
	
	public void hideCtripKeyboard() {
		mPayEditText.hideCtripKeyboard();
	}
	
	public void showCtripKeyboard() {
		mPayEditText.showCtripKeyboard();
	}
	
	/**
	 * The show call is queued on the editor view and runs after delayMillis on the UI thread.
	 */
	public void showCtripKeyboardDelayed(long delayMillis) {
		mPayEditText.postDelayed(new Runnable() {
			public void run() {
				mPayEditText.showCtripKeyboard();
			}
		}, delayMillis);
	}
    
	/**
	 * When true, onInterceptTouchEvent takes every touch, so none of the children receives touch
	 * events.
	 */
	private boolean isNeedIntercept = false;
 	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (isNeedIntercept) {
			return true;
		}
		// The title's width comes from its layout params, not its measured size. The default
		// weighted params and setLayoutParams(float, float) leave it at 0, so the forwarding below
		// only runs after setLabelWidth or setLabelWidthByLine.
		LinearLayout.LayoutParams titleLp = (android.widget.LinearLayout.LayoutParams) getTitleTextView().getLayoutParams();
		int titleWidth = titleLp.width;
		// Only ACTION_DOWN is rewritten. Example: with a 200px label, a tap at x=50, and the
		// editor spanning 210 to 600, xl = 260 and the editor gets the event. Any xl beyond 600 is
		// clamped to 600.
		if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < titleWidth) {
			// forward touches on the title area to the editor
			float xl = ev.getX() + mPayEditText.getLeft();
			if (xl > mPayEditText.getRight()) {
				xl = mPayEditText.getRight();
			}
			// The event's location is changed in place. Returning false lets normal dispatch
			// continue with that same, moved event.
			ev.setLocation(xl,  ev.getY());
			mPayEditText.dispatchTouchEvent(ev);
			return false;
		}else {
			return super.onInterceptTouchEvent(ev);
		}
	}
	/**
	 * Fixes the title at labelWidth pixels and gives the rest of the row, by weight, to whichever
	 * value view is visible. The TextView is checked first; if neither view is visible, only the
	 * title changes.
	 */
	public void setLabelWidth(int labelWidth){
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
		getTitleTextView().setLayoutParams(layoutParams);
		LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0F);
		if (mTextView.getVisibility() == View.VISIBLE) {
			mTextView.setLayoutParams(editLayoutParams);
		}else if (mPayEditText.getVisibility() == View.VISIBLE) {
			mPayEditText.setLayoutParams(editLayoutParams);
		}
	}
	
	/**
	 * Same as setLabelWidth, except the value view wraps its content height instead of matching
	 * the row's height.
	 */
	public void setLabelWidthByLine(int labelWidth){
		android.widget.LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(labelWidth, LayoutParams.WRAP_CONTENT);
		getTitleTextView().setLayoutParams(layoutParams);
		LinearLayout.LayoutParams editLayoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
		if (mTextView.getVisibility() == View.VISIBLE) {
			mTextView.setLayoutParams(editLayoutParams);
		}else if (mPayEditText.getVisibility() == View.VISIBLE) {
			mPayEditText.setLayoutParams(editLayoutParams);
		}
	}
	
	/**
	 * The two weights split the row's free width. For example, 1 and 2 give the title one third
	 * and the editor two thirds. The title's width becomes 0, which turns off title-tap
	 * forwarding, and mTextView keeps its old params.
	 */
	public void setLayoutParams(float titleW, float editW) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, titleW);
		getTitleTextView().setLayoutParams(layoutParams);
		
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, editW);
		mPayEditText.setLayoutParams(mLayoutParams);
	}

	/***
	 * set OnClickListener for quest mark
	 * @param questImgOnclickListener
     */
	public void setOnQuestImgClickListener(OnClickListener questImgOnclickListener){
		// A null listener is ignored, so an existing listener cannot be removed through this
		// method.
		if(mQuestImg != null && questImgOnclickListener != null){
			mQuestImg.setOnClickListener(questImgOnclickListener);
		}
	}

	/***
	 * set img view visibility
     */
	public void setQuestImgVisibility(boolean isVisibility){
		if(mQuestImg != null){
			mQuestImg.setVisibility(isVisibility ? VISIBLE : GONE);
		}
	}

	/**
	 * The TextView and the editor are mutually exclusive: exactly one of them is set VISIBLE.
	 */
	public void setTextViewVisible(boolean visible) {
		mTextView.setVisibility(visible ? View.VISIBLE : View.GONE);
		mPayEditText.setVisibility((visible) ? View.GONE : View.VISIBLE);
	}
	
	public void setTextViewValue(CharSequence value){
		// Null keeps the previous text.
		if (value == null) {
			return;
		}
		mTextView.setText(value);
	}
	
	private void setTextViewSingleLine() {
		mTextView.setSingleLine(true);
		mTextView.setEllipsize(TextUtils.TruncateAt.END);
	}
	
	public void setTextViewStyle(int style){
		mTextView.setTextAppearance(getContext(), style);
	}
	
	/*** set text vaule gravity*/
	public void setValueGravity(int gravity){
		mTextView.setGravity(gravity);
	}
	/**set text style of edittext*/
	public void setEditTextStyle(int style){
		if(mPayEditText != null){
			mPayEditText.setEditTextStyle(style);
		}
	}
	/***set max text length*/
	public void setEditMaxLength(int length) {
		if(mPayEditText != null){
			mPayEditText.setEditorFilters(new InputFilter[]{new InputFilter.LengthFilter(length)});
		}
	}
	/***set title text style**/
	public void setTitleStyle(int style){
		if(mTitleTextView != null){
			mTitleTextView.setTextAppearance(getContext(), style);
		}
	}

	/**
	 * The argument is the minimum number of lines for the inner EditText.
	 */
	public void setChildLayoutMoreLine(int oldNum){
		if(mPayEditText != null){
			mPayEditText.getmEditText().setMinLines(oldNum);
		}
	}

	/**
	 * Aligns the content to the top for multi-line input and adds 7dp above and below the row. The
	 * existing row params are edited, keeping its LEFT_OF rule.
	 */
	public void setChildLayoutMargin(){
		mPayEditText.getmEditText().setGravity(Gravity.LEFT);
		mLinearEditInfoBar.setGravity(Gravity.TOP);
		LayoutParams linearEditInfoBarParam = (LayoutParams)mLinearEditInfoBar.getLayoutParams();
		linearEditInfoBarParam.topMargin = getResources().getDimensionPixelOffset(R.dimen.DP_7);
		linearEditInfoBarParam.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.DP_7);
		mLinearEditInfoBar.setLayoutParams(linearEditInfoBarParam);
	}

	public void setMoreLine(){
		if(mPayEditText != null){
			// Turning off single-line mode and horizontal scrolling lets the text wrap onto new
			// lines.
			mPayEditText.getmEditText().setSingleLine(false);
			mPayEditText.getmEditText().setHorizontallyScrolling(false);
		}
	}
	
	/** set Ime action  */
	public void setImeOptions(int actionId){
		if(mPayEditText != null){
			mPayEditText.getmEditText().setImeOptions(actionId);
		}
	}

	/** set if you need Intercept  */
	public void setIsNeedIntercept(boolean isNeedIntercept){
		 this.isNeedIntercept = isNeedIntercept;
	}

	/** clear focus  */
	public void clearEditFource(){
		// After this the inner EditText cannot take focus again, even by touch; no method in this
		// class makes it focusable again.
		if(mPayEditText != null){
			clearFocus();
			mPayEditText.getmEditText().clearFocus();
			mPayEditText.getmEditText().setFocusable(false);
			mPayEditText.getmEditText().setFocusableInTouchMode(false);
		}
	}

	/** give the info bar a fixed height and align it to the parent bottom  */
	public void setLinearItemBottomMargin(){
		if(mLinearEditInfoBar != null){
			// These fresh params drop the LEFT_OF and CENTER_VERTICAL rules set in
			// setupChildViews, so the row is no longer kept to the left of the question icon.
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.DP_50));
			lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			mLinearEditInfoBar.setLayoutParams(lp);
		}
	}

	/** give the info bar a minimum height (version B) */
	public void setLinearItemBottomMarginB(){
		if(mLinearEditInfoBar != null){
			// Fresh params again drop every rule from setupChildViews. Only a minimum height is
			// set, so the row can still grow past 50dp.
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			mLinearEditInfoBar.setMinimumHeight(getResources().getDimensionPixelOffset(R.dimen.DP_50));
			mLinearEditInfoBar.setLayoutParams(lp);
		}
	}

	/** 设置rightIcon的style  */
	public void setIconStyle(IconHelpViewModel uiModel){
		if (uiModel == null) {
			return;
		}
		// isShown also checks every ancestor, so a hidden or detached row skips the arrow restyle.
		if(mArrow != null && mArrow.isShown()){
			mArrow.setSvgPaintColor(uiModel.getColor());
			mArrow.setSvgSrc(R.raw.pay_btn_arrow_gray_right_svg,getContext());
		}
		// The padding is half of (hotspot − 16dp) on each side, which keeps the drawn icon at
		// 16dp. For example, a 120px hotspot with dp2px(16) = 48 gives a margin of 72 and 36px
		// padding per side. A hotspot smaller than 16dp gives negative padding.
		int margin = uiModel.getHotspotSize() - ViewUtil.INSTANCE.dp2px(16);
		if(mQuestImg != null){
			// These new params do not carry the 10dp left margin set in setupChildViews.
			LayoutParams layoutParams = new LayoutParams(uiModel.getHotspotSize(), uiModel.getHotspotSize());
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
			layoutParams.rightMargin = (int)getResources().getDimension(R.dimen.DP_1);
			mQuestImg.setSvgPaintColor(uiModel.getColor());
			mQuestImg.setSvgSrc(R.raw.pay_fast_discount_icon_info, getContext());
			mQuestImg.setLayoutParams(layoutParams);
			mQuestImg.setPadding(margin / 2, margin / 2, margin / 2, margin / 2);

			// Clears any touch listener on the icon; click listeners set through
			// setOnQuestImgClickListener are separate and stay.
			mQuestImg.setOnTouchListener(null);
			if(mLinearEditInfoBar != null){
				LayoutParams lp = (LayoutParams) mLinearEditInfoBar.getLayoutParams();
				// Edits the row's existing params in place without calling setLayoutParams again.
				lp.addRule(RelativeLayout.LEFT_OF, ID_QUEST_IMAGE);
			}
		}

		if(mPayEditText != null){
            // The two branches differ only in the boolean passed on.
            if (uiModel.getDoubleIcon()) {
                mPayEditText.setClearIconStyleVersionB(ViewUtil.INSTANCE.dp2px(36),
                        ViewUtil.INSTANCE.dp2px(12),uiModel.getColor(),true,uiModel.getHotspotSize());
            } else {
                mPayEditText.setClearIconStyleVersionB(ViewUtil.INSTANCE.dp2px(36),
                        ViewUtil.INSTANCE.dp2px(12),uiModel.getColor(), false, uiModel.getHotspotSize());
            }
		}
	}

	/** set mLinearEditInfoBar Layout Match Parent  */
	public void setLinearEditInfoBarMatch(){
		if(mLinearEditInfoBar == null) return;

		// Every visible piece is aligned to the bottom, and the arrow gets a 3dp bottom margin.
		// The casts assume each child still lives in the LinearLayout row, which holds for every
		// view created in this class.
		RelativeLayout.LayoutParams layoutParams = (LayoutParams) mLinearEditInfoBar.getLayoutParams();
		if(layoutParams != null){
			layoutParams.height = LayoutParams.MATCH_PARENT;
			layoutParams.addRule(RelativeLayout.LEFT_OF, ID_QUEST_IMAGE);
		}
		mLinearEditInfoBar.setLayoutParams(layoutParams);

		if(mTitleTextView != null){
			mTitleTextView.setGravity(Gravity.BOTTOM);
			LinearLayout.LayoutParams mLayoutParams = (LinearLayout.LayoutParams) mTitleTextView.getLayoutParams();
			mLayoutParams.height = LayoutParams.MATCH_PARENT;
			mTitleTextView.setLayoutParams(mLayoutParams);
		}

		if(mPayEditText != null){
			mPayEditText.setGravity(Gravity.BOTTOM);
			LinearLayout.LayoutParams mPayEditLayoutParams = (LinearLayout.LayoutParams) mPayEditText.getLayoutParams();
			mPayEditLayoutParams.height = LayoutParams.MATCH_PARENT;
			mPayEditText.setLayoutParams(mPayEditLayoutParams);
			mPayEditText.setEditTextMatch();
		}

		if(mArrow != null){
			LinearLayout.LayoutParams arrowLayoutParams = (LinearLayout.LayoutParams) mArrow.getLayoutParams();
			arrowLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			arrowLayoutParams.bottomMargin = ViewUtil.INSTANCE.dp2px(3);
			mArrow.setLayoutParams(arrowLayoutParams);
		}

		if(mTextView != null){
			mTextView.setGravity(Gravity.BOTTOM);
		}
	}

	/**
	 * If an arrow already exists, from any variant, this only toggles visibility; it does not move
	 * the arrow to the bottom or recolor it.
	 */
	public void setHasArrowWithBottom(boolean hasArrow){
		if(hasArrow && mArrow==null){
			mArrow = new SVGImageView(getContext());
			mArrow.setSvgPaintColor(Color.LTGRAY);
			mArrow.setSvgSrc(R.raw.pay_common_icon_arrow,getContext());
			LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.DP_12), (int)getResources().getDimension(R.dimen.DP_12));
			arrowLayoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
			arrowLayoutParams.bottomMargin = ViewUtil.INSTANCE.dp2px(3);
			mLinearEditInfoBar.addView(mArrow, arrowLayoutParams);
		}
		if(mArrow != null)
			mArrow.setVisibility(hasArrow?View.VISIBLE:View.GONE);
	}

	public LinearLayout getEditInfoBar(){
		return mLinearEditInfoBar;
	}

	/**
	 * Like setHasArrow, but draws pay_common_icon_arrow in the CCCCCC color when it creates the
	 * arrow.
	 */
	public void setHasArrowWithCenterVertical(boolean hasArrow){
		if(hasArrow && mArrow==null){
			mArrow = new SVGImageView(getContext());
			mArrow.setSvgPaintColor(PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_cccccc));
			mArrow.setSvgSrc(R.raw.pay_common_icon_arrow,getContext());
			LinearLayout.LayoutParams arrowLayoutParams = new LinearLayout.LayoutParams((int)getResources().getDimension(R.dimen.DP_12), (int)getResources().getDimension(R.dimen.DP_12));
			arrowLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
			mLinearEditInfoBar.addView(mArrow, arrowLayoutParams);
		}
		if(mArrow != null)
			mArrow.setVisibility(hasArrow?View.VISIBLE:View.GONE);
	}


	/**
	 * 使得EditText不可编辑，展示CharSequence内容
	 */
	public void disableEditText(CharSequence str) {
		// str must not be null: the text view is shown and styled first, then toString throws. The
		// value is also copied into the hidden editor, so getEditorText returns it.
		setTextViewVisible(true);
		setTextViewSingleLine();
		setTextViewValue(str);
		setEditorText(str.toString());
	}

	/**
	 * 设置EditText点击监听接口
	 */
	public void setEditTextClickListener(View.OnClickListener listener) {
		// The listener goes on the inner EditText, not on the PayEditText wrapper.
		mEditText.setOnClickListener(listener);
	}

	/** 给EditableInfaBar底部，增加一个divide line **/
	public void addDivideLine() {
		// A 1-pixel line aligned to the bottom. Each call adds one more line view.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		View lineView = new View(getContext());
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lineView.setBackgroundColor(PayResourcesUtil.INSTANCE.getColor(R.color.pay_color_eeeeee));
		lineView.setLayoutParams(layoutParams);
		addView(lineView);
	}

	public void setOnClearClickListener (PayEditText.OnCleanButtonClickListerner listerner) {
		mPayEditText.setmOnCleanClickListener(listerner);
	}

}
