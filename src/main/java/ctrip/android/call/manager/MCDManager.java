/*
 * Looks up mobile config JSON for a category through CtripMobileConfigManager and returns its
 * configJSON. When no config model is available and the category is the IVR evaluation key, it
 * returns a default built in code instead. The default holds three rating entries, each with a
 * subtitle, a title and five tags, and every text is paired with a localization key. For any other
 * category with no config, the result is null.
 */
package ctrip.android.call.manager;

import ctrip.android.service.mobileconfig.CtripMobileConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * the MobileConfig manager
 */
public class MCDManager
{
    /**
     *星级评选 关键字
     */
    private static final String DEFAULT_STAR_SUBTITLE = "哪些因素最影响您对本次服务的评分？";
    /**
     * The three title constants go to loop index 0, 1 and 2 of getDefaultIVREvaluationData, each
     * together with the title shark key of the same number.
     */
    private static final String DEFAULT_STAR1_TITLE = "极差";
    private static final String DEFAULT_STAR2_TITLE = "一般";
    private static final String DEFAULT_STAR3_TITLE = "极好";
    /**
     * The STAR1_3 tags fill entries 0 and 1, and the STAR4_5 tags fill entry 2, as the k < 2 test
     * below decides.
     */
    private static final String DEFAULT_STAR1_3_TAG1 = "通话质量差";
    private static final String DEFAULT_STAR1_3_TAG2 = "问题推荐不准";
    private static final String DEFAULT_STAR1_3_TAG3 = "不理解我的问题";
    private static final String DEFAULT_STAR1_3_TAG4 = "答案不清晰";
    private static final String DEFAULT_STAR1_3_TAG5 = "操作流程繁琐";
    private static final String DEFAULT_STAR4_5_TAG1 = "通话质量好";
    private static final String DEFAULT_STAR4_5_TAG2 = "推荐问题准确";
    private static final String DEFAULT_STAR4_5_TAG3 = "理解我的问题";
    private static final String DEFAULT_STAR4_5_TAG4 = "答案清晰有效";
    private static final String DEFAULT_STAR4_5_TAG5 = "操作流程简便";
    
    /**
     * 星级评价 shark Key
     */
    private static final String DEFAULT_STAR_SUBTITLE_SHARK_KEY = "key.VoIP.comment.Trip_four";
    /**
     * Each shark key is stored next to the default text with the same constant suffix: under
     * "explanationKey", "titleKey" or "localizationKey".
     */
    private static final String DEFAULT_STAR1_TITLE_SHARK_KEY = "key.VoIP.comment.Trip_two";
    private static final String DEFAULT_STAR2_TITLE_SHARK_KEY = "key.VoIP.comment.Trip_three1";
    private static final String DEFAULT_STAR3_TITLE_SHARK_KEY = "key.VoIP.comment.Trip_three";
    private static final String DEFAULT_STAR1_3_TAG1_SHARK_KEY = "key.VoIP.comment.Trip_10";
    private static final String DEFAULT_STAR1_3_TAG2_SHARK_KEY = "key.VoIP.comment.Trip_11";
    private static final String DEFAULT_STAR1_3_TAG3_SHARK_KEY = "key.VoIP.comment.Trip_12";
    private static final String DEFAULT_STAR1_3_TAG4_SHARK_KEY = "key.VoIP.comment.Trip_13";
    private static final String DEFAULT_STAR1_3_TAG5_SHARK_KEY = "key.VoIP.comment.Trip_14";
    private static final String DEFAULT_STAR4_5_TAG1_SHARK_KEY = "key.VoIP.comment.Trip_five";
    private static final String DEFAULT_STAR4_5_TAG2_SHARK_KEY = "key.VoIP.comment.Trip_six";
    private static final String DEFAULT_STAR4_5_TAG3_SHARK_KEY = "key.VoIP.comment.Trip_7";
    private static final String DEFAULT_STAR4_5_TAG4_SHARK_KEY = "key.VoIP.comment.Trip_8";
    private static final String DEFAULT_STAR4_5_TAG5_SHARK_KEY = "key.VoIP.comment.Trip_9";
    
    /**
     * dynamic mobilconfig key
     */
    private static final String KEY_EVALUATION_DATA_FOR_IVR = "GetEvaluationDataForIVR";

    /**
     * Get MCD from Dynamic MCD
     */
    public static JSONObject GetMobileConfigModel(String category)
    {
        JSONObject jsonObject = null;
        CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel = null;
        // When this finds no model, category must not be null, because the fallback test below
        // calls category.equals on it.
        ctripMobileConfigModel = CtripMobileConfigManager.getMobileConfigModelByCategory(category);
        if (ctripMobileConfigModel != null)
        {
            // A config found here takes precedence even for the IVR category, and the built-in
            // default is not merged into it.
            jsonObject = ctripMobileConfigModel.configJSON();
        }
        else if (category.equals(KEY_EVALUATION_DATA_FOR_IVR))
        {
            jsonObject = getDefaultIVREvaluationData();
        }
        return jsonObject;

    }

    /**
     * store the default evaluation data
     */
    private static JSONObject getDefaultIVREvaluationData()
    {
        try
        {
            JSONObject result = null;
            result = new JSONObject();
            JSONArray dataList = new JSONArray();
            // k runs 0, 1, 2, so exactly three entries are built, in order.
            for (int k = 0; k < 3; k++)
            {
                JSONObject all = new JSONObject();

                //Subtitle
                all.put("explanationKey", DEFAULT_STAR_SUBTITLE_SHARK_KEY);
                // Every entry gets the same subtitle text and key. Only the title and the tags
                // change with k.
                all.put("explanation", DEFAULT_STAR_SUBTITLE);

                //Title、Subject
                if (k == 0)
                {
                    all.put("title", DEFAULT_STAR1_TITLE);
                    all.put("titleKey", DEFAULT_STAR1_TITLE_SHARK_KEY);
                }
                else if (k == 1)
                {
                    all.put("title", DEFAULT_STAR2_TITLE);
                    all.put("titleKey", DEFAULT_STAR2_TITLE_SHARK_KEY);
                }
                else
                {
                    all.put("title", DEFAULT_STAR3_TITLE);
                    all.put("titleKey", DEFAULT_STAR3_TITLE_SHARK_KEY);
                }
                JSONObject tag1 = new JSONObject();
                JSONObject tag2 = new JSONObject();
                JSONObject tag3 = new JSONObject();
                JSONObject tag4 = new JSONObject();
                JSONObject tag5 = new JSONObject();
                //Subjects
                if (k < 2)
                {
                    //1～3
                    tag1.put("name",DEFAULT_STAR1_3_TAG1);
                    tag1.put("localizationKey", DEFAULT_STAR1_3_TAG1_SHARK_KEY);
                    tag2.put("name",DEFAULT_STAR1_3_TAG2);
                    tag2.put("localizationKey", DEFAULT_STAR1_3_TAG2_SHARK_KEY);
                    tag3.put("name",DEFAULT_STAR1_3_TAG3);
                    tag3.put("localizationKey", DEFAULT_STAR1_3_TAG3_SHARK_KEY);
                    tag4.put("name",DEFAULT_STAR1_3_TAG4);
                    tag4.put("localizationKey", DEFAULT_STAR1_3_TAG4_SHARK_KEY);
                    tag5.put("name",DEFAULT_STAR1_3_TAG5);
                    tag5.put("localizationKey", DEFAULT_STAR1_3_TAG5_SHARK_KEY);
                }
                else
                {
                    //4～5
                    tag1.put("name",DEFAULT_STAR4_5_TAG1);
                    tag1.put("localizationKey", DEFAULT_STAR4_5_TAG1_SHARK_KEY);
                    tag2.put("name",DEFAULT_STAR4_5_TAG2);
                    tag2.put("localizationKey", DEFAULT_STAR4_5_TAG2_SHARK_KEY);
                    tag3.put("name",DEFAULT_STAR4_5_TAG3);
                    tag3.put("localizationKey", DEFAULT_STAR4_5_TAG3_SHARK_KEY);
                    tag4.put("name",DEFAULT_STAR4_5_TAG4);
                    tag4.put("localizationKey", DEFAULT_STAR4_5_TAG4_SHARK_KEY);
                    tag5.put("name",DEFAULT_STAR4_5_TAG5);
                    tag5.put("localizationKey", DEFAULT_STAR4_5_TAG5_SHARK_KEY);
                }
                // The tags go into the array in the fixed order tag1 to tag5, so their index
                // matches the constant's number.
                JSONArray tagDataList = new JSONArray();
                tagDataList.put(tag1);
                tagDataList.put(tag2);
                tagDataList.put(tag3);
                tagDataList.put(tag4);
                tagDataList.put(tag5);
                all.put("tagDataList", tagDataList);
                dataList.put(all);
            }
            // The result has the shape {"dataList":[{explanationKey, explanation, title, titleKey,
            // tagDataList:[{name, localizationKey} ×5]} ×3]}.
            result.put("dataList", dataList);
            return result;
        }
        catch (Exception e)
        {
            // Any exception while building the JSON gives null, and GetMobileConfigModel passes
            // that null on unchanged.
            e.printStackTrace();
            return null;
        }
    }

}
