/* Stand-in for the CRN copy of the React Native WebView component (react-native-webview, not served
 * by a Maven registry): its package gives CRN pages one view, "RNCWebView", a platform WebView that
 * loads the page its "source" prop names (a uri, or inline html). */
package ctrip.business.crnwebview;

import android.webkit.WebView;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Collections;
import java.util.List;

public class RNCWebViewPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new RNCWebViewManager());
    }

    public static class RNCWebViewManager extends SimpleViewManager<WebView> {

        @Override
        public String getName() {
            return "RNCWebView";
        }

        @Override
        protected WebView createViewInstance(ThemedReactContext reactContext) {
            WebView webView = new WebView(reactContext);
            webView.getSettings().setJavaScriptEnabled(true);
            return webView;
        }

        @ReactProp(name = "source")
        public void setSource(WebView view, ReadableMap source) {
            if (source == null) {
                return;
            }
            if (source.hasKey("html")) {
                String baseUrl = source.hasKey("baseUrl") ? source.getString("baseUrl") : null;
                view.loadDataWithBaseURL(baseUrl, source.getString("html"), "text/html", "UTF-8", null);
            } else if (source.hasKey("uri")) {
                view.loadUrl(source.getString("uri"));
            }
        }
    }
}
