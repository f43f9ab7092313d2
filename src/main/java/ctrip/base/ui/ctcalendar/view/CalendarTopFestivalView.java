/*
 * A FrameLayout holding a single full-size FIT_CENTER ImageView, which stays hidden until
 * isShowTopFestivalIcon decides otherwise. For the horizontal calendar only, that method reads the
 * "calendarHolidayImage" mobile config, parses its JSON content into a
 * CalendarTopFestivalConfigModel and checks its time window with isTimeToShow. Depending on the
 * outcome, it either shows the view and loads the image URL through CtripImageLoader or hides the
 * view.
 */
package ctrip.base.ui.ctcalendar.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.base.ui.ctcalendar.model.CalendarTopFestivalConfigModel;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.foundation.util.DateUtil;

import java.util.Calendar;

/**
 * 日期选择控件上半部分节日图片
 */

public class CalendarTopFestivalView extends FrameLayout {
    private ImageView imageView;

    public CalendarTopFestivalView(Context context) {
        super(context);
        init();
    }

    public CalendarTopFestivalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CalendarTopFestivalView(Context context, AttributeSet attrs,
                                   int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        // Every constructor runs init, and clearing first leaves the new ImageView as the only
        // child.
        if (getChildCount() > 0) {
            removeAllViews();
        }

        imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        addView(imageView, layoutParams);
        // The view starts hidden, so nothing shows unless isShowTopFestivalIcon succeeds.
        setVisibility(View.GONE);
    }

    /**
     * 判断后显示节日图片
     */
    public boolean isShowTopFestivalIcon(boolean isHoriontalCanlendar) {
        boolean currentImageShow = false;
        String imageUrl = null;

        // For a non-horizontal calendar the view is always hidden and false is returned.
        if (isHoriontalCanlendar) {
            CalendarTopFestivalConfigModel imageModel = null;
            CtripMobileConfigManager.CtripMobileConfigModel model = CtripMobileConfigManager.getMobileConfigModelByCategory("calendarHolidayImage");

            // A parse failure leaves imageModel null, which isTimeToShow treats as not showing.
            try {
                if (model != null && !TextUtils.isEmpty(model.configContent)) {
                    imageModel = JSONObject.parseObject(model.configContent, CalendarTopFestivalConfigModel.class);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            currentImageShow = isTimeToShow(imageModel);

            if (imageModel != null) {
                imageUrl = imageModel.imageUrl;
            }
        }

        // Visibility and the return value follow the same flag.
        if (currentImageShow) {
            setVisibility(View.VISIBLE);
            displayImageView(imageUrl);
        } else {
            setVisibility(View.GONE);
        }

        return currentImageShow;
    }

    private boolean isTimeToShow(CalendarTopFestivalConfigModel model) {
        if (model == null) {
            return false;
        }

        String startTime = model.startTime;
        String endTime = model.endTime;
        String imageUrl = model.imageUrl;

        // Without an image URL the image is never shown.
        if (TextUtils.isEmpty(imageUrl)) {
            return false;
        }

        // With no start time the image is shown with no time window at all.
        if (TextUtils.isEmpty(startTime)) {
            return true;
        }

        long startTimeLong;
        long endTimeLong;

        try {
            // The times are compared with Calendar.getTimeInMillis, so they are read as
            // milliseconds since the epoch; a missing end time leaves the window open-ended.
            startTimeLong = Long.parseLong(startTime);
            if (TextUtils.isEmpty(endTime)) {
                endTimeLong = Long.MAX_VALUE;
            } else {
                endTimeLong = Long.parseLong(endTime);
            }
        } catch (Exception e) {
            // Unparseable times hide the image.
            return false;
        }

        // Non-positive times hide the image.
        if (startTimeLong <= 0 || endTimeLong <= 0) {
            return false;
        }

        Calendar currentDate = DateUtil.getLocalCalendar();
        long currentTime = currentDate.getTimeInMillis();

        // Half-open window: with start 1000 and end 2000, a current time of 1000 shows the image
        // and 2000 does not.
        if (currentTime >= startTimeLong && currentTime < endTimeLong) {
            return true;
        } else {
            return false;
        }
    }

    private void displayImageView(String url) {
        // No placeholder is shown for an empty URL, a failure or loading, and the image is cached
        // in memory and on disk.
        DisplayImageOptions options =
                new DisplayImageOptions.Builder().showImageForEmptyUri(null).showImageOnFail(null)
                        .showImageOnLoading(null).cacheInMemory(true).cacheOnDisk(true)
                        .setTapToRetryEnabled(false).setScaleType(ImageView.ScaleType.FIT_CENTER).build();
        CtripImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
