/*
 * Title-bar radio tabs, up to three. setTabItemArrayText sets labels and visibility, and
 * setTagNameList supplies the tag string reported for each tab. A check from setDefaultTab, from
 * setSelectedButton or from a user tap goes through one change listener. That listener reports the
 * position and its tag, then records the position as the current index.
 */
package ctrip.android.view.h5.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import ctrip.android.view.h5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能: H5容器 TitleBar 多Tab下拉列表
 */
public class CtripH5GroupButton extends LinearLayout {

    private RadioGroup mRadioGroup;
    private RadioButton mRadioButton0;
    private RadioButton mRadioButton1;
    private RadioButton mRadioButton2;
    private OnTabItemSelectedListener onTabItemSelectedListener;
    /**
     * Stays -1 until a tab is first checked; after that it holds 0, 1 or 2.
     */
    private int index = -1; //负责响应H5网页标题下拉框的切换
    /**
     * Filled by copying on each setTagNameList call, so later changes to the caller's list have no
     * effect here.
     */
    private ArrayList<String> tagNameList = new ArrayList<String>();

    public CtripH5GroupButton(Context context) {
        super(context);
        setupView();
    }

    public CtripH5GroupButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    private void setupView() {
        // Inflated with no parent and then added with wrap-content params, so the layout root's
        // own params from the XML are not used.
        View rootView = inflate(getContext(), R.layout.common_h5_title_groupradio_layout, null);
        mRadioGroup = (RadioGroup) rootView.findViewById(R.id.radio_group_switch);
        mRadioButton0 = (RadioButton) rootView.findViewById(R.id.radioButton0);
        mRadioButton1 = (RadioButton) rootView.findViewById(R.id.radioButton1);
        mRadioButton2 = (RadioButton) rootView.findViewById(R.id.radioButton2);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        addView(rootView,params);
        initRadioGroupListener();
    }
    /**
     * 设置默认Tab
     * @param checkedId 对应RadioButton 的序号
     */
    public void setDefaultTab(int checkedId) {
        // Values other than 0, 1 or 2 do nothing. RadioGroup.check fires the change listener when
        // the selection changes, so this also reports the tab.
        switch(checkedId) {
        case 0:
            mRadioGroup.check(R.id.radioButton0);
            break;
        case 1:
            mRadioGroup.check(R.id.radioButton1);
            break;
        case 2:
            mRadioGroup.check(R.id.radioButton2);
            break;
        default:
        }
    }
    
    public void setTagNameList(List<String> tagNameList){
    	// Replaces the whole list rather than appending. An entry must exist for each position
    	// that can be checked, because the listener calls get(position) and a shorter list throws
    	// IndexOutOfBoundsException.
    	this.tagNameList.clear();
    	this.tagNameList.addAll(tagNameList);
    }
    /**
     * 单选框-监听适配器
     */
    private void initRadioGroupListener() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each branch notifies the listener before it updates index, so getIndex called
                // inside the callback still returns the previous tab. An id that matches none of
                // the three buttons leaves index unchanged.
                if (checkedId == R.id.radioButton0) {
                    if (onTabItemSelectedListener != null) {
                        onTabItemSelectedListener.onTabItemClicked(0,tagNameList.get(0));
                    }
                    index = 0;
                    return;
                }
                if (checkedId == R.id.radioButton1) {
                    if (onTabItemSelectedListener != null) {
                        onTabItemSelectedListener.onTabItemClicked(1,tagNameList.get(1));
                    }
                    index = 1;
                    return;
                }
                if (checkedId == R.id.radioButton2) {
                    if (onTabItemSelectedListener != null) {
                        onTabItemSelectedListener.onTabItemClicked(2,tagNameList.get(2));
                    }
                    index = 2;
                    return;
                }
                
            }
        });
    }

    /**
     * 设置RadioButton的text内容
     * @param tagTextArray
     */
    public void setTabItemArrayText(List<String> tagTextArray) {
        // A list of 1 to 3 items shows the first button, and the second for 2 or more. The third is shown only for exactly
        // 3 items. An empty list or more than 3 items changes nothing.
        if (tagTextArray.size() > 0 && tagTextArray.size() <= 3) {
                mRadioButton0.setText(tagTextArray.get(0));
                mRadioButton0.setVisibility(View.VISIBLE);
                if (tagTextArray.size() > 1) {
                    mRadioButton1.setText(tagTextArray.get(1));
                    mRadioButton1.setVisibility(View.VISIBLE);
                }
          }
        if (tagTextArray.size() == 3) {
            mRadioButton2.setText(tagTextArray.get(2));
            mRadioButton2.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Positions outside 0 to 2 do nothing. The chosen button's text turns white, and the other two
     * get alpha 102 of 255, about 40% opacity. performClick then checks that button, which runs
     * the change listener.
     */
    public void setSelectedButton(int position) {
        if (position == 0 && !mRadioButton0.isSelected()) {
            mRadioButton0.setTextColor(Color.WHITE);
            mRadioButton1.setTextColor(Color.argb(102, 255, 255, 255));
            mRadioButton2.setTextColor(Color.argb(102, 255, 255, 255));
            mRadioButton0.performClick();
        } else if (position == 1 && !mRadioButton1.isSelected()) {
            mRadioButton1.setTextColor(Color.WHITE);
            mRadioButton0.setTextColor(Color.argb(102, 255, 255, 255));
            mRadioButton2.setTextColor(Color.argb(102, 255, 255, 255));
            mRadioButton1.performClick();
        } else if (position == 2 && !mRadioButton2.isSelected()) {
            mRadioButton2.setTextColor(Color.WHITE);
            mRadioButton1.setTextColor(Color.argb(102, 255, 255, 255));
            mRadioButton0.setTextColor(Color.argb(102, 255, 255, 255));
            mRadioButton2.performClick();
        }
    }

    public void setAlpha(int alpha) {
        // Maps a 0 to 255 value to the view's 0 to 1 float alpha; for example, 128 becomes 128 /
        // 255.0 ≈ 0.502. Float division keeps the fraction that integer division would drop.
        setAlpha(alpha / 255.0f);
    }

    private void setAlphaCompat(float alpha) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
        alphaAnimation.setDuration(0);
        alphaAnimation.setFillAfter(true);
        startAnimation(alphaAnimation);
    }

    public int getIndex() {
        return index;
    }

    /**
     * Any position other than 0 or 1, including a negative one, returns the third button.
     */
    public RadioButton getRadioButton(int position) {
        if (position == 0)
            return mRadioButton0;
        else if (position == 1)
            return mRadioButton1;
        else
            return mRadioButton2;
    }

    public  void setOnTabItemSelectedListener(OnTabItemSelectedListener onTabItemSelectedListener){
        this.onTabItemSelectedListener = onTabItemSelectedListener;
    }
    
    public interface OnTabItemSelectedListener{
        /**
         * id is the tab position, 0 to 2, not a view id; tagName is the matching entry from the
         * tag name list.
         */
        void onTabItemClicked(int id, String tagName);
    }
}
