/*
 * Exposes a native loading layout to React Native under the name CRNLoadingView. The view is
 * inflated from a layout resource taken from CRNConfig's UI config, and its back button is wired
 * to the fragment of whichever base activity is current when the button is tapped. Props reach the
 * setters through a generated delegate built in the constructor. Each setter passes its value
 * straight to the layout, and only clearBgColor turns its flag into a colour first.
 */
package ctrip.android.reactnative.views;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManagerDelegate;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.viewmanagers.CRNLoadingViewManagerDelegate;
import com.facebook.react.viewmanagers.CRNLoadingViewManagerInterface;

import ctrip.android.reactnative.CRNBaseActivity;
import ctrip.android.reactnative.CRNConfig;
import ctrip.android.reactnative.preloadv2.CRNBaseActivityV2;

@ReactModule(name = LoadingViewManager.NAME)
public class LoadingViewManager extends SimpleViewManager<CtripLoadingLayout>
        implements CRNLoadingViewManagerInterface<CtripLoadingLayout> {
    /**
     * JS finds the component by this name, and getName returns the same constant, so the
     * annotation and the runtime name always agree.
     */
    public static final String NAME = "CRNLoadingView";

    /**
     * Generated delegate that maps incoming prop names onto the setters below. It is built once
     * per manager and handed out by getDelegate.
     */
    private final ViewManagerDelegate<CtripLoadingLayout> mDelegate;

    public LoadingViewManager() {
        mDelegate = new CRNLoadingViewManagerDelegate<>(this);
    }

    @ReactProp(name = "needBack")
    @Override
    public void setNeedBack(CtripLoadingLayout view, boolean value) {
        view.showLoading(value);
    }

    @ReactProp(name = "loadingText")
    @Override
    public void setLoadingText(CtripLoadingLayout view, String value) {
        view.setLoadingText(value);
    }


    @ReactProp(name = "clearBgColor")
    @Override
    public void setClearBgColor(CtripLoadingLayout view, boolean value) {
        // A true flag gives Color.TRANSPARENT and false gives Color.WHITE, so the background is
        // cleared only when clearBgColor is true.
        if (value == true) {
            view.setBgColor(Color.TRANSPARENT);
        } else {
            view.setBgColor(Color.WHITE);
        }
    }

    @ReactProp(name = "centerText")
    @Override
    public void setCenterText(CtripLoadingLayout view, boolean value) {
        view.setAsLoadingComponent(value);
    }

    @NonNull
    @Override
    protected CtripLoadingLayout createViewInstance(@NonNull ThemedReactContext reactContext) {
        // The layout is inflated with a null parent, so no parent layout params apply at
        // inflation. The resource id is read from the UI config on every creation.
        CtripLoadingLayout ulBackBar = (CtripLoadingLayout) LayoutInflater.from(reactContext).inflate(CRNConfig.getUiConfig().getCRNLoadingViewResId(), null);
        // 导航栏返回点击事件
        ulBackBar.setBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The activity is looked up when the click happens, not when the view is created,
                // so the back press goes to whatever activity is in front at that moment.
                Activity activity = CRNConfig.getContextConfig().getCurrentActivity();
                // Only the two base activity types are handled. Any other activity, or a null
                // fragment, makes the click do nothing.
                if (activity instanceof CRNBaseActivity) {
                    if (((CRNBaseActivity) activity).getCRNBaseFragment() != null)
                        ((CRNBaseActivity) activity).getCRNBaseFragment().goBack();
                } else if (activity instanceof CRNBaseActivityV2) {
                    if (((CRNBaseActivityV2) activity).getCRNBaseFragment() != null)
                        ((CRNBaseActivityV2) activity).getCRNBaseFragment().goBack();
                }
            }
        });
        return ulBackBar;
    }

    @Nullable
    @Override
    protected ViewManagerDelegate<CtripLoadingLayout> getDelegate() {
        return mDelegate;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
