/*
 * Holds a styled description title and content plus a list of detail entries. Both setters copy
 * the given text into a private subclass of SpannableString that implements Serializable. Passing
 * null leaves the previous value in place.
 */
package ctrip.business.pay.bus.model;

import android.text.Spannable;
import android.text.SpannableString;

import ctrip.business.ViewModel;

import java.io.Serializable;
import java.util.ArrayList;

public class PayOrderAdditionalInfoModel extends ViewModel {
    private Spannable dectriptionContent;
    private Spannable descriptionTitle;
    public ArrayList<PayOrderAdditionalDetailInfoModel> detailInfoList;

    public void setDectriptionContent(SpannableString content) {
        if (content != null) {
            dectriptionContent = new SpannableStringForSerialize(content);
        }
    }

    public Spannable getDescriptionTitle() {
        return descriptionTitle;
    }

    public void setDescriptionTitle(SpannableString descriptionTitle) {
        if (descriptionTitle != null) {
            this.descriptionTitle = new SpannableStringForSerialize(descriptionTitle);
        }
    }

    public Spannable getDescriptionContent() {
        return dectriptionContent;
    }

    private static class SpannableStringForSerialize extends SpannableString implements Serializable {
        /**
         * SpannableString's constructor copies the characters and any spans, so later span changes
         * on the caller's text do not reach the model.
         */
        public SpannableStringForSerialize(CharSequence text) {
            super(text);
        }
    }
}
