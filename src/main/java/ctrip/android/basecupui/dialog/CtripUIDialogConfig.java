/*
 * Holds the settings a CtripUIDialog reads when it builds its view: a title, a message, up to
 * three button texts with their click listeners, cancelability and the layout type. Every setter
 * returns the same instance so calls can be chained, for example new
 * CtripUIDialogConfig(type).setTitle(t).setPrimaryBtnText(ok). The type is given at construction
 * and can be replaced with setDialogType. The remark text, the custom view and the banner drawable
 * are only stored and returned as set.
 */
package ctrip.android.basecupui.dialog;

import android.graphics.drawable.Drawable;
import android.view.View;

@SuppressWarnings("JavaDoc")
public class CtripUIDialogConfig {

    private String title;
    private String text;
    private String primaryBtnText;
    /**
     * This listener belongs to button index 0. In the forced type it is read from the config at
     * click time, so replacing it later still takes effect there. Other types capture it when the
     * dialog is built.
     */
    private IBaseDialogInterface.IbuttonOnClickListener primaryBtnClickListener;
    /**
     * Minor button 0 (index 1) is used by the two-button and three-button types; minor button 1
     * (index 2) is used only by the three-button type.
     */
    private String minorBtn0Text;
    private IBaseDialogInterface.IbuttonOnClickListener minorBtn0ClickListener;
    private String minorBtn1Text;
    private IBaseDialogInterface.IbuttonOnClickListener minorBtn1ClickListener;
    private String remarkDesc;

    private View customerView;
    /**
     * This defaults to false, so the back key cannot cancel the dialog unless setCancelAble(true)
     * is called.
     */
    private boolean isCancelAble;
    private CtripUIDialogType dialogType;

    private Drawable bannerImgDrawable = null;

    /**
     * The type may be null, in which case CtripUIDialog runs no button builder.
     */
    public CtripUIDialogConfig(CtripUIDialogType type) {
        this.dialogType = type;
    }

    public Drawable getBannerImgDrawable() {
        return bannerImgDrawable;
    }

    public View getCustomerView() {
        return customerView;
    }

    public CtripUIDialogType getDialogType() {
        return dialogType;
    }

    public IBaseDialogInterface.IbuttonOnClickListener getMinorBtn0ClickListener() {
        return minorBtn0ClickListener;
    }

    public String getMinorBtn0Text() {
        return minorBtn0Text;
    }

    public IBaseDialogInterface.IbuttonOnClickListener getMinorBtn1ClickListener() {
        return minorBtn1ClickListener;
    }

    public String getMinorBtn1Text() {
        return minorBtn1Text;
    }

    public IBaseDialogInterface.IbuttonOnClickListener getPrimaryBtnClickListener() {
        return primaryBtnClickListener;
    }

    public String getPrimaryBtnText() {
        return primaryBtnText;
    }

    public String getRemarkDesc() {
        return remarkDesc;
    }

    public String getText() {
        return this.text;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCancelAble() {
        return isCancelAble;
    }

    public CtripUIDialogConfig setBannerImgDrawable(Drawable bannerImgDrawable) {
        this.bannerImgDrawable = bannerImgDrawable;
        return this;
    }

    public CtripUIDialogConfig setCancelAble(boolean cancelAble) {
        isCancelAble = cancelAble;
        return this;
    }

    public CtripUIDialogConfig setCustomerView(View customerView) {
        this.customerView = customerView;
        return this;
    }

    public CtripUIDialogConfig setDialogType(CtripUIDialogType dialogType) {
        this.dialogType = dialogType;
        return this;
    }

    public CtripUIDialogConfig setMinorBtn0ClickListener(IBaseDialogInterface.IbuttonOnClickListener minorBtn0ClickListener) {
        this.minorBtn0ClickListener = minorBtn0ClickListener;
        return this;
    }

    public CtripUIDialogConfig setMinorBtn0Text(String minorBtn0Text) {
        this.minorBtn0Text = minorBtn0Text;
        return this;
    }

    public CtripUIDialogConfig setMinorBtn1ClickListener(IBaseDialogInterface.IbuttonOnClickListener minorBtn1ClickListener) {
        this.minorBtn1ClickListener = minorBtn1ClickListener;
        return this;
    }

    public CtripUIDialogConfig setMinorBtn1Text(String minorBtn1Text) {
        this.minorBtn1Text = minorBtn1Text;
        return this;
    }

    public CtripUIDialogConfig setPrimaryBtnClickListener(IBaseDialogInterface.IbuttonOnClickListener primaryBtnClickListener) {
        this.primaryBtnClickListener = primaryBtnClickListener;
        return this;
    }

    public CtripUIDialogConfig setPrimaryBtnText(String primaryBtnText) {
        this.primaryBtnText = primaryBtnText;
        return this;
    }

    public CtripUIDialogConfig setRemarkDesc(String remarkDesc) {
        this.remarkDesc = remarkDesc;
        return this;
    }

    public CtripUIDialogConfig setText(String text) {
        this.text = text;
        return this;
    }

    public CtripUIDialogConfig setTitle(String title) {
        this.title = title;
        return this;
    }


    /**
     * The single-choice and force types show one button, two-choice shows two side by side, and
     * multi-choice stacks three. The FORCE type differs only in that its button does not dismiss
     * the dialog.
     */
    public enum CtripUIDialogType {
        TITLE_TEXT_SINGLECHOICE_HORIZONTAL, TITLE_TEXT_TWOCHOICE_HORIZONTAL, TITLE_TEXT_MULTICHOICE_VERTICAL,
        TITLE_TEXT_SINGLECHOICE_HORIZONTAL_FORCE
    }
}
