/*
 * Shows a tip line with an optional icon for the time picker, driven only by updateTips. The
 * current text decides whether the whole view is visible. The icon URL decides the icon's
 * visibility, and the icon bitmap arrives later through the image loader's callback.
 */
package ctrip.base.ui.ctcalendar.timepicker;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.calendar.R;
import ctrip.base.ui.ctcalendar.timepicker.model.CalendarTimeSelectConfig;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.listener.ImageLoadListener;

public class CalendarTimePicksTipsView extends FrameLayout{
	
	private ImageView tipsIconIv;
	private TextView tipsTv;
	
	public CalendarTimePicksTipsView(Context context) {
		super(context);
		init();
	}

	public CalendarTimePicksTipsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CalendarTimePicksTipsView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}
	
	private void init(){
		View contentView=LayoutInflater.from(getContext()).inflate(R.layout.common_calendar_time_picker_tips_view, this, true);
		tipsIconIv=(ImageView) contentView.findViewById(R.id.calendar_timepicker_tips_icon_iv);
		tipsTv=(TextView) contentView.findViewById(R.id.calendar_timepicker_tips_tv);
	}

	/**
	 * A null tips field keeps the text from the previous call, and visibility follows whatever
	 * text is then current. The icon is shown or hidden only when tipsIconUrl is non-null: an
	 * empty URL hides it, any other URL shows it, and null leaves it as it was.
	 */
	public void updateTips(CalendarTimeSelectConfig config){
		if(config.tips!=null){
			tipsTv.setText(config.tips);
		}
		if(tipsTv.getText().toString().length()>0){
			this.setVisibility(VISIBLE);
			if(config.tipsIconUrl != null) {
				if("".equals(config.tipsIconUrl)) {
					tipsIconIv.setVisibility(GONE);
				} else {
					tipsIconIv.setVisibility(VISIBLE);
				}
			}
		}else{
			this.setVisibility(GONE);
		}
		// The load runs whenever the URL is non-empty, even if the view was just hidden. No
		// placeholder is set and failures do nothing, so until a load completes the icon keeps
		// whatever bitmap it had. Results are cached in memory and on disk.
		if(!TextUtils.isEmpty(config.tipsIconUrl)){
			DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
			builder.showImageOnFail(null)//
					.showImageOnLoading(null)//
					.showImageForEmptyUri(null)//
					.cacheInMemory(true)//
					.cacheOnDisk(true)//
					.setTapToRetryEnabled(false);
			builder.setStaticImage(true);
			CtripImageLoader.getInstance().loadBitmap(config.tipsIconUrl, builder.build(),new ImageLoadListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, ImageView imageView) {
				}
				
				@Override
				public void onLoadingFailed(String imageUri, ImageView imageView,
						Throwable failReason) {
				}
				
				@Override
				public void onLoadingComplete(String imageUri, ImageView imageView,
						Bitmap loadedImage) {
					tipsIconIv.setImageBitmap(loadedImage);
				}
			});
		}
	}
}
