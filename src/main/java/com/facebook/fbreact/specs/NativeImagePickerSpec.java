/*
 * Gives JavaScript eight image operations under NAME, all asynchronous. None blocks the JS thread,
 * and each reports back only through its Callback, which React Native lets be invoked at most
 * once.
 */
package com.facebook.fbreact.specs;

import com.facebook.react.bridge.Callback;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.turbomodule.core.interfaces.TurboModule;

import javax.annotation.Nonnull;

public abstract class NativeImagePickerSpec extends ReactContextBaseJavaModule implements TurboModule {
    public static final String NAME = "ImagePicker";

    public NativeImagePickerSpec(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    @Nonnull
    public String getName() {
        return NAME;
    }

    /**
     * This name, spelled as it is, is what JS calls; renaming it breaks callers at runtime, not at
     * compile time.
     */
    @ReactMethod
    public abstract void latestAssest(ReadableMap param, Callback callback);

    @ReactMethod
    public abstract void savePhoto(ReadableMap param, Callback callback);

    @ReactMethod
    public abstract void selectImages(ReadableMap param, Callback callback);

    @ReactMethod
    public abstract void selectAndUploadImages(ReadableMap param, Callback callback);

    /**
     * Takes the files as a separate ReadableArray plus an options map, unlike the single-map
     * methods above.
     */
    @ReactMethod
    public abstract void uploadVideos(ReadableArray fileList, ReadableMap params, Callback callback);

    @ReactMethod
    public abstract void uploadImages(ReadableArray fileList, ReadableMap params, Callback callback);

    @ReactMethod
    public abstract void imageToBase64(ReadableMap param, Callback callback);

    @ReactMethod
    public abstract void combinePreviewImageUrl(ReadableMap param, Callback callback);
}
