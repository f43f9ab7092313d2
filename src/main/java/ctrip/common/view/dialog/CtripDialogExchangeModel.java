/*
 * Holds the text, flags, size and listeners for one dialog. Every getter reads straight through to
 * the wrapped builder, so the model holds no values of its own apart from the cancel listener
 * copied at construction. The builder is what gets serialized into fragment arguments.
 * CtripBaseDialogFragmentV2 and its subclasses call creat() on it to get a fresh model. The
 * builder's listener fields are transient, so a builder restored from serialized arguments has
 * them null.
 */
package ctrip.common.view.dialog;

import android.view.Gravity;
import android.view.View;

import java.io.Serializable;

/**
 * What an alert or loading dialog shows: built with CtripDialogExchangeModelBuilder, handed to
 * CtripDialogManager, and rebuilt from the builder by the dialog fragment.
 */
public class CtripDialogExchangeModel implements Serializable {

    /**
     * The builder is shared, not copied. Changes made through it after creat() show in every
     * getter of this model.
     */
    public CtripDialogExchangeModelBuilder ctripDialogExchangeModelBuilder;
    /**
     * Copied once at construction. The negative and positive listeners, by contrast, are read from
     * the builder on each call.
     */
    public View.OnClickListener compatibilityListener;

    public CtripDialogExchangeModel(CtripDialogExchangeModelBuilder builder) {
        this.ctripDialogExchangeModelBuilder = builder;
        this.compatibilityListener = builder.compatibilityCancelListener;
    }

    /**
     * Type and tag come only from the builder's constructor and cannot be changed later.
     */
    public CtripDialogType getDialogType() {
        return ctripDialogExchangeModelBuilder.dialogType;
    }

    public String getTag() {
        return ctripDialogExchangeModelBuilder.tag;
    }

    public CharSequence getDialogTitle() {
        return ctripDialogExchangeModelBuilder.dialogTitle;
    }

    public CharSequence getDialogContext() {
        return ctripDialogExchangeModelBuilder.dialogContext;
    }

    public CharSequence getDialogSubContext() {
        return ctripDialogExchangeModelBuilder.dialogSubContext;
    }

    public String getPostiveText() {
        return ctripDialogExchangeModelBuilder.postiveText;
    }

    public String getNegativeText() {
        return ctripDialogExchangeModelBuilder.negativeText;
    }

    public String getSingleText() {
        return ctripDialogExchangeModelBuilder.singleText;
    }

    /**
     * The base fragment passes this to setCancelable.
     */
    public boolean isBackable() {
        return ctripDialogExchangeModelBuilder.isBackable;
    }

    /**
     * The base fragment copies this into bIsSpaceable, which mSpaceClickListener checks before
     * closing.
     */
    public boolean isSpaceable() {
        return ctripDialogExchangeModelBuilder.isSpaceable;
    }

    /**
     * CtripProcessDialogFragmentV2 reads this to show or hide its cancel button.
     */
    public boolean isBussinessCancleable() {
        return ctripDialogExchangeModelBuilder.isBussinessCancleable;
    }

    public boolean isSingleLine() {
        return ctripDialogExchangeModelBuilder.isSingleLine;
    }

    /**
     * The base fragment copies this into mHasTitle.
     */
    public boolean isHasTitle() {
        return ctripDialogExchangeModelBuilder.hasTitle;
    }

    public boolean isStatusBarTransparent() {
        return ctripDialogExchangeModelBuilder.statusBarTransparent;
    }

    /**
     * Gravity.CENTER unless the builder was given another value.
     */
    public int getGravity() {
        return ctripDialogExchangeModelBuilder.gravity;
    }

    /**
     * Width and height are 0 when never set. Nothing here gives 0 a special meaning; callers
     * decide how to treat it.
     */
    public int getWidth() {
        return ctripDialogExchangeModelBuilder.width;
    }

    public int getHeight() {
        return ctripDialogExchangeModelBuilder.height;
    }

    /**
     * oldTag defaults to an empty string, and oldDialogType is null unless set.
     */
    public String getOldTag() {
        return ctripDialogExchangeModelBuilder.oldTag;
    }

    public CtripDialogType getOldCtripDialogType() {
        return ctripDialogExchangeModelBuilder.oldDialogType;
    }

    /**
     * These two are read live from the builder, so they are null once the builder has come back
     * from serialized arguments.
     */
    public View.OnClickListener getCompatibilityNegativeListener() {
        return ctripDialogExchangeModelBuilder.compatibilityNegativeListener;
    }

    public View.OnClickListener getCompatibilityPositiveListener() {
        return ctripDialogExchangeModelBuilder.compatibilityPositiveListener;
    }

    /**
     * Serializable so it can be stored in a Bundle under
     * CtripBaseDialogFragmentV2.DIALOG_MODEL_KEY. Every non-transient field, including the
     * CharSequence texts, must hold Serializable values for that to work.
     */
    public static class CtripDialogExchangeModelBuilder implements Serializable {
        /**
         * dialogType and tag are set only by the constructor; no setter changes them.
         */
        private CtripDialogType dialogType;
        private String tag;
        /**
         * Texts default to empty strings rather than null, so unset text reads as empty.
         */
        private CharSequence dialogTitle = "";
        private CharSequence dialogContext = "";
        private CharSequence dialogSubContext = "";
        private String postiveText = "";
        private String negativeText = "";
        private String singleText = "";
        /**
         * Every flag defaults to true except statusBarTransparent. A builder with no setters
         * called therefore gives a titled dialog that both the back key and a tap beside can
         * close.
         */
        private boolean isBackable = true;
        private boolean isSpaceable = true;
        private boolean isBussinessCancleable = true;
        private boolean isSingleLine = true;
        private boolean hasTitle = true;
        private boolean statusBarTransparent = false;
        private int gravity = Gravity.CENTER;
        private int width;
        private int height;
        private String oldTag = "";
        private CtripDialogType oldDialogType;
        /**
         * Transient, so these are not written when the builder is serialized. After a restore from
         * saved state they are null.
         */
        private transient View.OnClickListener compatibilityCancelListener;
        private transient View.OnClickListener compatibilityNegativeListener;
        private transient View.OnClickListener compatibilityPositiveListener;

        /**
         * Every setter returns this, so calls can be chained before creat().
         */
        public CtripDialogExchangeModelBuilder(CtripDialogType dialogType, String tag) {
            this.dialogType = dialogType;
            this.tag = tag;
        }

        public CtripDialogExchangeModelBuilder setDialogTitle(CharSequence dialogTitle) {
            this.dialogTitle = dialogTitle;
            return this;
        }

        public CtripDialogExchangeModelBuilder setDialogContext(CharSequence dialogContext) {
            this.dialogContext = dialogContext;
            return this;
        }

        public CtripDialogExchangeModelBuilder setDialogSubContext(CharSequence dialogSubContext) {
            this.dialogSubContext = dialogSubContext;
            return this;
        }

        public CtripDialogExchangeModelBuilder setPostiveText(String postiveText) {
            this.postiveText = postiveText;
            return this;
        }

        public CtripDialogExchangeModelBuilder setNegativeText(String negativeText) {
            this.negativeText = negativeText;
            return this;
        }

        public CtripDialogExchangeModelBuilder setSingleText(String singleText) {
            this.singleText = singleText;
            return this;
        }

        /** Whether the back key closes the dialog. */
        public CtripDialogExchangeModelBuilder setBackable(boolean isBackable) {
            this.isBackable = isBackable;
            return this;
        }

        /** Whether a tap beside the dialog closes it. */
        public CtripDialogExchangeModelBuilder setSpaceable(boolean isSpaceable) {
            this.isSpaceable = isSpaceable;
            return this;
        }

        /** Whether a loading dialog offers a cancel button. */
        public CtripDialogExchangeModelBuilder setBussinessCancleable(boolean isBussinessCancleable) {
            this.isBussinessCancleable = isBussinessCancleable;
            return this;
        }

        public CtripDialogExchangeModelBuilder setSingleLine(boolean isSingleLine) {
            this.isSingleLine = isSingleLine;
            return this;
        }

        public CtripDialogExchangeModelBuilder setHasTitle(boolean hasTitle) {
            this.hasTitle = hasTitle;
            return this;
        }

        public CtripDialogExchangeModelBuilder setStatusBarTransparent(boolean statusBarTransparent) {
            this.statusBarTransparent = statusBarTransparent;
            return this;
        }

        public CtripDialogExchangeModelBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        public CtripDialogExchangeModelBuilder setWidth(int width) {
            this.width = width;
            return this;
        }

        public CtripDialogExchangeModelBuilder setHeight(int height) {
            this.height = height;
            return this;
        }

        /**
         * oldTag and oldDialogType are only stored and handed back by the model.
         */
        public CtripDialogExchangeModelBuilder setOldTag(String oldTag) {
            this.oldTag = oldTag;
            return this;
        }

        public CtripDialogExchangeModelBuilder setOldCtripDialogType(CtripDialogType oldDialogType) {
            this.oldDialogType = oldDialogType;
            return this;
        }

        /**
         * Only this listener is copied into the model's own compatibilityListener field.
         */
        public CtripDialogExchangeModelBuilder setCompatibilityCancelListener(View.OnClickListener listener) {
            this.compatibilityCancelListener = listener;
            return this;
        }

        public CtripDialogExchangeModelBuilder setCompatibilityNegativeListener(View.OnClickListener listener) {
            this.compatibilityNegativeListener = listener;
            return this;
        }

        public CtripDialogExchangeModelBuilder setCompatibilityPositiveListener(View.OnClickListener listener) {
            this.compatibilityPositiveListener = listener;
            return this;
        }

        /**
         * Each call makes a new model that wraps this same builder, so all models from one builder
         * share every value.
         */
        public CtripDialogExchangeModel creat() {
            return new CtripDialogExchangeModel(this);
        }
    }
}
