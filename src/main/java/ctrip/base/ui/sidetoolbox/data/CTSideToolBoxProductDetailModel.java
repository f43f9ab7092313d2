package ctrip.base.ui.sidetoolbox.data;

import android.text.SpannableString;

/**
 * A product card with a picture and a price.
 */
public class CTSideToolBoxProductDetailModel extends CTSideToolBoxProductModel {
    public SpannableString price;
}
