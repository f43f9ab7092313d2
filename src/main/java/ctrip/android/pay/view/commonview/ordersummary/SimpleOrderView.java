/*
 * A one-row order summary item. The constructors inflate a layout into this RelativeLayout and
 * cache its title, tag and content text views, which the public setters then fill. Tag and content
 * collapse when given null or empty text, while the title is always set as given.
 */
package ctrip.android.pay.view.commonview.ordersummary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ctrip.android.pay.R;
import ctrip.foundation.util.StringUtil;

public class SimpleOrderView extends RelativeLayout {

    private TextView mTitle;
    private TextView mTag;
    private TextView mContent;
    private String title;

    public SimpleOrderView(Context context) {
        this(context, null);
    }

    public SimpleOrderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so the child views exist before any setter runs.
     */
    public SimpleOrderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.pay_order_summary_item, this);
        mTitle = findViewById(R.id.tv_title);
        mTag = findViewById(R.id.tv_tag);
        mContent = findViewById(R.id.tv_content);
    }

    public void setTitle(String title) {
        this.title = title;
        mTitle.setText(title);
    }

    /**
     * Null or empty text hides the tag with GONE so it takes no space; any other text shows it
     * again, so one view can be reused across updates.
     */
    public void setTagText(String tagString) {
        if (StringUtil.emptyOrNull(tagString)) {
            mTag.setVisibility(GONE);
        } else {
            mTag.setVisibility(VISIBLE);
            mTag.setText(tagString);
        }
    }

    public void setContent(String content) {
        if (StringUtil.emptyOrNull(content)) {
            mContent.setVisibility(GONE);
        } else {
            mContent.setVisibility(VISIBLE);
            mContent.setText(content);
        }
    }

    public TextView getTitleView(){
        return mTitle;
    }
}
