/*
 * Fetches a member's task data by ID over the SOA HTTP helper and broadcasts the outcome as a
 * GetMemberTaskEvent. The callback funnels both failure and success into one event builder. That
 * builder also calls CtripLoginManager.updateUserModel with the passed view model before posting
 * the event.
 */
package ctrip.android.login.network.sender;

import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.SOAHTTPHelperV2;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.enums.LoginWidgetTypeEnum;
import ctrip.android.login.enums.SceneType;
import ctrip.android.login.event.LoginEvents;
import ctrip.android.login.network.serverapi.GetMemberTaskByIdApi;
import ctrip.android.login.provider.LoginUserInfoViewModel;

public class LoginMemberByIdSender {

    /**
     * sceneType must be non-null because its code is read while building the request;
     * loginUserInfoViewModel and loginWidgetTypeEnum are captured by the callback and attached to
     * the event.
     */
    public static void getLoginMemberByIdTask(final SceneType sceneType, final LoginUserInfoViewModel loginUserInfoViewModel, final LoginWidgetTypeEnum loginWidgetTypeEnum) {
        if (loginUserInfoViewModel != null) {
            String userID = loginUserInfoViewModel.userID;
        }
        GetMemberTaskByIdApi.GetMemberTaskByIdRequest request = new GetMemberTaskByIdApi.GetMemberTaskByIdRequest(loginUserInfoViewModel, sceneType.getCode());
        SOAHTTPHelperV2.getInstance().sendRequest(request, GetMemberTaskByIdApi.GetMemberTaskByIdResponse.class, new SOAHTTPHelperV2.HttpCallback<GetMemberTaskByIdApi.GetMemberTaskByIdResponse>() {
            @Override
            public void onFailed(BaseHTTPRequest requestEntity, Exception exception) {
                // Network or parsing failure: the event reports false and carries no response.
                postEvent(false,null);
            }

            @Override
            public void onSuccess(GetMemberTaskByIdApi.GetMemberTaskByIdResponse responseEntity) {
                // Success needs both a non-null response and returnCode 0; for example returnCode
                // 2 still posts false but keeps the response for inspection.
                postEvent(responseEntity != null && 0 == responseEntity.returnCode,responseEntity);
            }

            private void postEvent(boolean result, GetMemberTaskByIdApi.GetMemberTaskByIdResponse responseEntity) {
                LoginEvents.GetMemberTaskEvent event = new LoginEvents.GetMemberTaskEvent(result, "", responseEntity, sceneType);
                event.setLogWidgetType(loginWidgetTypeEnum);
                event.setLoginUserInfoViewModel(loginUserInfoViewModel);
                // Runs on every outcome, before the event is posted.
                CtripLoginManager.updateUserModel(loginUserInfoViewModel);
                CtripEventBus.post(event);
            }
        });
    }
}
