/*
 * Header strip for a gallery item that shows a user's avatar, badge image, name, a colored content
 * tag and an attention button, each only when the matching GalleryUserInformation field is
 * non-empty. setHeadInfoData stores the data and reruns the visibility pass, which init also runs
 * with no data, so every part starts hidden. A click on the avatar or the name opens the avatar
 * jump URL and notifies the listener; a click on the attention button clears its title, hides it
 * and notifies the listener.
 */
package ctrip.base.ui.videoplayer.widget.gallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import ctrip.android.ctvideoplayer.R;
import ctrip.base.ui.videoplayer.externalapi.VideoPlayerExternalApiProvider;
import ctrip.base.ui.videoplayer.player.util.CTVideoPlayerUtil;
import ctrip.business.imageloader.CtripImageLoader;
import ctrip.business.imageloader.DisplayImageOptions;
import ctrip.business.imageloader.RoundParams;
import ctrip.foundation.util.DeviceUtil;

public class GalleryHeadUserInfoView extends FrameLayout implements View.OnClickListener {
    private ImageView headImageView;
    private ImageView headFlagImageView;
    private TextView usernameTv;
    private TextView usercontentTv;
    private TextView attentionTv;
    private ViewGroup attentionTvLayout;
    private GalleryUserInformation userInformation;
    private ViewGroup userNameLayout;
    private ViewGroup userHeadLayout;
    /**
     * Optional; each callback fires after the view's own handling in onClick.
     */
    private OnClickHeadUserInfoListener onClickHeadUserInfoListener;

    public GalleryHeadUserInfoView(Context context) {
        super(context);
        init();
    }

    public GalleryHeadUserInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GalleryHeadUserInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

    }

    private void init() {
        // The layout is inflated with the Activity found from the context; when none is found,
        // init returns before inflating and the child fields stay unset.
        Activity activity = CTVideoPlayerUtil.scanForActivity(getContext());
        if (activity == null) {
            return;
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.common_view_gallery_userinfo_head_view, this, true);
        headImageView = (ImageView) view.findViewById(R.id.userinfo_head_icon_iv);
        headFlagImageView = (ImageView) view.findViewById(R.id.userinfo_head_flag_icon_iv);
        usernameTv = (TextView) view.findViewById(R.id.userinfo_head_username_tv);
        usercontentTv = (TextView) view.findViewById(R.id.userinfo_head_usercontent_tv);
        attentionTv = (TextView) view.findViewById(R.id.userinfo_head_attention_tv);
        attentionTvLayout = (ViewGroup) view.findViewById(R.id.userinfo_head_attention_layout);
        // These two are found on this frame rather than on the inflated root, which is the same
        // view because inflate attached to it.
        userNameLayout = (ViewGroup) findViewById(R.id.userinfo_head_username_layout);
        userHeadLayout = (ViewGroup) findViewById(R.id.userinfo_head_layout);
        userHeadLayout.setOnClickListener(this);
        userNameLayout.setOnClickListener(this);
        attentionTvLayout.setOnClickListener(this);
        // Runs while userInformation is still null, so every optional part starts GONE until data
        // arrives.
        initUserInfoVisibility();

        String minAttentionContent = "关注关注关";
        // Caps the attention label at the pixel width of a fixed five-character sample, measured
        // with the label's own paint, plus 2 pixels, so a longer title cannot widen the label
        // beyond that.
        attentionTv.setMaxWidth(getTextViewLength(attentionTv, minAttentionContent) + 2);
    }

    public void setHeadInfoData(GalleryUserInformation headInfoData) {
        // Null is accepted and hides every optional part.
        this.userInformation = headInfoData;
        initUserInfoVisibility();
    }

    /**
     * Each of the five sections is decided on its own from null data or an empty field; repeated
     * calls reset every section.
     */
    private void initUserInfoVisibility() {
        if (userInformation != null && !TextUtils.isEmpty(userInformation.getAvatarUrl())) {
            headImageView.setVisibility(VISIBLE);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(new ColorDrawable(Color.WHITE));
            builder.showImageOnFail(new ColorDrawable(Color.WHITE));
            builder.showImageOnLoading(new ColorDrawable(Color.WHITE));
            builder.setScaleType(ImageView.ScaleType.CENTER_CROP);
            builder.setTapToRetryEnabled(false);
            // White drawables stand in while loading, on failure and for an empty URL; the avatar
            // is center-cropped and rounded through RoundParams.
            RoundParams roundParams = new RoundParams(DeviceUtil.getPixelFromDip(32), 0, Color.WHITE);
            builder.setRoundParams(roundParams);
            CtripImageLoader.getInstance().displayImage(userInformation.getAvatarUrl(), headImageView, builder.build());
        } else {
            headImageView.setVisibility(GONE);
        }

        if (userInformation != null && !TextUtils.isEmpty(userInformation.getVFlagUrl())) {
            headFlagImageView.setVisibility(VISIBLE);
            DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
            builder.showImageForEmptyUri(new ColorDrawable(Color.WHITE));
            builder.showImageOnFail(new ColorDrawable(Color.WHITE));
            builder.showImageOnLoading(new ColorDrawable(Color.WHITE));
            builder.setScaleType(ImageView.ScaleType.FIT_CENTER);
            builder.setTapToRetryEnabled(false);
            // The badge keeps its aspect ratio with FIT_CENTER and is not rounded.
            CtripImageLoader.getInstance().displayImage(userInformation.getVFlagUrl(), headFlagImageView, builder.build());
        } else {
            headFlagImageView.setVisibility(GONE);
        }

        if (userInformation != null && !TextUtils.isEmpty(userInformation.getName())) {
            usernameTv.setVisibility(VISIBLE);
            usernameTv.setText(userInformation.getName());
        } else {
            usernameTv.setVisibility(GONE);
        }
        if (userInformation != null && !TextUtils.isEmpty(userInformation.getContent())) {
            usercontentTv.setVisibility(VISIBLE);
            usercontentTv.setText(userInformation.getContent());
            // The text and background colors come from the data when they parse, otherwise from
            // fixed fallback colors.
            String contentColor = null;
            if(userInformation!=null){
                contentColor = userInformation.getContentColor();
            }
            String contentColorBg = null;
            if(userInformation!=null){
                contentColorBg = userInformation.getContentBgColor();
            }

            usercontentTv.setTextColor(getParseColor(contentColor,"#FFC054"));
            usercontentTv.setBackground(getContentBackground(getParseColor(contentColorBg,"#33FFC054")));
        } else {
            usercontentTv.setVisibility(GONE);
        }

        if (userInformation != null && !TextUtils.isEmpty(userInformation.getAttentionTitle())) {
            attentionTvLayout.setVisibility(VISIBLE);
            attentionTv.setText(userInformation.getAttentionTitle());
        } else {
            attentionTvLayout.setVisibility(GONE);
        }

    }

    /**
     * Returns the parsed color for a non-empty string; a null or empty string, or one
     * Color.parseColor rejects (logged), falls back to defaultColorString, which must itself
     * parse. For example, "red" parses, while "abc" throws and yields the default.
     */
    private int getParseColor(String colorString,String defaultColorString){
        try{
            if(!TextUtils.isEmpty((colorString))){
                return Color.parseColor(colorString);
            }
        }catch (Exception exception){
            exception.printStackTrace();
        }
        return Color.parseColor(defaultColorString);
    }

    private GradientDrawable getContentBackground(int color){
        // mutate() gives this view its own drawable state, so recoloring does not change other
        // drawables loaded from the same resource; the cast needs the resource to be a
        // GradientDrawable shape.
        GradientDrawable gradientDrawable  = (GradientDrawable)getResources().getDrawable(R.drawable.common_gallery_head_view_content_bg).mutate();
        gradientDrawable.setColor(color);
        return gradientDrawable;
    }

    @Override
    public void onClick(View v) {
        // Avatar and name share one action: open the jump URL when present, then notify the
        // listener whether or not a URL existed.
        if (v == userHeadLayout || v == userNameLayout) {
            if (userInformation != null && !TextUtils.isEmpty(userInformation.getAvatarJumpUrl())) {
                VideoPlayerExternalApiProvider.openUri(getContext(), userInformation.getAvatarJumpUrl());
            }
            if (onClickHeadUserInfoListener != null) {
                onClickHeadUserInfoListener.onClickUserHead();
            }
        } else if (v == attentionTvLayout) {
            // Clearing the title in the shared data object keeps the button hidden if the same
            // data is bound again.
            userInformation.setAttentionTitle(null);
            attentionTvLayout.setVisibility(GONE);
            if(onClickHeadUserInfoListener!=null){
                onClickHeadUserInfoListener.onClickAttention();
            }
        }
    }

    /**
     * Returns 0 for null input; otherwise returns the text width in pixels, truncated to an int.
     */
    private static int getTextViewLength(TextView textView, String text) {
        if (text == null || textView == null) {
            return 0;
        }
        return (int) textView.getPaint().measureText(text);
    }

    public void setOnClickHeadInfoListener(OnClickHeadUserInfoListener onClickHeadInfoListener) {
        this.onClickHeadUserInfoListener = onClickHeadInfoListener;
    }

    public interface OnClickHeadUserInfoListener {
        void onClickUserHead();

        void onClickAttention();
    }
}
