/*
 * Draws a row of equal-width ImageView cells, one per password digit, and mirrors the text of an
 * outside editor into them through the TextWatcher returned by getmTextWatcher. Digits are kept in
 * passwordString. afterTextChanged turns each length change into inputPassword or deletePassword
 * calls, and each of those redraws the cells by making their dot image fully opaque or
 * transparent. After every redraw the callback learns whether the length is complete.
 * passwordFirstInput fires on the first digit after construction or cleanPassword. Length and
 * style are read only while init builds the views.
 */
package ctrip.android.pay.business.verify.password;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.pay.business.R;

import java.util.HashMap;

/**
 * 支付密码输入模块，可配置密码长度，显示样式，边框padding间距等<br/>
 * 	1.密码显示样式共有三种<br/>
 *  2.密码长度默认6位<br/>
 *  3.边框padding高度和宽度默认为0，即铺平模式<br/>
 */
@SuppressWarnings("deprecation")
public class PasswordSecurityView extends LinearLayout{

	/**
	 * Number of cells and the most digits kept; it must be set before init runs, and 0 yields no
	 * cells.
	 */
	int passwordLength;
	private static final int PASSWORD_LEN = 6;
	
	public final static int STYLE_GRAY = 100;
	public final static int STYLE_BLUE = 101;
	/**
	 * Borderless style: cells get an empty background, and a centred hint text shows while the
	 * editor is empty.
	 */
	public final static int STYLE_INTEGARL = 200;
	private int mStyle = STYLE_GRAY;
	
	/**
	 * Digits entered so far, never longer than passwordLength; initField and cleanPassword reset
	 * it to empty.
	 */
	String passwordString;
	/**
	 * Maps cell index 0..passwordLength-1 to its ImageView so updatePasswordView can reach each
	 * cell by position.
	 */
	HashMap<Integer, ImageView> passwordViewMap;
	/**
	 * True from construction or cleanPassword until the next digit, so passwordFirstInput is
	 * called once per cleared entry.
	 */
	private boolean isCleaned = true;
	
    // 密码透明度
	private static final int VISIABLE = 255;
	private static final int INVISIABLE = 0;
	
	
	// 功能输入回调
	public interface PasswordLengthCallback {
		/**
		 * Correct or incorrect is reported after every redraw, so it repeats on each digit; for
		 * the first digit passwordFirstInput comes after that digit's length callback.
		 */
		public void passwordLengthCorrect();
		public void passwordLengthIncorrect();
		public void passwordFirstInput();
	}
	private PasswordLengthCallback passwordLengthCallback;
	
	@SuppressLint("NewApi")
	public PasswordSecurityView(Context context, int passwordLen, int styleMode) {
		super(context);
		// The length must be set before init, because initView sizes the cell row from it.
		passwordLength = passwordLen;
		mStyle = styleMode;
		init();
	}
	
	// 指定密码长度，灰色样式
	public PasswordSecurityView(Context context, int passwordLen) {
		super(context);
		passwordLength = passwordLen;
		init();
	}
	
	// 默认6个黑点模式
	public PasswordSecurityView(Context context, AttributeSet attrs) {
		// Attributes are not read for length or style, so a layout-inflated view gets six cells in
		// the gray style.
		super(context, attrs);
		passwordLength = PASSWORD_LEN;
		init();
	}
	
	// 默认6个黑点， 灰色样式
	public PasswordSecurityView(Context context) {
		this(context, PASSWORD_LEN);
	}
	
	/**
	 * True only when exactly passwordLength digits are held, e.g. 6 of 6; inputPassword never lets
	 * the count go higher.
	 */
	public boolean isCorrectPasswordLength() {
		if (passwordString.length() == passwordLength) {
			return true;
		} else {
			return false;
		}
	}
	
    /**
     * Public so build() can rerun it after removing all children; fields are reset before views
     * because initView fills passwordViewMap.
     */
    public void init() {
    	initField();
    	initView();
    }
    
    private void initField() {
    	passwordString = "";
    	passwordViewMap = new HashMap<Integer, ImageView>();
    }
    
	@SuppressLint("NewApi")
	private void setBackgroundDrawableJellyBean(ImageView v, Drawable d) {
		v.setBackground(d);
	}
	
	private TextView mHintText;
    @SuppressLint("NewApi")
	private void initView() {
    	// The hint is added before the cells and fills the layout; the watcher below hides it once
    	// any character is present.
    	if(mStyle == STYLE_INTEGARL){
    	    mHintText = new TextView(getContext());
    	    mHintText.setText("输入"+passwordLength+"位携程支付密码");
    	    mHintText.setTextAppearance(getContext(), R.style.text_14_c8c8c8);
    	    mHintText.setGravity(Gravity.CENTER);
    		addView(mHintText,new LinearLayout.LayoutParams(
    				LayoutParams.MATCH_PARENT,
    				LayoutParams.MATCH_PARENT));
    	}
    	
    	// Each cell takes an equal share of the width (width 0, weight 1); the first cell gets the
    	// left-end background, the last the right-end one and the rest the middle one, so a length
    	// of 1 gets only the left-end one.
    	for(int i=0;i<passwordLength;i++) {
    		// passwordView
    		ImageView img = new ImageView(getContext());
    		img.setLayoutParams(new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, (float) 1));
    		switch (mStyle) {
			case STYLE_BLUE:
				if(i==0){
    				setBackgroundDrawableJellyBean(img,getResources().getDrawable(R.drawable.pay_bg_input_left_blue));
	    		}else if(i < passwordLength - 1) {
	    			setBackgroundDrawableJellyBean(img,getResources().getDrawable(R.drawable.pay_bg_input_mid_blue));
	    		} else {
	    			setBackgroundDrawableJellyBean(img,getResources().getDrawable(R.drawable.pay_bg_input_right_blue));
	    		}
				break;
			case STYLE_GRAY:
				if(i==0){
    				setBackgroundDrawableJellyBean(img,getResources().getDrawable(R.drawable.pay_bg_input_left));
	    		}else if(i < passwordLength - 1) {
	    			setBackgroundDrawableJellyBean(img,getResources().getDrawable(R.drawable.pay_bg_input_mid));
	    		} else {
	    			setBackgroundDrawableJellyBean(img,getResources().getDrawable(R.drawable.pay_bg_input_right));
	    		}
				break;
			case STYLE_INTEGARL:
				setBackgroundDrawableJellyBean(img,new BitmapDrawable());
				break;
			// Unknown style values fall back to the gray backgrounds.
			default:
				if(i==0){
					setBackgroundDrawableJellyBean(img,getResources().getDrawable(R.drawable.pay_bg_input_left));
				}else if(i < passwordLength - 1) {
					setBackgroundDrawableJellyBean(img,getResources().getDrawable(R.drawable.pay_bg_input_mid));
				} else {
					setBackgroundDrawableJellyBean(img,getResources().getDrawable(R.drawable.pay_bg_input_right));
				}
				break;
			}
    		// Ids run in sequence from pay_minipay_pwd_id, so cell i gets that id plus i.
    		img.setId(R.id.pay_minipay_pwd_id+i);
    		img.setImageDrawable(getResources().getDrawable(R.drawable.pay_bg_password));
    		img.setScaleType(ScaleType.CENTER_INSIDE);
    		// The dot starts hidden; updatePasswordView reveals it per digit.
    		setPasswordBlock(img, false);
    		addView(img);
    		passwordViewMap.put(Integer.valueOf(i), img);
    	}
    	
    	// The watcher is only created here, not attached; the caller adds getmTextWatcher() to its
    	// own editor.
    	mTextWatcher = new TextWatcher() {
    		
    		
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Only the length change counts: a shrink deletes one digit per removed character and
				// a growth takes the trailing new characters, so pasting "123" into an empty field adds "123".
				if (s.length() < lastLength) {
					for (int i = s.length(); i < lastLength; i++) {
						deletePassword();
					}
					lastLength = s.length();
				} else if (s.length() > lastLength) {
					String input = s.toString();
					// Characters past passwordLength are still passed on, but inputPassword drops
					// them.
					for (int i = lastLength; i < input.length(); i++) {
						inputPassword(String.valueOf(input.charAt(i)));
					}
					lastLength = s.length();
				}
				// Only the borderless style has a hint to toggle; it shows again when the editor
				// length returns to 0.
				if(mStyle == STYLE_INTEGARL){
					if(lastLength==0){
						mHintText.setVisibility(View.VISIBLE);
					}else{
						mHintText.setVisibility(View.GONE);
					}
				}
			}
		};
    }
    
	/**
	 * Editor length seen at the previous afterTextChanged, used to tell additions from deletions;
	 * build() and cleanPassword reset only the digits, not this value.
	 */
	private int lastLength = 0;
    private TextWatcher mTextWatcher;
    @SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void setAlphaJellyBean(ImageView img, int alpha) {
    	img.setImageAlpha(alpha);
    }
    
    private void setPasswordBlock(ImageView img, boolean status) {
    	if (status) {
    		setAlphaJellyBean(img, VISIABLE);
    	} else {
    		setAlphaJellyBean(img, INVISIABLE);
    	}
    }
    
    /**
     * Rebuilds every cell from the digit count, e.g. 2 digits of 6 show dots in cells 0 and 1 and
     * hide 2 to 5, then reports completeness to the callback.
     */
    private void updatePasswordView() {
    	for (int i = 0; i < passwordLength; i++) {
    		if (i < passwordString.length()) {
    			setPasswordBlock(passwordViewMap.get(Integer.valueOf(i)), true);
    		} else {
    			setPasswordBlock(passwordViewMap.get(Integer.valueOf(i)), false);
    		}
    	}
    	if (passwordLengthCallback != null) {
    		if (isCorrectPasswordLength()) {
    			passwordLengthCallback.passwordLengthCorrect();
    		} else {
    			passwordLengthCallback.passwordLengthIncorrect();
    		}
    	}
    }
    
    /**
     * Clears the digits and arms passwordFirstInput again; the editor's own text is left to the
     * caller.
     */
    public void cleanPassword() {
    	isCleaned = true;
    	passwordString = "";
    	updatePasswordView();
    }
    
    private void inputPassword(String digit) {
    	// Digits past the length are ignored, yet the first-input check below still runs for them.
    	if (passwordString.length() < passwordLength) {
    		passwordString += digit;
    		updatePasswordView();
    	}
    	if (isCleaned == true) {
    		isCleaned = false;
    		if (passwordLengthCallback != null) {
    			passwordLengthCallback.passwordFirstInput();
    		}
    	}
    }
    
    private void deletePassword() {
    	// Deleting when empty does nothing and triggers no callbacks.
    	if (passwordString.length() > 0) {
    		passwordString = passwordString.substring(0, passwordString.length()-1);
    		updatePasswordView();
    	}
    }
    
    /**
     * Sets horizontal padding only and returns this for chaining.
     */
    public PasswordSecurityView setSidePadding(int padding){
    	setPadding(padding, 0, padding, 0);
    	invalidate();
    	return this;
    }
    
    /**
     * Only stores the value; cells are styled in initView, so build() is needed to redraw them in
     * the new style.
     */
    public PasswordSecurityView setStyle(int styleMode){
    	this.mStyle = styleMode;
    	invalidate();
    	return this;
    }
    
    /**
     * Acts only in the borderless style, the only style that creates mHintText.
     */
    public void setHintTextStyle(){
    	if(mHintText!=null){
    		mHintText.setTextAppearance(getContext(), R.style.pay_text_14_9AB1CD);
    	}
    
    }
    
    // 重置Layout
    public void build() {
    	// Drops the old hint and cells so init can rebuild them from the current length and style.
    	removeAllViews();
    	init();
    }
    
    public String getPassword() {
    	return passwordString;
    }
    
	public TextWatcher getmTextWatcher() {
		return mTextWatcher;
	}
    
	public void setPasswordLengthCallback(PasswordLengthCallback passwordLengthCallback) {
		this.passwordLengthCallback = passwordLengthCallback;
	}
	
}
