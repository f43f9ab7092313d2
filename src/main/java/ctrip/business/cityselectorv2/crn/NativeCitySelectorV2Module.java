/*
 * React Native module, registered as "CitySelectorV2", that opens the native city selector from
 * script. openCitySelector reads its parameters from a JSON string or from the map itself, then
 * builds a CitySelectorConfig. That config's callback forwards selections and cancellations to the
 * script callback and clear clicks to the event center. The selector is opened on the UI thread
 * with the current activity. The script receives a success map with the chosen city, a failure map
 * with code 1 on cancel when needCancel is set, or code -1 when the parameters are unusable or no
 * activity is available.
 */
package ctrip.business.cityselectorv2.crn;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.facebook.fbreact.specs.NativeCitySelectorV2Spec;
import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.module.annotations.ReactModule;

import ctrip.android.basebusiness.eventbus.CtripEventCenter;
import ctrip.android.reactnative.manager.CRNPluginManager;
import ctrip.business.cityselectorv2.CitySelector;
import ctrip.business.cityselectorv2.config.CitySelectorConfig;
import ctrip.business.cityselectorv2.config.custom.transformer.CitySelectorTransformer;
import ctrip.business.cityselectorv2.config.custom.transformer.CitySelectorTransformers;
import ctrip.business.cityselectorv2.data.bean.CitySelectorCityModel;
import ctrip.business.cityselectorv2.data.bean.CitySelectorClearModel;
import ctrip.business.cityselectorv2.data.bean.CitySelectorModel;
import ctrip.business.cityselectorv2.data.bean.CitySelectorSearchModel;
import ctrip.crn.utils.ReactNativeJson;
import ctrip.foundation.ProguardKeep;
import ctrip.foundation.util.JsonUtils;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.threadUtils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@ReactModule(name = "CitySelectorV2")
public class NativeCitySelectorV2Module extends NativeCitySelectorV2Spec {

  public NativeCitySelectorV2Module(ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public String getName() {
    return "CitySelectorV2";
  }

  /**
   * These are the only accepted locationCityType values. Any other value, including null, finds no
   * transformer, so the config builder falls back to the hotel one.
   */
  private final static String HTL_LOCATION_TRANSFORMER = "htl";
  private final static String GS_LOCATION_TRANSFORMER = "gs";

  private static Map<String, CitySelectorTransformer> sTransformerMap;

  static {
    sTransformerMap = new HashMap<>();
    sTransformerMap.put(HTL_LOCATION_TRANSFORMER, CitySelectorTransformers.htl());
    sTransformerMap.put(GS_LOCATION_TRANSFORMER, CitySelectorTransformers.gs());
  }

  @Override
  public void openCitySelector(ReadableMap params, final Callback callback) {
    CitySelectorParams citySelectorParams = null;
    // Two input forms are accepted. Either "citySelectorJsonData" holds a JSON string that
    // fastjson parses, or the whole map is converted field by field. If the key is present but the
    // string is empty, the params stay null and the call fails.
    if (params != null && params.hasKey("citySelectorJsonData")) {
      String jsonData = params.getString("citySelectorJsonData");
      if (StringUtil.isNotEmpty(jsonData)) {
        citySelectorParams =
            com.alibaba.fastjson.JSON.parseObject(jsonData, CitySelectorParams.class);
      }
    } else {
      citySelectorParams = ReactNativeJson.convertToPOJO(params, CitySelectorParams.class);
    }
    // Unusable input is reported once with code -1, and nothing is opened.
    if (citySelectorParams == null) {
      CRNPluginManager.gotoCallback(callback,
          CRNPluginManager.buildFailedMap(-1, "Parameters is illegal!"));
      return;
    }

    // Copied into a final local so the anonymous callback below can read it.
    final boolean needCancel = citySelectorParams.needCancel;

    CitySelectorTransformer transformer =
        sTransformerMap.get(citySelectorParams.locationCityType);

    CitySelectorConfig.CitySelectorExtendCallback citySelectorCallback =
        new CitySelectorConfig.CitySelectorExtendCallback() {
          @Override
          public void onClearClick(CitySelectorClearModel clearModel) {
            // Clear clicks are not sent to the script callback. The model is serialized and posted
            // to the event center as "CitySelectoOnClearClick", and any failure along the way is
            // swallowed.
            try {
              CtripEventCenter.getInstance()
                  .sendMessage("CitySelectoOnClearClick", new JSONObject(JsonUtils.toJson(clearModel)));
            } catch (Exception e) {
            }
          }

          @Override
          public void onSelected(CitySelectorCityModel cityModel) {
            // The city model is converted to a fastjson object and then into a React Native map,
            // which is passed with the success map.
            com.alibaba.fastjson.JSONObject result =
                (com.alibaba.fastjson.JSONObject) com.alibaba.fastjson.JSON.toJSON(cityModel);
            CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildSuccessMap(),
                ReactNativeJson.convertJsonToMap(result));
          }

          @Override
          public void onCancel() {
            // needCancel defaults to false, so unless the caller asks for it, a cancel produces no
            // script callback at all.
            if (needCancel) {
              CRNPluginManager.gotoCallback(callback, CRNPluginManager.buildFailedMap(1, "cancel"),
                  new WritableNativeMap());
            }
          }
        };

    final CitySelectorConfig config = CitySelectorConfig.newBuilder()
        .biztype(citySelectorParams.bizType)
        .pageId(citySelectorParams.pageId)
        .searchModel(citySelectorParams.searchModel)
        .selectorModel(citySelectorParams.selectorModel)
        .transformer(transformer)
        .callback(citySelectorCallback).build();


    // The activity is read when the runnable runs on the UI thread, not when the call arrives. If
    // no activity is available, the script gets failure code -1 instead.
    ThreadUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity != null) {
          CitySelector.open(currentActivity, config);
        } else {
          CRNPluginManager.gotoCallback(callback,
              CRNPluginManager.buildFailedMap(-1,"Callback Error"));
        }
      }
    });
  }

  /**
   * Parameter holder filled either by fastjson or by ReactNativeJson through its public fields.
   * Unset fields stay null, and needCancel stays false.
   */
  @ProguardKeep
  public static class CitySelectorParams {
    public String bizType;
    public String pageId;
    public CitySelectorSearchModel searchModel;
    public CitySelectorModel selectorModel;
    public String locationCityType;
    public boolean needCancel = false;

  }
}
