/*
 * Swaps the app-wide BaseUIBusinessConfig for one that captures the exchange model passed to
 * getTargetNow. It then calls showFullPageLoading on a minimal CtripPayBaseFragment and checks the
 * captured model. The config is global state, so the original is read first and put back in
 * finally. Without that, later tests would run with the capturing config.
 */
package ctrip.android.pay.view.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import ctrip.android.basebusiness.BaseUIConfig;
import ctrip.android.basebusiness.pagedata.CacheBean;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;
import ctrip.android.pay.widget.CtripLoadingLayout;
import ctrip.common.MainApplication;

/** The full-page loading sends the sender's request for the page, with the loading layout listening. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class CtripPayBaseFragmentTest {

    @Test
    public void fullPageLoadingSendsTheRequestWithTheLoadingLayout() {
        final List<CtripBussinessExchangeModel> sent = new ArrayList<>();
        // Saved before the swap so the finally block can restore the app's own config.
        BaseUIConfig.BaseUIBusinessConfig appConfig = BaseUIConfig.getBaseUIBusinessConfig();
        // Reuses the current log config, so only the business config changes.
        BaseUIConfig.init(BaseUIConfig.getBaseUILogConfig(), new BaseUIConfig.BaseUIBusinessConfig() {
            @Override public void goNext(Class clazz, CacheBean cacheBean, CtripBussinessExchangeModel model, Fragment context, FragmentActivity activity) { }
            // Only getTargetNow records; goNext is a no-op, so one entry means the request went
            // out as a direct send.
            @Override public void getTargetNow(CtripBussinessExchangeModel model, Fragment context, FragmentActivity activity) { sent.add(model); }
            @Override public Map<String, Integer> getConstantCode() { return null; }
        });
        try {
            // Empty hooks and a null view: the fragment is never attached, so only
            // showFullPageLoading is exercised.
            CtripPayBaseFragment fragment = new CtripPayBaseFragment() {
                @Override protected View getView(LayoutInflater inflater) { return null; }
                @Override protected void initViews(View v) { }
                @Override protected void initData() { }
                @Override protected void initListeners() { }
                @Override protected void initPresenters() { }
            };
            CtripLoadingLayout loading = new CtripLoadingLayout(RuntimeEnvironment.getApplication());
            // Set directly because no view is built; this instance is expected among the request's
            // listeners.
            fragment.mCtripLoadingLayout = loading;
            SenderResultModel sender = new SenderResultModel();
            fragment.showFullPageLoading(sender);
            assertEquals(1, sent.size());
            // Same instance, showing the sender's model is handed through rather than rebuilt.
            assertSame(sender, sent.get(0).getResultModel());
            // The loading layout is registered as a server interface, so it hears the request's
            // progress.
            assertTrue(sent.get(0).getServerInterface().contains(loading));
        } finally {
            BaseUIConfig.init(BaseUIConfig.getBaseUILogConfig(), appConfig);
        }
    }
}
