/*
 * Billing-address and card-holder details for a card, with a test for emptiness and a formatter
 * that joins the filled fields into display text. getBillAddress calls isEmpty and applies the
 * same ID-card completeness rule. As a result, a partly filled idCardModel neither makes the model
 * non-empty nor appears in the text. clone copies the model and yields null on failure.
 */
package ctrip.android.pay.business.viewmodel;

import android.text.TextUtils;

import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel;
import ctrip.business.ViewModel;

public class BillAddressViewModel extends ViewModel {
    public BillAddressViewModel() {
    }

    /**
     * 手机号(带区号) 格式:区号-手机号
     */
    public String contractPhoneNum = "";
    /**
     * 邮编
     */
    public String postNo = "";
    /**
     * 邮箱地址
     */
    public String email = "";
    /**
     * 国家(不同的代码来区分)
     * 01-中国 02-菲律宾 03-泰国 04-印尼 05-马来西亚 06-澳门 07-韩国 08-土耳其 09-俄罗斯联邦 10-沙特阿拉伯
     * 11-阿联酋 12-越南 13-中国香港 14-台湾省
     * 99-其他国家
     */
    public String country = "";
    /**
     * 省
     */
    public String province = "";
    /**
     * 市
     */
    public String city = "";

    /**
     * 具体街道地址
     */
    public String address = "";
    /**
     * 卡持有人姓名：英文/俄语 2-40，中文 2-20
     * 特殊字符需要过滤掉(纯英文存放时值和长度改变，存放值+逗号，长度为50)
     */
    public String cardHolder = "";
    /**
     * 超链接更新用户信息返回的身份证信息
     **/
    public IDCardChildModel idCardModel = new IDCardChildModel();

    /**
     * True only when every text field is empty and the ID card is unusable: idCardModel is null,
     * its name or number is empty, or its type is 0. A card with both name and number but type 0
     * still counts as empty.
     */
    public boolean isEmpty() {
        boolean result = false;
        if (TextUtils.isEmpty(cardHolder)
                && (idCardModel == null
                || (TextUtils.isEmpty(idCardModel.idCardName) || TextUtils.isEmpty(idCardModel.iDCardNo) || idCardModel.iDCardType == 0))
                && TextUtils.isEmpty(contractPhoneNum)
                && TextUtils.isEmpty(postNo)
                && TextUtils.isEmpty(email)
                && TextUtils.isEmpty(country)
                && TextUtils.isEmpty(province)
                && TextUtils.isEmpty(city)
                && TextUtils.isEmpty(address)) {
            result = true;
        }

        return result;
    }

    /**
     * Builds lines in a fixed order, each ending in a period: the holder, then the ID name and
     * number on two lines, then address, city, province, country and postcode joined by commas on
     * one line, then email, then phone. Example: holder A, address Road, city X, country 01 and
     * email e give the lines "A.", "Road,X,01." and "e.". With no address, the city group is
     * appended directly after the previous period on the same line.
     */
    public String getBillAddress() {
        StringBuilder sb = new StringBuilder();

        if (!isEmpty()) {
            if (!TextUtils.isEmpty(cardHolder)) {
                sb.append(cardHolder);
                sb.append(".");
            }

            if (idCardModel != null && !TextUtils.isEmpty(idCardModel.idCardName) && !TextUtils.isEmpty(idCardModel.iDCardNo) && idCardModel.iDCardType != 0) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(idCardModel.idCardName);
                sb.append(".");
                sb.append("\n");
                sb.append(idCardModel.iDCardNo);
                sb.append(".");
            }

            if (!TextUtils.isEmpty(address)) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(address);
                sb.append(",");
            }

            if (!TextUtils.isEmpty(city)) {
                sb.append(city);
                sb.append(",");
            }
            if (!TextUtils.isEmpty(province)) {
                sb.append(province);
                sb.append(",");
            }
            if (!TextUtils.isEmpty(country)) {
                sb.append(country);
                sb.append(",");
            }
            if (!TextUtils.isEmpty(postNo)) {
                sb.append(postNo);
                sb.append(",");
            }

            // Only the comma-joined address group can leave a trailing comma here, so replacing
            // the last character with a period closes that line. If the group was empty, the last
            // character is already a period or the builder is empty, and nothing changes.
            int length = sb.length();
            if (length > 0 && ",".equals(sb.substring(length - 1, length))) {
                sb.replace(length - 1, length, ".");

            }

            if (!TextUtils.isEmpty(email)) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(email);
                sb.append(".");
            }
            if (!TextUtils.isEmpty(contractPhoneNum)) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append(contractPhoneNum);
                sb.append(".");
            }
        }
        return sb.toString();
    }

    @Override
    public BillAddressViewModel clone() {
        try {
            return (BillAddressViewModel) super.clone();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
