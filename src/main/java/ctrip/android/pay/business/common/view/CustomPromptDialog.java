/*
 * Builds a rounded prompt card entirely in code. A vertical block holds the icon, title and
 * description, with a thin separator below it. Under the separator sits either a row of two
 * side-by-side buttons or one full-width button. Every constructor runs initView, which creates
 * all children, so the setters find the views in place. Text setters ignore empty input, and
 * setBottomViewVisible picks the bottom layout. The two addViewFor methods combine these setters
 * into ready-made fingerprint-success and Alipay layouts.
 */
package ctrip.android.pay.business.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.basebusiness.ui.svg.SVGImageView;
import ctrip.android.pay.business.R;
import ctrip.android.pay.foundation.util.ViewUtil;

public class CustomPromptDialog extends RelativeLayout {

    //图标
    private SVGImageView mSvgIcon = null;
    //顶部标题
    private TextView mTopTitleTv = null;
    //顶部描述
    private TextView mTopContentTv = null;
    //底部左侧文案
    private TextView mBottomLeftButton = null;
    //底部右侧文案
    private TextView mBottomRightButton = null;
    //带有底部的文案按钮
    private TextView mBottomSingleButton = null;
    /**
     * Holds the left button, a divider and the right button. It shares the slot below the
     * separator with mBottomSingleButton.
     */
    private LinearLayout mBottomLinearLayout = null;
    /**
     * Separator under the top block. Both bottom layouts are placed below it by its id.
     */
    private View mMiddLineView = null;


    public CustomPromptDialog(Context context) {
        super(context);
        initView();
    }

    public CustomPromptDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public CustomPromptDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Default card background. setViewWithFingerOpen and addViewForAliPay replace it.
        setBackgroundResource(R.drawable.pay_bg_quick_dialog);

        //最上层的容器
        LayoutParams firstParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        LinearLayout topLinearLayout = new LinearLayout(getContext());
        topLinearLayout.setOrientation(LinearLayout.VERTICAL);
        topLinearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // 18dp of side padding keeps the centered texts away from the card edges.
        topLinearLayout.setPadding(getResources().getDimensionPixelOffset(R.dimen.DP_18), 0, getResources().getDimensionPixelOffset(R.dimen.DP_18), 0);
        //第一层容器添加icon和title
        mSvgIcon = new SVGImageView(getContext());
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        iconParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.DP_32);
        // 32dp above and below the icon. setViewWithFingerOpen shrinks these to 20dp and 10dp.
        iconParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.DP_32);
        //add圖標
        topLinearLayout.addView(mSvgIcon, iconParams);
        mTopTitleTv = new TextView(getContext());
        mTopTitleTv.setTextAppearance(getContext(), R.style.pay_quiry_dialog_title_txt);
        LinearLayout.LayoutParams TopTitleParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TopTitleParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.DP_10);
        //add title
        topLinearLayout.addView(mTopTitleTv, TopTitleParams);

        mTopContentTv = new TextView(getContext());
        mTopContentTv.setTextAppearance(getContext(), R.style.pay_quiry_dialog_content_txt);
        // Each line takes its height times 0.8 plus 6dp of extra space.
        mTopContentTv.setLineSpacing(getResources().getDimensionPixelSize(R.dimen.DP_6), 0.8f);
        mTopContentTv.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout.LayoutParams TopContentParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        TopContentParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.DP_20);
        //add 文案
        topLinearLayout.addView(mTopContentTv, TopContentParams);

        // The id has to be set before the separator's BELOW rule reads it through getId, or the
        // rule has no sibling to anchor to.
        topLinearLayout.setId(R.id.pay_corner_background_top_view_id);
        addView(topLinearLayout, firstParams);

        //第二层的容器－——横线

            mMiddLineView = getLineView(R.id.pay_corner_background_midd_line_view_id);
            // 2 pixels high and as wide as the card.
            RelativeLayout.LayoutParams middLineParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 2);
            middLineParams.addRule(RelativeLayout.BELOW, topLinearLayout.getId());
            addView(mMiddLineView, middLineParams);

        //初始化底部按钮
        //横线下面2个按钮

            mBottomLinearLayout = new LinearLayout(getContext());
            mBottomLinearLayout.setGravity(Gravity.NO_GRAVITY);

            mBottomLeftButton = new TextView(getContext());
            mBottomLeftButton.setTextAppearance(getContext(), R.style.pay_quiry_dialog_button_txt);
            mBottomLeftButton.setGravity(Gravity.CENTER);
            // Zero width with weight 1 on both buttons splits the row equally around the 2px
            // divider.
            LinearLayout.LayoutParams leftButtonParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            leftButtonParams.gravity = Gravity.CENTER;
            mBottomLinearLayout.addView(mBottomLeftButton, leftButtonParams);

            LinearLayout.LayoutParams lineParams = new LinearLayout.LayoutParams(2, LayoutParams.MATCH_PARENT);
            // Passing 0 makes getLineView skip setId, so this divider does not take the
            // separator's id that the BELOW rules look up.
            mBottomLinearLayout.addView(getLineView(0), lineParams);

            mBottomRightButton = new TextView(getContext());
            mBottomRightButton.setTextAppearance(getContext(), R.style.pay_quiry_dialog_button_txt);
            mBottomRightButton.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams rightButtonParams = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
            rightButtonParams.gravity = Gravity.CENTER;
            mBottomLinearLayout.addView(mBottomRightButton, rightButtonParams);

            RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.DP_50));
            // The row and the single button both sit below the separator in the same place. Only
            // their visibility keeps them from overlapping.
            bottomParams.addRule(RelativeLayout.BELOW, mMiddLineView.getId());
            addView(mBottomLinearLayout, bottomParams);


        //横线下单独1个按钮
            mBottomSingleButton = new TextView(getContext());
            mBottomSingleButton.setTextAppearance(getContext(), R.style.pay_quiry_dialog_button_txt);
            mBottomSingleButton.setGravity(Gravity.CENTER);
            RelativeLayout.LayoutParams singleParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, getResources().getDimensionPixelOffset(R.dimen.DP_50));
            singleParams.addRule(RelativeLayout.BELOW, mMiddLineView.getId());
            addView(mBottomSingleButton, singleParams);

        // Hidden at start, so the two-button row is the bottom layout until
        // setBottomViewVisible(true) is called.
        mBottomSingleButton.setVisibility(View.GONE);
    }

    /**
     * Builds a line in the color_99c4f5 color. An id is given only when it is nonzero.
     */
    private View getLineView(int id) {
        View lineView = new View(getContext());
        lineView.setBackgroundColor(getResources().getColor(R.color.color_99c4f5));
        if(id != 0){
            lineView.setId(id);
        }
        return lineView;
    }

    /**
     * Width and height are in pixels. The cast holds because initView added the icon to a
     * LinearLayout with LinearLayout params.
     */
    public void setSvgIcon(int svgID, int svgColor, int svgWidth, int svgHeight) {
        mSvgIcon.setSvgPaintColor(svgColor);
        mSvgIcon.setSvgSrc(svgID, getContext());
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mSvgIcon.getLayoutParams();
        params.width = svgWidth;
        params.height = svgHeight;
        mSvgIcon.setLayoutParams(params);
    }

    public void setTopTitleText(String title) {
        // A null or empty title is ignored and the old text stays. The other text setters follow
        // the same rule.
        if (!TextUtils.isEmpty(title) && mTopTitleTv != null) {
            mTopTitleTv.setText(title);
        }
    }

    public void setTopContentText(String content) {
        if (!TextUtils.isEmpty(content) && mTopContentTv != null) {
            mTopContentTv.setText(content);
        }
    }

    public void setBottomLeftButtonText(String bottomLeftBtn) {
        if (!TextUtils.isEmpty(bottomLeftBtn) && mBottomLeftButton != null) {
            mBottomLeftButton.setText(bottomLeftBtn);
        }
    }

    public void setBottomRightButtonText(String bottomRightBtn) {
        if (!TextUtils.isEmpty(bottomRightBtn) && mBottomRightButton != null) {
            mBottomRightButton.setText(bottomRightBtn);
        }
    }


    public void setBottomSingleButtonText(String buttonText) {
        if (!TextUtils.isEmpty(buttonText) && mBottomSingleButton != null) {
            mBottomSingleButton.setText(buttonText);
        }
    }


    /**
     * A null listener clears the button's click handler.
     */
    public void setBottomLeftButtonClickListener(OnClickListener leftListener) {
        if (mBottomLeftButton != null) {
            mBottomLeftButton.setOnClickListener(leftListener);
        }
    }

    public void setBottomRightButtonClickListener(OnClickListener rightListener) {
        if (mBottomRightButton != null) {
            mBottomRightButton.setOnClickListener(rightListener);
        }
    }

    public void setBottomSingleButtonClickListener(OnClickListener singleListener) {
        if (mBottomSingleButton != null) {
            mBottomSingleButton.setOnClickListener(singleListener);
        }
    }

    /**
     * Hides the description and tightens the icon margins to 20dp above and 10dp below. Only the
     * single button is shown. The alert background is set first, and the auth drawable replaces it
     * when the flag is true.
     */
    public void setViewWithFingerOpen(boolean isAlipayQmfLight) {
        mTopContentTv.setVisibility(View.GONE);
        LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) mSvgIcon.getLayoutParams();
        imageParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.DP_20);
        imageParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.DP_10);
        mSvgIcon.setLayoutParams(imageParams);
        setBottomViewVisible(true);
        setBackgroundResource(R.drawable.common_bg_alert);
        if (isAlipayQmfLight) {
            setBackgroundResource(R.drawable.pay_auth_layout_bg);
        }
    }

    public void setBottomViewVisible(boolean visible) {
        // true shows only the single button and hides the two-button row. false does the reverse.
        mBottomLinearLayout.setVisibility(visible ? View.GONE : View.VISIBLE);
        mBottomSingleButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void addViewForFingerOpen() {
        // FrameLayout params, centered, with 15dp margins on both sides.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.leftMargin = ViewUtil.INSTANCE.dp2px(15);
        params.rightMargin =  ViewUtil.INSTANCE.dp2px(15);
        setLayoutParams(params);
        // 67dp wide by 41dp high, tinted with the finger-open color.
        setSvgIcon(R.raw.pay_finger_open_success_svg, getResources().getColor(R.color.pay_icon_finger_open_color), getResources().getDimensionPixelOffset(R.dimen.DP_67), getResources().getDimensionPixelOffset(R.dimen.DP_41));
        setTopTitleText(getResources().getString(R.string.pay_finger_open_success_content));
        setBottomSingleButtonText(getResources().getString(R.string.pay_finger_open_btn_complete_content));
        // false keeps the alert background that setViewWithFingerOpen sets.
        setViewWithFingerOpen(false);
    }

    public void addViewForAliPay(String title_content,String button_content){
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER);
        params.leftMargin = ViewUtil.INSTANCE.dp2px(15);
        params.rightMargin =  ViewUtil.INSTANCE.dp2px(15);
        setLayoutParams(params);
        // With the icon and description hidden, only the title and the single button remain.
        mSvgIcon.setVisibility(GONE);
        mTopContentTv.setVisibility(View.GONE);

        // Empty arguments leave whatever text the title and button already had.
        setTopTitleText(title_content);
        setBottomSingleButtonText(button_content);

        if(mBottomSingleButton != null){
            mBottomSingleButton.setTextColor(getResources().getColor(R.color.pay_auth_txt_color));
        }
        if(mMiddLineView != null){
            mMiddLineView.setBackgroundColor(getResources().getColor(R.color.pay_auth_line_color));
        }
        LinearLayout.LayoutParams TopTitleParams = (LinearLayout.LayoutParams) mTopTitleTv.getLayoutParams();
        // With the icon gone, a 10dp top margin gives the title the space above it that the icon
        // margins used to give.
        TopTitleParams.topMargin = getResources().getDimensionPixelOffset(R.dimen.DP_10);
        TopTitleParams.bottomMargin = getResources().getDimensionPixelOffset(R.dimen.DP_10);
        mTopTitleTv.setLayoutParams(TopTitleParams);
        // Shows the single button. The background set next replaces the default card drawable.
        setBottomViewVisible(true);
        setBackgroundResource(R.drawable.pay_auth_layout_bg);
    }
}
