/*
 * Serves as the login module's bus endpoint, routing string action names to the login singletons
 * and static helpers. Construction wires BusinessLogin so its commands go out through
 * SOTPBusinessHandler.sendServer. doDataJob handles synchronous actions and either returns a value
 * (booleans boxed, restoreLoginStatus as "T"/"F") or performs a side effect and returns null.
 * doAsyncDataJob reports outcomes by calling the listener with strings such as "success", "fail"
 * or a numeric code; some branches never call it. Both URL entry points do nothing.
 */
package ctrip.android.login.bus;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Base64;

import ctrip.android.basebusiness.activity.CtripBaseActivity;
import ctrip.android.basebusiness.eventbus.CtripEventBus;
import ctrip.android.bus.BusObject;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.login.CtripLoginModel;
import ctrip.android.login.enums.LoginWidgetTypeEnum;
import ctrip.android.login.event.LoginEvents;
import ctrip.android.login.interfaces.ILoginSenderInterface;
import ctrip.android.login.manager.LoginManager;
import ctrip.android.login.manager.LoginUtil;
import ctrip.android.login.network.BusinessLogin;
import ctrip.android.login.network.sender.LoginSender;
import ctrip.android.login.network.sender.UnbinderQunaerSender;
import ctrip.android.login.network.serverapi.manager.LoginHttpServiceManager;
import ctrip.android.login.network.serverapi.model.LoginUserInfoModel;
import ctrip.android.login.network.serverapi.model.LoginUserInfoV2Model;
import ctrip.android.login.provider.LoginUserInfoViewModel;
import ctrip.android.login.provider.User;
import ctrip.android.login.util.LoginUBTLogUtil;
import ctrip.android.login.util.ThirdLoginUtil;
import ctrip.android.view.slideviewlib.ISlideCheckAPI;
import ctrip.business.BusinessRequestEntity;
import ctrip.business.BusinessResponseEntity;
import ctrip.business.comm.SOTPClient;
import ctrip.common.sotp.SOTPBusinessHandler;
import ctrip.foundation.util.StringUtil;

public class LoginBusObject extends BusObject {
	public LoginBusObject(String busObjName) {
		super(busObjName);
		// Installs the sender BusinessLogin uses to execute commands; this happens in every
		// constructor call.
		BusinessLogin.getInstance().setLoginSenderInterface(SOTPBusinessHandler::sendServer);
	}
	
	@Override
	public Object doDataJob(Context context, String action, Object... obj) {
		// Stays null for side-effect actions; most query actions return from inside their branch
		// instead.
		Object returnObject = null;
		Object firstParam = null;
		// Only firstParam is guarded here. Most branches index obj directly, so obj must hold the
		// arguments they read.
		if(obj != null && obj.length > 0)
			firstParam = obj[0];

		// Matching is case-insensitive for every action except getCachedUserID and getUserAuth,
		// which use exact equals.
		if("login/ExecCommand".equalsIgnoreCase(action)) {
			// firstParam is null when obj is null or empty, and that null is passed through to
			// execCommand.
			returnObject = BusinessLogin.getInstance().execCommand((BusinessRequestEntity) firstParam);
		}
		else if("login/chagnePasswordResponse".equalsIgnoreCase(action)){
			LoginEvents.ChangePasswordEvent changePasswordEvent = new LoginEvents.ChangePasswordEvent();
			// Unboxing throws NullPointerException if obj[0] is null and ClassCastException if it
			// is not a Boolean.
			changePasswordEvent.success = (Boolean) obj[0];
			CtripEventBus.post(changePasswordEvent);
		}
		else if("login/doUserLoginbWithUri".equalsIgnoreCase(action)){
			// this builder is created and discarded
			new CtripLoginModel.LoginModelBuilder(2, "");
			// Expects obj[0] to be the CtripBaseActivity and obj[1] the Uri.
			CtripLoginModel.LoginModelBuilder builder = new CtripLoginModel.LoginModelBuilder(1, "");
			builder.setBWithExtraTask(true).setUri((Uri)obj[1]);
			CtripLoginManager.goLogin(builder.creat(), ((CtripBaseActivity)obj[0]));
		}
		else if("login/logOutByLoginCheck".equalsIgnoreCase(action)){
			LoginUtil.logOutByLoginCheck();
		}
		else if("login/logOut".equalsIgnoreCase(action)){
			LoginUtil.logOut();
		}
		else if("login/handleLoginSuccessResponse".equalsIgnoreCase(action)){
			LoginSender.getInstance().handleLoginSuccessResponse((LoginUserInfoViewModel)obj[0], true);
		}
		else if("login/restoreLoginStatus".equalsIgnoreCase(action)){
			// The result is reported as the string "T" or "F", not as a Boolean.
			return LoginSender.getInstance().restoreLoginStatus((Handler) obj[0]) ? "T" : "F";
		}
		else if("login/isLoginTicketValid".equalsIgnoreCase(action)){
			return Boolean.valueOf(LoginUtil.getInstance().isLoginTicketValid());
		}
		else if("login/sendCheckLoginStatusByTicket".equalsIgnoreCase(action)){
			// obj[0] is the user model and obj[1] the Handler, in that order.
			return Boolean.valueOf(LoginSender.getInstance().sendCheckLoginStatusByTicket((LoginUserInfoViewModel)obj[0], (Handler) obj[1]));
		}
		else if("login/sendGetUserInfoNew".equalsIgnoreCase(action)){
			return Boolean.valueOf(LoginSender.getInstance().sendGetUserInfoNew((Handler) obj[0]));
		}
		else if("login/safeGetUserModel".equalsIgnoreCase(action)){
			return LoginManager.safeGetUserModel();
		}
		else if("login/isLoginOut".equalsIgnoreCase(action)){
			return Boolean.valueOf(LoginManager.isLoginOut());
		}
		else if("login/isMemberLogin".equalsIgnoreCase(action)){
			return Boolean.valueOf(LoginManager.isMemberLogin());
		}
		else if("login/isNonMemberLogin".equalsIgnoreCase(action)){
			return Boolean.valueOf(LoginManager.isNonMemberLogin());
		}
		else if("login/getUserModel".equalsIgnoreCase(action)){
			return LoginManager.getUserModel();
		}
		else if("login/getCachedUserModel".equalsIgnoreCase(action)){
			return LoginManager.getCachedUserModel();
		}
		else if("login/getLoginTicket".equalsIgnoreCase(action)){
			return LoginManager.getLoginTicket();
		}
		else if("login/updateLoginTicket".equalsIgnoreCase(action)){
			LoginManager.updateLoginTicket((String)obj[0]);
		}
		else if("login/updateLoginStatus".equalsIgnoreCase(action)){
			// A null obj[0] throws NullPointerException when unboxed to int.
			LoginManager.updateLoginStatus((Integer)obj[0]);
		}
		else if("login/updateUserModel".equalsIgnoreCase(action)){
			LoginManager.updateUserModel((LoginUserInfoViewModel)obj[0]);
		}
		else if("login/updateLoginSession".equalsIgnoreCase(action)){
			// Both strings are passed in the order they appear in obj.
			LoginManager.updateLoginSession((String)obj[0], (String)obj[1]);
		}
		else if("login/getLoginSessionForKey".equalsIgnoreCase(action)){
			return LoginManager.getLoginSessionForKey((String)obj[0]);
		}
		else if("login/forceloginSuccess".equalsIgnoreCase(action)){
			// The finish event is posted before the LoginBaseEvent, so subscribers see them in
			// that order.
			LoginEvents.FinishLoginActivityEvent finishLoginActivityEvent = new LoginEvents.FinishLoginActivityEvent();
			finishLoginActivityEvent.success = true;
			CtripEventBus.post(finishLoginActivityEvent);
			CtripEventBus.post(new LoginEvents.LoginBaseEvent(true, ""));
		}
		else if("login/qunarUnBindWithUId".equalsIgnoreCase(action)){
			// Nothing happens, and the caller gets no signal, unless context is a
			// CtripBaseActivity and obj[1] is an unbind callback; context itself is not passed on.
			if(context != null && context instanceof CtripBaseActivity){
				if(obj[1] instanceof CtripLoginManager.QunaerUnBindCallback) {
					UnbinderQunaerSender.qunaerUnBindWithUID((String)obj[0], (CtripLoginManager.QunaerUnBindCallback)obj[1]);
				}
			}
		}
		else if("login/qunarUnBindWithOpenId".equalsIgnoreCase(action)){
			if(context != null && context instanceof CtripBaseActivity){
				if(obj[1] instanceof CtripLoginManager.QunaerUnBindCallback) {
					UnbinderQunaerSender.qunaerUnBindWithOpenId((String)obj[0], (CtripLoginManager.QunaerUnBindCallback)obj[1]);
				}
			}
		}
		else if("login/otherPushSubscribe".equalsIgnoreCase(action)){
			// Takes the same path as login/ExecCommand, running obj[0] through BusinessLogin.
			returnObject = BusinessLogin.getInstance().execCommand((BusinessRequestEntity) firstParam);
		}
		else if("login/getCachedUserID".equals(action)) {
			return User.getCachedUserID();
		}
		else if("login/getUserAuth".equals(action)) {
			return User.getUserAuth();
		}
		else if("login/openMiniProgram".equalsIgnoreCase(action)) {
			// All five arguments are optional and type-checked, and each falls back to a default:
			// "" for user name, path and schema key, 0 for type, and no token exchange.
			if(context != null && context instanceof CtripBaseActivity){
				final CtripBaseActivity activity = (CtripBaseActivity)context;
				String userName = "";
                int len = obj != null ? obj.length : 0;
                if(len > 0 && obj[0] != null && obj[0] instanceof String){
                    userName = (String) obj[0];
                }
                String path = "";
                if(len > 1 && obj[1] != null && obj[1] instanceof String){
                	// '+' belongs to the Base64 alphabet and becomes a space when a query string
                	// is form-decoded, so spaces are turned back before decoding. The fix is
                	// written back into the caller's array.
                	if(((String) obj[1]).contains(" ")){
                		obj[1] = ((String) obj[1]).replace(" ", "+");
                	}
                    try {
                        // Invalid Base64 only prints the stack trace, and path stays "".
                        path = new String(Base64.decode((String) obj[1],Base64.NO_WRAP),"utf-8");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                int miniprogramType = 0;
                if(len > 2 && obj[2] != null && obj[2] instanceof Integer){
                    miniprogramType = (int) obj[2];
                }
                String tripSchemaKey = "";
                boolean exchange = false;
                if(len > 3 && obj[3] != null && obj[3] instanceof Integer){
                	int flag = (int)obj[3];
                	// The token exchange runs only when obj[3] is exactly the integer 1.
                	exchange = flag == 1 ? true : false;
                }
                if(len > 4 && obj[4] != null && obj[4] instanceof String){
                    tripSchemaKey = (String)obj[4];
                }
                // With exchange on, an auth token is fetched first. A non-empty token is merged
                // into the path by setupPath, while an empty token or a failure opens the mini
                // program with the original path.
                if(exchange){

                	// Final copies let the anonymous callback capture the values resolved above.
                	final String pathF = path;
					final String userNameF = userName;
					final int miniprogramTypeF = miniprogramType;
					final String tripSchemaKeyF = tripSchemaKey;
                    LoginSender.getInstance().sendExchangeAuthToken(activity, new LoginHttpServiceManager.CallBack<String>() {
                        @Override
                        public void onSuccess(String model) {
                            String updatePath = pathF;
                            if(!StringUtil.emptyOrNull(model)){
                                updatePath = LoginUtil.getInstance().setupPath(pathF, model);
                            }
                            ThirdLoginUtil.getInstance().openMiniProgram(activity,userNameF, updatePath,miniprogramTypeF,tripSchemaKeyF);
                        }

                        @Override
                        public void onFailed() {
                            ThirdLoginUtil.getInstance().openMiniProgram(activity,userNameF, pathF,miniprogramTypeF,tripSchemaKeyF);
                        }
                    });
                }else {
                    ThirdLoginUtil.getInstance().openMiniProgram(activity,userName, path,miniprogramType,tripSchemaKey);
                }
			}
		}
		return returnObject;
	}

	@Override
	public void doAsyncDataJob(Context context, String action, final BusObject.AsyncCallResultListener listener, Object... obj) {
		if ("login/jumpToMemberLoginWithBlock".equalsIgnoreCase(action)) {
			// obj[0] is read before any length check, so obj must be non-null with at least one
			// element. A null activity returns without ever calling the listener.
			Activity fragmentActivity = (Activity)obj[0];
			if (fragmentActivity == null) {
				return;
			}
			// Optional extras: obj[1] forces login (default false), obj[2] sets the mode (default
			// 1), and obj[3] is forwarded to setBLookOrderByMobile (default false).
			int length = obj == null ? 0 : obj.length;
			boolean isForceLogin = false;
			if (length >= 2 && obj[1] != null && obj[1] instanceof Boolean) {
				isForceLogin = ((Boolean) obj[1]).booleanValue();
			}
			int mode = 1;
			if (length >= 3 && obj[2] != null && obj[2] instanceof Integer) {
				mode = ((Integer) obj[2]).intValue();
			}
			boolean isClearTask = false;
			if (length >= 4 && obj[3] != null && obj[3] instanceof Boolean) {
				isClearTask = ((Boolean) obj[3]).booleanValue();
			}
			CtripLoginModel.LoginModelBuilder builder = new CtripLoginModel.LoginModelBuilder(mode);
			builder.setBLookOrderByMobile(isClearTask);
			builder.setBForceLogin(isForceLogin);
			// This branch opens the login screen and never calls the listener.
			CtripLoginManager.goLogin(builder.creat(), fragmentActivity);
		}
		else if ("login/sendLogin".equalsIgnoreCase(action)) {
			// obj[0] and obj[1] must be Strings. Any SOTP error reports "fail"; otherwise the
			// result is "success" whatever the response holds.
			LoginSender.getInstance().sendLogin((String)obj[0], (String)obj[1], "", LoginWidgetTypeEnum.NormalType, false, new ILoginSenderInterface() {
				
				@Override
				public void sendCallback(String tag, BusinessResponseEntity resp, SOTPClient.SOTPError error) {
					if (error == null) {
						listener.asyncCallResult("success");
					}
					else {
						listener.asyncCallResult("fail");
					}
				}
			});
		}
		else if ("login/checkLogin".equalsIgnoreCase(action)) {
			// No cached model or an empty authentication answers "-1208" at once without a
			// request. Otherwise the server's return code comes back as a decimal string, or
			// "-1001" on failure. Each outcome is also traced.
			LoginUserInfoViewModel mode = LoginManager.getUserModel();
			if (mode == null || StringUtil.emptyOrNull(mode.authentication)) {
				listener.asyncCallResult("-1208");
				LoginUBTLogUtil.traceCheckLoginResult(-1208);
			}
			else {
				LoginSender.getInstance().checkLogin(mode.authentication, false, new LoginHttpServiceManager.CallBack<LoginUserInfoModel>() {
					
					@Override
					public void onSuccess(LoginUserInfoModel returnValue) {
						// Assumes resultStatus is present in a successful response.
						int returnCode = returnValue.resultStatus.returnCode;
						listener.asyncCallResult(""+returnCode);
						LoginUBTLogUtil.traceCheckLoginResult(returnCode);
					}
					
					@Override
					public void onFailed() {
						listener.asyncCallResult("-1001");
						LoginUBTLogUtil.traceCheckLoginResult(-1001);
					}
				});
			}
		}
		else if("login/sendThirdPartLogin".equalsIgnoreCase(action)) {
			int len = obj == null ? 0 : obj.length ;
			// All three arguments must be non-null Strings; otherwise no request is sent and the
			// listener is never called.
			if (len >= 3 && obj[0] != null && obj[0] instanceof String
					 && obj[1] != null && obj[1] instanceof String
					 && obj[2] != null && obj[2] instanceof String) {
				String appId = (String) obj[0];
				String accessCode = (String) obj[1];
				String token = (String) obj[2];
				LoginSender.getInstance().sendThirdPartLogin(appId, accessCode, token, new LoginHttpServiceManager.CallBack<LoginUserInfoV2Model>() {
					
					@Override
					public void onSuccess(LoginUserInfoV2Model returnValue) {
						// The return code is reported as a string, for example 0 becomes "0".
						listener.asyncCallResult(""+returnValue.returnCode);
					}
					
					@Override
					public void onFailed() {
						listener.asyncCallResult("-1001");
					}
				});
			}
		}
		else if ("login/sendNonMemberLogin".equalsIgnoreCase(action)) {
			// Like sendLogin, the outcome is only "success" or "fail", depending on whether an
			// SOTP error came back.
			LoginSender.getInstance().sendNotMemberLogin(new ILoginSenderInterface() {
				
				@Override
				public void sendCallback(String tag, BusinessResponseEntity resp, SOTPClient.SOTPError error) {
					if (error == null) {
						listener.asyncCallResult("success");
					}
					else {
						listener.asyncCallResult("fail");
					}
				}
			});
		}
		else if ("login/slideCheck".equalsIgnoreCase(action)) {
			// obj: isShowLoading, appid (the captcha's business id), businessSite (its scene); the
			// caller hears "success" with the token and rid, "fail" or "cancel"
			String appId = obj != null && obj.length > 1 ? (String) obj[1] : null;
			// A short or null obj gives null ids, and non-String values throw ClassCastException.
			// obj[0] is not read here.
			String site = obj != null && obj.length > 2 ? (String) obj[2] : null;
			LoginUtil.getInstance().getISlideCheckAPI(appId, site).startSlideCheck(new ISlideCheckAPI.SlideCheckListener() {
				@Override
				public void onSuccess(String token, String rid) {
					// Only success passes extra values: the token and the rid, after the status
					// string.
					listener.asyncCallResult("success", token, rid);
				}

				@Override
				public void onFail(String message) {
					listener.asyncCallResult("fail");
				}

				@Override
				public void onCancel() {
					listener.asyncCallResult("cancel");
				}
			});
		}
		else if("login/sendFastRegist".equalsIgnoreCase(action)) {
			// obj[0] must be a String; the listener gets "success" or "fail" as in the other
			// sender branches.
			LoginSender.getInstance().sendFastRegist((String)obj[0], new ILoginSenderInterface() {
				@Override
				public void sendCallback(String tag, BusinessResponseEntity resp, SOTPClient.SOTPError error) {
					if (error == null) {
						listener.asyncCallResult("success");
					}
					else {
						listener.asyncCallResult("fail");
					}
				}
			});
		}
	}
	
	@Override
	public Object doURLJob(Context context, String action) {
		// Every URL action returns null.
		return null;
	}
	
	/**
	 * Ignores every action and never calls the listener.
	 */
	@Override
	public void doAsyncURLJob(Context context, String action, BusObject.AsyncCallResultListener listener){
		
	}

}
