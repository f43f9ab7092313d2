/*
 * Flutter plugin named "PhotoBrowser". Its showWithScrollCallback method converts the call's JSON
 * arguments into gallery parameters with fastjson and opens the native photo detail page, marking
 * the caller as Flutter.
 */
package ctrip.business.plugin.flutter;

import android.app.Activity;

import ctrip.android.flutter.callnative.CTBaseFlutterPlugin;
import ctrip.android.flutter.callnative.CTFlutterPluginMethod;
import ctrip.business.plugin.InvokFromPlatform;
import ctrip.business.plugin.crn.module.NativePhotoBrowserModule;
import ctrip.business.plugin.task.OpenNativePhotoViewDetailPageTask;
import ctrip.foundation.ProguardKeep;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodChannel;

import org.json.JSONObject;

@ProguardKeep
public class FlutterPhotoBrowserPlugin extends CTBaseFlutterPlugin {

  @CTFlutterPluginMethod
  public void showWithScrollCallback(
      Activity activity,
      FlutterEngine flutterEngine,
      JSONObject argument,
      MethodChannel.Result result) {

    NativePhotoBrowserModule.GalleryShowParams model = null;
    // A parse failure is only printed; model stays null and is still passed to open.
    try {
      model = com.alibaba.fastjson.JSONObject.parseObject(argument.toString(), NativePhotoBrowserModule.GalleryShowParams.class);
    } catch (Exception e) {
      e.printStackTrace();
    }

    // This method never replies through the MethodChannel result.
    OpenNativePhotoViewDetailPageTask.open(activity, model, InvokFromPlatform.FLUTTER);
  }

  public String getPluginName() {
    return "PhotoBrowser";
  }
}
