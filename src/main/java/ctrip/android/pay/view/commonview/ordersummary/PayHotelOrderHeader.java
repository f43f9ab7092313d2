/*
 * Two-line order header: a title TextView and a subtitle TextView stacked vertically inside this
 * LinearLayout. The constructor reads the custom attributes into locals, creates the two children,
 * and then pushes every value through the public setters. XML attributes and later setter calls
 * therefore go through the same code. Each setter stores its value in a field and applies it to
 * the matching child at once. The children must exist before any setter runs, which is why the
 * constructor calls initHotelOrderHeader first.
 */
package ctrip.android.pay.view.commonview.ordersummary;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ctrip.android.pay.R;

public class PayHotelOrderHeader extends LinearLayout {
    private TextView mTitleView;
    private TextView mSubtitleView;
    private CharSequence mTitle;
    private CharSequence mSubtitle;
    /**
     * Integer.MAX_VALUE stands for no limit here; the field reaches the TextView only when a
     * positive value is set.
     */
    private int mTitleMaxLines = Integer.MAX_VALUE;
    private int mSubtitleMaxLines = Integer.MAX_VALUE;
    private TextUtils.TruncateAt mTitleEllipsize;
    private TextUtils.TruncateAt mSubtitleEllipsize;
    private int mTitleAppearanceId;
    private int mSubtitleAppearanceId;
    /**
     * Gap in pixels between title and subtitle, applied as the subtitle's top margin; stays 0
     * unless the attribute or setModuleSpace sets it.
     */
    private int mModuleSpace = 0;
    private int mTitleLineSpace;
    private int mSubtitleLineSpace;

    public PayHotelOrderHeader(Context context) {
        this(context, null);
    }

    public PayHotelOrderHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PayHotelOrderHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Current field values serve as defaults for dimension attributes that are absent; at this
        // point all three are 0.
        int moduleSpace = mModuleSpace;
        int titleLineSpace = mTitleLineSpace;
        int subtitleLineSpace = mSubtitleLineSpace;
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.PayHotelOrderHeader, defStyleAttr, 0);
        int count = array.getIndexCount();
        CharSequence title = "";
        CharSequence subtitle = "";
        // -1 marks "not given in XML"; only values above zero reach the max-lines setters, so 0 or
        // a negative value keeps the TextView's own default.
        int titleMaxLines = -1;
        int subtitleMaxLines = -1;
        int titleEllipsize = 0;
        int subtitleEllipsize = 0;
        int titleAppearanceId = 0;
        int subtitleAppearanceId = 0;
        // Walks only the attributes actually present, so each local keeps its starting value
        // unless the XML supplies one.
        for (int i = 0; i < count; i++) {
            int index = array.getIndex(i);
            if (index == R.styleable.PayHotelOrderHeader_payHohTitle) {
                title = array.getText(index);
            } else if (index == R.styleable.PayHotelOrderHeader_payHohSubtitle) {
                subtitle = array.getText(index);
            } else if (index == R.styleable.PayHotelOrderHeader_payHohTitleMaxLine) {
                titleMaxLines = array.getInt(index, mTitleMaxLines);
            } else if (index == R.styleable.PayHotelOrderHeader_payHohSubtitleMaxLine) {
                subtitleMaxLines = array.getInt(index, mSubtitleMaxLines);
            } else if (index == R.styleable.PayHotelOrderHeader_payHohTitleEllipsize) {
                titleEllipsize = array.getInt(index, 0);
            } else if (index == R.styleable.PayHotelOrderHeader_payHohSubtitleEllipsize) {
                subtitleEllipsize = array.getInt(index, 0);
            } else if (index == R.styleable.PayHotelOrderHeader_payHohTitleAppearance) {
                titleAppearanceId = array.getResourceId(index, 0);
            } else if (index == R.styleable.PayHotelOrderHeader_payHohSubtitleAppearance) {
                subtitleAppearanceId = array.getResourceId(index, 0);
            } else if (index == R.styleable.PayHotelOrderHeader_payHohModuleSpace) {
                moduleSpace = array.getDimensionPixelSize(index, mModuleSpace);
            } else if (index == R.styleable.PayHotelOrderHeader_payHohTitleLineSpace) {
                titleLineSpace = array.getDimensionPixelSize(index, mTitleLineSpace);
            } else if (index == R.styleable.PayHotelOrderHeader_payHohSubtitleLineSpace) {
                subtitleLineSpace = array.getDimensionPixelSize(index, mSubtitleLineSpace);
            }

        }
        array.recycle();
        initHotelOrderHeader();
        setTitle(title);
        setSubtitle(subtitle);
        if (titleMaxLines > 0) {
            setTitleMaxLines(titleMaxLines);
        }
        if (subtitleMaxLines > 0) {
            setSubtitleMaxLines(subtitleMaxLines);
        }
        // Attribute values 1, 2 and 3 map to START, MIDDLE and END; 0 or any other value leaves
        // the field as it was (null for a new view), and a null ellipsize turns truncation marks
        // off.
        switch (titleEllipsize) {
            case 1:
                mTitleEllipsize = TextUtils.TruncateAt.START;
                break;
            case 2:
                mTitleEllipsize = TextUtils.TruncateAt.MIDDLE;
                break;
            case 3:
                mTitleEllipsize = TextUtils.TruncateAt.END;
                break;
        }
        setTitleEllipsize(mTitleEllipsize);
        switch (subtitleEllipsize) {
            case 1:
                mSubtitleEllipsize = TextUtils.TruncateAt.START;
                break;
            case 2:
                mSubtitleEllipsize = TextUtils.TruncateAt.MIDDLE;
                break;
            case 3:
                mSubtitleEllipsize = TextUtils.TruncateAt.END;
                break;
        }
        setSubtitleEllipsize(mSubtitleEllipsize);

        // Appearance ids are 0 when the attribute is absent and are passed on unchanged.
        setTitleAppearance(titleAppearanceId);
        setSubtitleAppearance(subtitleAppearanceId);

        setModuleSpace(moduleSpace);

        setTitleLineSpace(titleLineSpace);
        setSubtitleLineSpace(subtitleLineSpace);
    }

    private void initHotelOrderHeader() {
        setOrientation(VERTICAL);
        mTitleView = new TextView(getContext());
        mSubtitleView = new TextView(getContext());
        // Both children fill the width and wrap their height; each gets its own params, so
        // setModuleSpace can change the subtitle's margin alone.
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        addView(mTitleView,layoutParams);
        LayoutParams layoutParams2 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
        addView(mSubtitleView,layoutParams2);
    }

    public void setTitle(CharSequence title) {
        this.mTitle = title;
        mTitleView.setText(this.mTitle);
    }

    public void setSubtitle(CharSequence subtitle) {
        this.mSubtitle = subtitle;
        // A null or empty subtitle hides the subtitle view with GONE, so the header shrinks to the
        // title alone and the module space margin no longer shows.
        if (this.mSubtitle != null && this.mSubtitle.length() > 0) {
            mSubtitleView.setText(this.mSubtitle);
            mSubtitleView.setVisibility(View.VISIBLE);
            return;
        }
        mSubtitleView.setVisibility(View.GONE);
    }

    public void setTitleMaxLines(int titleMaxLines) {
        this.mTitleMaxLines = titleMaxLines;
        mTitleView.setMaxLines(this.mTitleMaxLines);
    }

    public void setSubtitleMaxLines(int subtitleMaxLines) {
        this.mSubtitleMaxLines = subtitleMaxLines;
        mSubtitleView.setMaxLines(this.mSubtitleMaxLines);
    }

    public void setTitleEllipsize(TextUtils.TruncateAt mTitleEllipsize) {
        this.mTitleEllipsize = mTitleEllipsize;
        mTitleView.setEllipsize(this.mTitleEllipsize);
    }

    public void setSubtitleEllipsize(TextUtils.TruncateAt subtitleEllipsize) {
        this.mSubtitleEllipsize = subtitleEllipsize;
        mSubtitleView.setEllipsize(this.mSubtitleEllipsize);

    }

    public void setTitleAppearance(int titleAppearanceId) {
        this.mTitleAppearanceId = titleAppearanceId;
        mTitleView.setTextAppearance(getContext(), this.mTitleAppearanceId);
    }

    public void setSubtitleAppearance(int subtitleAppearanceId) {
        this.mSubtitleAppearanceId = subtitleAppearanceId;
        mSubtitleView.setTextAppearance(getContext(), this.mSubtitleAppearanceId);
    }

    public void setModuleSpace(int moduleSpace) {
        this.mModuleSpace = moduleSpace;
        // Sets only the top margin of the subtitle's existing params and keeps the other three;
        // e.g. setModuleSpace(12) leaves a 12 px gap above the subtitle. Nothing changes if the
        // subtitle has no params.
        LayoutParams params = (LayoutParams) mSubtitleView.getLayoutParams();
        if (params != null) {
            params.setMargins(params.leftMargin, this.mModuleSpace, params.rightMargin, params.bottomMargin);
        }
    }

    public void setTitleLineSpace(int titleLineSpace) {
        this.mTitleLineSpace = titleLineSpace;
            // The value is extra spacing in pixels added to each line with the multiplier kept at
            // 1, e.g. 6 adds 6 px between title lines.
            mTitleView.setLineSpacing(this.mTitleLineSpace, 1f);
    }

    public void setSubtitleLineSpace(int subtitleLineSpace) {
        this.mSubtitleLineSpace = subtitleLineSpace;
        mSubtitleView.setLineSpacing(this.mSubtitleLineSpace, 1f);
    }
}
