/*
 * Works with ID document type settings. Type codes arrive either as a "|"-separated string or as a
 * list of strings. Codes are resolved to IDCardChildModel entries through the shared map from
 * IdCardTypeData; the first-type lookups fall back to a new type-1 entry, and unknown codes in the
 * list builders are skipped. The list builders skip unknown codes and append an extra entry when
 * the code "0" is present. formatIDCardInput spaces out a document number for display.
 */
package ctrip.android.pay.business.utils;

import android.text.TextUtils;

import ctrip.android.basebusiness.utils.CommonUtil;
import ctrip.android.pay.business.idtype.IdCardTypeData;
import ctrip.android.pay.business.personinfo.idcard.IDCardChildModel;
import ctrip.foundation.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 证件辅助类
 */
public class IDCardUtil {
    /**
     * 获取排序中的第一个证件类型
     *
     * @param idCardTypeList 证件排序列表
     * @return 第一个证件，默认身份证
     */
    public static IDCardChildModel getFirstIDCardType(String idCardTypeList) {
        // Type 1 is used when the input is empty, unparsable or has an empty first segment.
        int idCardType = 1;
        if (!TextUtils.isEmpty(idCardTypeList)) {
            // Only the text before the first "|" is parsed, so "2|1|7" gives 2. A string starting
            // with "|" leaves an empty segment, and 1 is kept.
            if (idCardTypeList.contains("|")) {
                idCardTypeList = idCardTypeList.substring(0, idCardTypeList.indexOf("|"));
            }
            if (!TextUtils.isEmpty(idCardTypeList)) {
                try {
                    // A non-numeric segment is logged and the value stays 1.
                    idCardType = Integer.parseInt(idCardTypeList);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return findAssignIDCardType(idCardType);
    }

    /**
     * 获取排序中的第一个证件类型
     *
     * @param idCardTypeList 证件排序列表
     * @return 第一个证件，默认身份证
     */
    public static IDCardChildModel getFirstIDCardTypeV2(List<String> idCardTypeList) {
        int idCardType = 1;
        if (!CommonUtil.isListEmpty(idCardTypeList)) {
            try {
                // Only the first element is read. A null or non-numeric element throws
                // NumberFormatException here and leaves 1.
                idCardType = Integer.parseInt(idCardTypeList.get(0));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return findAssignIDCardType(idCardType);
    }

    /**
     * 查找指定证件类型
     *
     * @param idCardType 证件类型
     * @return 指定证件，找不到时返回默认身份证
     */
    public static IDCardChildModel findAssignIDCardType(int idCardType) {
        HashMap<Integer, IDCardChildModel> idCardChildModelHashMap = IdCardTypeData.getInstance().getIdCardTypeMap();
        IDCardChildModel result = null;
        // Both an empty or missing map and a code absent from the map give the default. The
        // default is a new object on each call.
        if (idCardChildModelHashMap != null && idCardChildModelHashMap.size() > 0) {
            result = idCardChildModelHashMap.get(idCardType);
        } else {
            return idCardTypeDefaultValue();
        }
        if (result == null) {
            return idCardTypeDefaultValue();
        }
        return result;
    }

    /**
     * 根据id获取idCard名称String，找不到时返回空串
     */
    public static String getIDCardNameStr(int idCardType) {
        // Unlike findAssignIDCardType, a miss here returns "" instead of the default entry.
        HashMap<Integer, IDCardChildModel> idCardChildModelHashMap = IdCardTypeData.getInstance().getIdCardTypeMap();
        IDCardChildModel result = null;
        if (idCardChildModelHashMap != null && idCardChildModelHashMap.size() > 0) {
            result = idCardChildModelHashMap.get(idCardType);
        }
        if (result == null) {
            return "";
        }
        return result.idCardName;
    }

    /**
     * 默认身份证
     */
    private static IDCardChildModel idCardTypeDefaultValue() {
        // A new instance is built on each call, so changes made by a caller do not carry over to
        // later defaults.
        IDCardChildModel idCardTypeDefaultValue = new IDCardChildModel();
        idCardTypeDefaultValue.iDCardType = 1;
        idCardTypeDefaultValue.idCardName = "身份证";
        return idCardTypeDefaultValue;
    }

    /**
     * 根据配置的策略获取证件列表
     *
     * @param idCardChildModels 证件配置字段，以“|”分隔
     * @param defaultStr        配置中含0时追加的证件名称
     * @return list
     */
    public static ArrayList<IDCardChildModel> getIdCardChildModels(String idCardChildModels, String defaultStr) {
        ArrayList<IDCardChildModel> mIDCardTypes = new ArrayList<>();
        if (StringUtil.emptyOrNull(idCardChildModels)) {
            return mIDCardTypes;
        }
        // The "|" is escaped because split takes a regex. Trailing empty tokens are dropped, and
        // an empty middle token fails to parse and is skipped.
        String[] idCardChildModelsArray = idCardChildModels.split("\\|");
        HashMap<Integer, IDCardChildModel> mIDTypesMap = IdCardTypeData.getInstance().getIdCardTypeMap();

        if (idCardChildModelsArray == null || mIDTypesMap == null) {
            return mIDCardTypes;
        }
        mIDCardTypes = new ArrayList<>();

        IDCardChildModel child = null;
        boolean viewAvailable = false;
        for (String idtype : idCardChildModelsArray) {
            // "0" is not looked up in the map. It only marks that the extra entry should be added
            // at the end, wherever it appears in the list. For example, "1|0|2" with defaultStr
            // "Other" gives [type 1, type 2, Other(0)] when both types exist.
            if (idtype.equals("0")) {
                viewAvailable = true;
                child = null;
            } else {
                try {
                    child = mIDTypesMap.get(Integer.parseInt(idtype));
                } catch (
                        NumberFormatException e) {
                    e.printStackTrace();
                    child = null;
                }
            }
            // Unknown or unparsable codes are skipped. A repeated code is added each time it
            // appears.
            if (child != null)
                mIDCardTypes.add(child);
        }
        // With an empty defaultStr, a "0" in the settings adds nothing.
        if (viewAvailable && !TextUtils.isEmpty(defaultStr)) {
            child = new IDCardChildModel();
            child.idCardName = defaultStr;
            child.iDCardType = 0;
            mIDCardTypes.add(child);
        }
        return mIDCardTypes;

    }

    /**
     * 根据配置的策略获取证件列表（列表形式的配置）
     *
     * @param idCardChildModels 证件配置字段
     * @param defaultStr        配置中含0时追加的证件名称
     * @return list
     */
    public static ArrayList<IDCardChildModel> getIdCardChildModelsV2(List<String> idCardChildModels, String defaultStr) {
        ArrayList<IDCardChildModel> mIDCardTypes = new ArrayList<>();
        if (CommonUtil.isListEmpty(idCardChildModels)) {
            return mIDCardTypes;
        }

        HashMap<Integer, IDCardChildModel> mIDTypesMap = IdCardTypeData.getInstance().getIdCardTypeMap();

        mIDCardTypes = new ArrayList<>();

        IDCardChildModel child = null;
        boolean viewAvailable = false;
        // Same rules as the string version, but the entries are already split.
        for (String idtype : idCardChildModels) {
            if (idtype.equals("0")) {
                viewAvailable = true;
                child = null;
            } else {
                try {
                    child = mIDTypesMap.get(Integer.parseInt(idtype));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                    child = null;
                }
            }
            if (child != null)
                mIDCardTypes.add(child);
        }
        if (viewAvailable && !TextUtils.isEmpty(defaultStr)) {
            child = new IDCardChildModel();
            child.idCardName = defaultStr;
            child.iDCardType = 0;
            mIDCardTypes.add(child);
        }
        return mIDCardTypes;

    }

    /**
     * 格式身份证，在第6位和第15位插入空格
     *
     * @param s          输入内容
     * @param formatType 为true时仅在长度超过分段位置时插入空格，为false时长度等于分段位置也插入
     * @return 格式化后的字符串
     */
    public static String formatIDCardInput(CharSequence s, boolean formatType) {
        //s.toString转StringBuilder去除空格
        StringBuilder stringBuilder = new StringBuilder(s.toString().replace(" ", ""));

        // The emptiness check runs after s.toString(), so a null s throws before reaching it.
        // Empty input returns "".
        if (TextUtils.isEmpty(s)) {
            return stringBuilder.toString();
        }
        //第一类
        if (formatType) {
            // Up to 6 characters are left unchanged. Example: "110101199001011234" becomes "110101
            // 19900101 1234", because after the first insert the length is 19 (more than 15).
            if (stringBuilder.length() <= 6) {
                return stringBuilder.toString();
            } else if (stringBuilder.length() > 6) {
                stringBuilder.insert(6, " ");
            }
            //原有空格向后顺延一个距离
            if (stringBuilder.length() > 15) {
                stringBuilder.insert(15, " ");
            }
        } else {
            //第二类
            if (stringBuilder.length() >= 6) {
                stringBuilder.insert(6, " ");
            }
            if (stringBuilder.length() >= 15) {
                stringBuilder.insert(15, " ");
            }
        }
        return stringBuilder.toString();
    }
}
