/*
 * Base fragment that fixes the setup order for pay screens: presenters are prepared in onCreate,
 * then onCreateView inflates the view and binds views, listeners and data before attaching the
 * loading layout's callback. The loading layout is the one piece of shared state, reported as the
 * only server interface and attached to every full-page request. The business callbacks are empty,
 * so subclasses override only the results they handle.
 */
package ctrip.android.pay.view.qrcode;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ctrip.android.basebusiness.sotp.BaseServerInterface;
import ctrip.android.basebusiness.sotp.models.ResponseModel;
import ctrip.android.basebusiness.sotp.models.SenderResultModel;
import ctrip.android.pay.widget.CtripLoadingCallBackListener;
import ctrip.android.pay.widget.CtripLoadingLayout;
import ctrip.business.sotp.CtripServerManager;
import ctrip.common.view.CtripServiceFragment;
import ctrip.android.common.sotp.CtripBussinessExchangeModel;

import java.util.ArrayList;

public abstract class CtripPayBaseFragment extends CtripServiceFragment implements CtripLoadingCallBackListener{
    protected CtripLoadingLayout mCtripLoadingLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initPresenters();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getView(inflater);
        initViews(view);
        initListeners();
        initData();
        // A subclass must assign mCtripLoadingLayout inside getView or initViews, because this
        // check runs after them; a layout assigned later never gets this fragment as its listener.
        if(mCtripLoadingLayout != null)
            mCtripLoadingLayout.setCallBackListener(this);
        return view;
    }

    @Override
    public ArrayList<BaseServerInterface> getServerInterfaces(String tag) {
        ArrayList<BaseServerInterface> interfaceList = new ArrayList<>();
        // The list holds zero or one entry, whatever the tag, and is empty while no loading layout
        // exists.
        if (mCtripLoadingLayout != null) {
            interfaceList.add(mCtripLoadingLayout);
        }
        return interfaceList;
    }

    @Override
    public void businessCancel(String tag, ResponseModel responseModel) {

    }

    @Override
    public void businessFail(String tag, ResponseModel responseModel, boolean inBackEnd) {

    }

    @Override
    public void businessSuccess(String tag, ResponseModel responseModel, boolean sharkData) {

    }

    protected abstract View getView(LayoutInflater inflater);

    protected abstract void initViews(View v);

    protected abstract void initData();

    protected abstract void initListeners();

    protected abstract void initPresenters();

    /**
     * 阻断整个页面的loading状态
     */
    protected void showFullPageLoading(SenderResultModel sender){
        // Without a loading layout the request is not sent at all, rather than sent without
        // blocking UI.
        if(mCtripLoadingLayout == null){
            return;
        }
        // 构造Builder
        CtripBussinessExchangeModel.BussinessSendModelBuilder bussinessSendModelBuilder =
                new CtripBussinessExchangeModel.BussinessSendModelBuilder(sender);
        // 设置相关的属性
        bussinessSendModelBuilder.setJumpFirst(false);
        // The loading layout is added as a server interface so it tracks the request, this
        // fragment receives the business callbacks, and mCtripBaseActivity hosts the call.
        CtripServerManager.getTargetNow(bussinessSendModelBuilder.addServerInterface(mCtripLoadingLayout).create(), this, mCtripBaseActivity);
    }

}
