/*
 * Orders discount brands so that, among entries with the same brand id, the one with the larger
 * discountAmount comes first. Entries of different brands, or with equal amounts, compare as 0.
 */
package ctrip.android.pay.view.viewmodel;

import java.util.Comparator;
import java.util.Objects;

public class SortByDiscountModel implements Comparator<DiscountSupportBrand> {
    @Override
    public int compare(DiscountSupportBrand o1, DiscountSupportBrand o2) {

        if (Objects.equals(o1.getBrandId(), o2.getBrandId())) {
            if (o1.getPDiscountInformationModel().discountAmount < o2.getPDiscountInformationModel().discountAmount){
                return 1;
            }else if (o1.getPDiscountInformationModel().discountAmount > o2.getPDiscountInformationModel().discountAmount){
                return -1;
            }
        }
        return 0;
    }
}
