/*
 * Holds the data for a feedback request and can build it from an org.json object. parseModel
 * copies the scalar fields with opt accessors, then turns the "questions" object into an
 * integer-keyed ordered map and the "imageUrls" array into a string list. An exception partway
 * stops parsing but still returns the partly filled model.
 */
package ctrip.base.ui.sidetoolbox.model;

import ctrip.foundation.ProguardKeep;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ProguardKeep
public class CommonFeedbackModel implements Serializable {

    /**
     * pageId "" and productType 9 are defaults only for the no-arg constructor; parseModel
     * overwrites both, and optInt gives 0 for a missing "productType", so a parsed model never
     * keeps 9 that way.
     */
    public String pageId = "";
    public int source;
    public int productType = 9;
    public String orderId;
    /**
     * Starts as an empty list, never null; parseModel replaces it only for a non-empty array, so a
     * missing or empty "imageUrls" leaves this list.
     */
    public List<String> imageUrls = new ArrayList<>();
    /**
     * Stays null unless the JSON holds a "questions" object.
     */
    public LinkedHashMap<Integer, String> questions;
    public String questionInVest;
    public String customerService;

    public CommonFeedbackModel() {
    }

    public CommonFeedbackModel(String pageId, int source, int productType) {
        this.pageId = pageId;
        this.source = source;
        this.productType = productType;
    }

    public static CommonFeedbackModel parseModel(JSONObject jsonObject) {
        // Null input gives null rather than an empty model.
        if (jsonObject == null) {
            return null;
        }
        CommonFeedbackModel feedbackModel = new CommonFeedbackModel();
        try {
            // optString returns "" for missing keys, so parsed string fields are "" rather than
            // null.
            feedbackModel.pageId = jsonObject.optString("pageId");
            feedbackModel.source = jsonObject.optInt("source");
            feedbackModel.productType = jsonObject.optInt("productType");
            feedbackModel.orderId = jsonObject.optString("orderId");
            feedbackModel.questionInVest = jsonObject.optString("questionInVest");
            feedbackModel.customerService = jsonObject.optString("customerService");

            JSONObject questionsObj = jsonObject.optJSONObject("questions");
            if (questionsObj != null) {
                LinkedHashMap<Integer, String> result = new LinkedHashMap<>();
                Iterator<String> keys = questionsObj.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    String value = questionsObj.get(key).toString();
                    // A non-numeric key such as "a" throws NumberFormatException; the catch below
                    // then leaves questions null, because the map is assigned only after the loop,
                    // and skips imageUrls too.
                    result.put(Integer.valueOf(key), value);
                }
                feedbackModel.questions = result;
            }

            JSONArray imageUrlArray = jsonObject.optJSONArray("imageUrls");
            if (imageUrlArray != null && imageUrlArray.length() > 0) {
                List<String> imageUrls = new ArrayList<>();
                for (int i = 0; i < imageUrlArray.length(); i++) {
                    // toString turns non-string entries into text, e.g. the number 5 becomes "5".
                    imageUrls.add(imageUrlArray.get(i).toString());
                }
                feedbackModel.imageUrls = imageUrls;
            }
        } catch (Exception e) {
            // malformed data: keep whatever was parsed so far
        }
        return feedbackModel;
    }
}
