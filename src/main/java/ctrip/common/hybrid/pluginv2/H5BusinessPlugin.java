/*
 * Bridges JavaScript calls from a hybrid web page to native features: invoice-title and contact
 * pickers, device info, tracking and metrics events, A/B test and mobile config lookups, wheel and
 * date pickers, business jobs chosen by type, and CRN instance preloading. Each
 * @JavascriptInterface method parses its raw command string into an H5URLCommand, reads the
 * arguments dictionary, and answers the page through callBackToH5 using the command's callback tag
 * name. Most handlers post their work to mHandler rather than running on the JavaScript bridge
 * thread; trackUBTJSLog, trackUBTJSLogV2, logGoogleRemarking and a few others act directly. The
 * invoice and contact pickers keep their callback name in a field between the request and the
 * later result, so a second request before the first result replaces it.
 */
package ctrip.common.hybrid.pluginv2;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.Fragment;

import ctrip.android.basebusiness.ui.wheel.CombWheelPickerView;
import ctrip.android.basebusiness.ui.wheel.OnWheelPickerCallback;
import ctrip.android.basebusiness.ui.wheeldatepicker.CtripWheelDatePickDialog;
import ctrip.android.basebusiness.utils.ContactsUtil;
import ctrip.android.basecupui.dialog.IBaseDialogInterface;
import ctrip.android.bus.Bus;
import ctrip.android.bus.BusObject;
import ctrip.android.pkg.PackageFilePath;
import ctrip.android.reactnative.CRNURL;
import ctrip.android.reactnative.manager.CRNInstanceManager;
import ctrip.android.service.abtest.CtripABTestingManager;
import ctrip.android.service.mobileconfig.CtripMobileConfigManager;
import ctrip.android.view.h5.plugin.H5Plugin;
import ctrip.android.view.h5v2.plugin.H5URLCommand;
import ctrip.android.view.h5v2.view.H5WebView;
import ctrip.business.util.ContactPermissionUtil;
import ctrip.common.R;
import ctrip.common.ubt.CtripActionLogUtil;
import ctrip.common.util.DeviceInfoUtil;
import ctrip.foundation.util.LogUtil;
import ctrip.foundation.util.StringUtil;
import ctrip.foundation.util.UBTLogPrivateUtil;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the web view's business event listener in init, so the overridden listener
 * methods here (readContact, callbackAddressToHybrid, getDeviceInfoByFragment) can be invoked from
 * the web view side as well as from the bridge methods.
 */
public class H5BusinessPlugin extends H5Plugin implements ctrip.android.view.h5v2.plugin.interfaces.event.H5BusinessEventListener {
	public static final String TAG = "Business_a";
	/**
	 * Set by chooseInvoiceTitle on the handler thread and read by mChooseInvoiceTitleCallback,
	 * which resets it to null after replying.
	 */
	private String selectInvoiceTitleCallbackName = null;
	/**
	 * Set by chooseContactFromAddressbook and read later by callbackAddressToHybrid; it is never
	 * reset, so a later contact result is sent to the most recent requester.
	 */
	private String chooseContactFromAddressbookCallbackName = null;
	/**
	 * Receives the invoice-title module's asynchronous answer; args[0] is cast to a fastjson
	 * object and its fields are copied into an org.json response for the page.
	 */
	private BusObject.AsyncCallResultListener mChooseInvoiceTitleCallback = new BusObject.AsyncCallResultListener() {
		@Override
		public void asyncCallResult(final String opcode, final Object... args) {

			JSONObject response = new JSONObject();
			try {
				com.alibaba.fastjson.JSONObject argsamsg = (com.alibaba.fastjson.JSONObject) args[0];
				// When the module passes null, no fields are copied and the page receives an empty
				// JSON object rather than null.
				if (argsamsg != null) {
					// The module's "title" field is renamed to "selectedInvoiceTitle" for the
					// page; every other field keeps its name.
					response.put("selectedInvoiceTitle",
							argsamsg.getString("title"));
					response.put("taxpayerNumber",
							argsamsg.getString("taxpayerNumber"));
					response.put("inforID", argsamsg.getString("inforID"));
					response.put("titleType", argsamsg.getString("titleType"));

					response.put("socialCreditCode",
							argsamsg.getString("socialCreditCode"));
					response.put("companyAddress",
							argsamsg.getString("companyAddress"));
					response.put("companyTelephone",
							argsamsg.getString("companyTelephone"));
					response.put("bankName",
							argsamsg.getString("bankName"));
					response.put("bankAccount",
							argsamsg.getString("bankAccount"));
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			// The reply goes out even if copying stopped on a JSONException, carrying whatever
			// fields were added before it; the name stays null until the next chooseInvoiceTitle
			// call.
			callBackToH5(selectInvoiceTitleCallbackName, response);
			selectInvoiceTitleCallbackName = null;

		}
	};
	/**
	 * Time in milliseconds of the last accepted showPickerView call; calls within 500 ms of it are
	 * dropped.
	 */
	private long mPickerLastTime = 0;

	@Override
	public void clear() {
		super.clear();
	};

	@Override
	public void init(H5WebView webView) {
		webView.setBusinessEventListener(this);
	}

	@Override
	public void getDeviceInfoByFragment(H5URLCommand command) {
		// Replies with whatever DeviceInfoUtil returns, with no permission check of its own,
		// unlike getDeviceInfo below.
		callBackToH5(command.getCallbackTagName(),
				DeviceInfoUtil.getDeviceInfo());
	}

	@JavascriptInterface
	public void chooseInvoiceTitle(final String command) {
		writeLog(command);
		final H5URLCommand cmd = new H5URLCommand(command);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Stored before the bus call so the listener finds the name when the module
				// answers.
				selectInvoiceTitleCallbackName = cmd.getCallbackTagName();
				String json = cmd.getArgumentsDict().optString(
						"selectedInvoiceTitle", "");
				// Without both an attached fragment and activity no bus call is made, so the page
				// gets no reply for this request.
				if (h5Fragment != null && h5Activity != null) {
					Bus.asyncCallData(h5Activity,
							"myctrip/choose_invoice_title",
							mChooseInvoiceTitleCallback, json);
				}
			}
		});
	}

	@JavascriptInterface
	public void showVoiceSearch(final String command) {
		writeLog(command);
		final H5URLCommand cmd = new H5URLCommand(command);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A missing or non-numeric businessType becomes 0 and is still passed to the voice
				// module.
				int businessType = cmd.getArgumentsDict().optInt("businessType",
						0);
				if (h5Activity != null) {
					Bus.callData(h5Activity, "voice/showVoiceFromInquire",
							businessType);
				}
				// The page is answered with null at once, whether or not the voice screen was
				// opened.
				callBackToH5(cmd.getCallbackTagName(), null);

			}
		});
	}

	@JavascriptInterface
	public void getDeviceInfo(final String command) {
		writeLog(command);
		// The command is kept in the inherited urlCommand field instead of being answered here;
		// request code 3 identifies this phone-state permission check, and nothing happens without
		// a fragment.
		urlCommand = new ctrip.android.view.h5.plugin.H5URLCommand(command);
		if (h5Fragment != null) {
			h5Fragment.checkPermissions(3,
					new String[] { Manifest.permission.READ_PHONE_STATE });
		}
	}

	@JavascriptInterface
	public void readVerificationCodeFromSMS(final String command) {
		writeLog(command);
		urlCommand = new ctrip.android.view.h5.plugin.H5URLCommand(command);
		JSONObject body = new JSONObject();
		try {
			// The reply always carries an empty verification code.
			body.put("verificationCode", "");

		} catch (Exception e) {
		}
		callBackToH5(urlCommand.getCallbackTagName(), body);
	}

	@JavascriptInterface
	public void checkAppPackageInfo(final String command) {
		writeLog(command);
		H5URLCommand urlCommand = new H5URLCommand(command);
		// Replies with null whatever the arguments are.
		callBackToH5(urlCommand.getCallbackTagName(), null);
	}

	@JavascriptInterface
	public void logGoogleRemarking(final String json) {
		writeLog(json);
		H5URLCommand urlCommand = new H5URLCommand(json);
		JSONObject dict = urlCommand.getArgumentsDict();
		if (dict != null) {
			JSONObject userInfo = dict.optJSONObject("userInfo");
			// The screen name passes through PackageFilePath.getRelativeFilePath; if the result is
			// empty, neither branch logs anything.
			String screenNameStr = PackageFilePath.getRelativeFilePath(dict
					.optString("screenName", ""));
			// With userInfo present a marketing event is logged with its entries as a map; without
			// it only a page view is logged. No reply is sent in either case.
			if (userInfo != null) {
				if (!StringUtil.emptyOrNull(screenNameStr))
					CtripActionLogUtil.logHybridMarketing(screenNameStr,
							getMapFromJson(userInfo));
			} else {
				if (!StringUtil.emptyOrNull(screenNameStr))
					CtripActionLogUtil.logPage4Hybrid(screenNameStr, null);
			}
		}
	}

	@Override
	public void callbackAddressToHybrid(Uri contactData) {
		// A null Uri answers the stored callback with null data and skips every contact lookup.
		if (contactData == null) {

			callBackToH5(this.chooseContactFromAddressbookCallbackName,
					null);
			return;
		}

		// parentActivity supplies the context for the contact queries.
		JSONObject jsonResult = wrapContactJson(parentActivity, contactData);

		ContactPermissionUtil.logCallBack(jsonResult, "hybrid");
		callBackToH5(this.chooseContactFromAddressbookCallbackName, jsonResult);
	}

	/**
	 * Builds a result with "name" and a one-element "phoneList"; both lookups use only the first
	 * id from getCurrentContacterIdV2, so one number is reported per pick.
	 */
	public static JSONObject wrapContactJson(Context context, Uri contactData) {
		JSONObject jsonResult = new JSONObject();
		long[] ids = ContactsUtil.getCurrentContacterIdV2(context, contactData);
		try {
			jsonResult.putOpt("name", ContactsUtil.getContactsNameV2(context,
					String.valueOf(ids[0])));

			String number = ContactsUtil.getContactPhoneNumberV2(context,
					String.valueOf(ids[0]));
			JSONArray phoneList = new JSONArray();
			JSONObject tempPhoneObj = new JSONObject();
			tempPhoneObj.put("电话", number); // just set this as Phone
			phoneList.put(tempPhoneObj);
			jsonResult.put("phoneList", phoneList);
		} catch (JSONException e) {
			e.printStackTrace();
			// On a JSON error the object keeps any fields added before the failure and is still
			// returned.
			LogUtil.d(TAG, "callbackAddressToHybrid()--->JSON Exception");
		}
		LogUtil.d(TAG, "callbackAddressToHybrid()--->JSON :"
				+ jsonResult.toString());
		return jsonResult;
	}

	@JavascriptInterface
	public void chooseContactFromAddressbook(final String command) {

		// Logged before the permission dialog, so calls are recorded even when the user declines.
		ContactPermissionUtil.logCall("hybrid");
		// start activity ,get the contact info
		writeLog(command);
		final H5URLCommand cmd = new H5URLCommand(command);
		// Saved before the dialog so callbackAddressToHybrid can reply after the picker activity
		// returns.
		this.chooseContactFromAddressbookCallbackName = cmd
				.getCallbackTagName();
		if (parentActivity != null) {
			// Confirming starts the picker via readContact; declining replies with the "No
			// Permissions" error. With no parentActivity nothing is shown and the page gets no
			// reply.
			ContactPermissionUtil.showPermissionDialog(parentActivity,
					new IBaseDialogInterface.IbuttonOnClickListener() {
						@Override
						public void onClick() {
							readContact();
						}
					}, new IBaseDialogInterface.IbuttonOnClickListener() {
						@Override
						public void onClick() {
							callBackToH5(cmd.getCallbackTagName(),
									"No Permissions", null);
						}
					});
		}

	}

	@Override
	public void readContact() {
		// ACTION_PICK on Phone.CONTENT_URI lets the user choose a single phone-number entry rather
		// than a whole contact.
		Intent readContactIntent = new Intent(Intent.ACTION_PICK,
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI);

		if (h5Fragment != null) {
			// Started from the fragment, so the result comes back to that fragment under request
			// code 0xff01; with no fragment nothing starts.
			h5Fragment.startActivityForResult(readContactIntent, 0xff01);
		}
	}

	/**
	 * Null in gives null out; every value is stored as its toString form, so nested objects become
	 * JSON text. A JSONException ends the copy and keeps the entries read so far.
	 */
	private HashMap<String, String> hashMapFromJSONObject(JSONObject object) {
		if (object == null)
			return null;
		HashMap<String, String> tags = new HashMap<String, String>();
		if (object != null) {
			Iterator<String> keyIterator = object.keys();
			if (keyIterator != null) {
				try {
					while (keyIterator.hasNext()) {
						String key = keyIterator.next();
						Object value = object.get(key);
						tags.put(key, value.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return tags;
	}

	@JavascriptInterface
	public void sendUBTEvent(final String command) {
		writeLog(command);
		final H5URLCommand cmd = new H5URLCommand(command);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// With no arguments dictionary neither a log nor a reply is made.
				JSONObject argumentDict = cmd.getArgumentsDict();
				if (argumentDict != null) {
					String code = argumentDict.optString("code", "");
					JSONObject userInfo = argumentDict
							.optJSONObject("userInfo");
					// userInfo may be null; getMapFromJson then supplies an empty map.
					CtripActionLogUtil.logCode(code, getMapFromJson(userInfo));
					callBackToH5(cmd.getCallbackTagName(), null);
				}
			}
		});
	}

	/**
	 * Unlike hashMapFromJSONObject, keeps each value's JSON type and returns an empty map, not
	 * null, for null input.
	 */
	private HashMap<String, Object> getMapFromJson(JSONObject userInfo) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		if (userInfo != null) {
			Iterator<String> keyIterator = userInfo.keys();
			if (keyIterator != null) {
				try {
					while (keyIterator.hasNext()) {
						String key = keyIterator.next();
						Object value = userInfo.get(key);
						map.put(key, value);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
		return map;
	}

	@JavascriptInterface
	public void sendUBTLog(final String command) {
		writeLog(command);
		final H5URLCommand cmd = new H5URLCommand(command);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject argumentDict = cmd.getArgumentsDict();
				if (argumentDict != null) {
					// A missing "tags" object makes hashMapFromJSONObject pass null to the logger.
					JSONObject tags = argumentDict.optJSONObject("tags");
					CtripActionLogUtil
							.logHybridDataFlowWithTags(hashMapFromJSONObject(tags));
					callBackToH5(cmd.getCallbackTagName(), null);
				}
			}
		});
	}

	@JavascriptInterface
	public void sendUBTTrace(final String command) {
		writeLog(command);
		final H5URLCommand cmd = new H5URLCommand(command);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject argumentDict = cmd.getArgumentsDict();
				if (argumentDict != null) {
					JSONObject tags = argumentDict.optJSONObject("tags");
					// A missing traceName is logged as an empty string.
					CtripActionLogUtil.logTrace(
							argumentDict.optString("traceName", ""),
							hashMapFromJSONObject(tags));
					callBackToH5(cmd.getCallbackTagName(), null);
				}
			}
		});
	}

	@JavascriptInterface
	public void sendUBTMetrics(final String command) {
		writeLog(command);
		final H5URLCommand cmd = new H5URLCommand(command);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject argumentDict = cmd.getArgumentsDict();
				if (argumentDict != null) {
					JSONObject tags = argumentDict.optJSONObject("tags");
					String metricsName = argumentDict.optString("metricsName",
							"");
					// A numValue that is missing or cannot be read as a number is logged as 0.
					double dblValue = argumentDict.optDouble("numValue", 0);
					HashMap<String, String> hashMapTags = hashMapFromJSONObject(tags);
					CtripActionLogUtil.logMetrics(metricsName, dblValue,
							hashMapTags);
					callBackToH5(cmd.getCallbackTagName(), null);
				}
			}
		});
	}

	/**
	 * Gives the error text for the two failure codes; null, success and any other code give an
	 * empty string.
	 */
	private String getBusinessResultCodeDesc(H5BusinessJob.eBusinessResultCode resCode) {
		String resString = "";
		if (resCode == null) {
			return resString;
		}
		if (resCode == H5BusinessJob.eBusinessResultCode.BusinessResultCode_BusinessCode_Not_Exist) {
			resString = "(-202) businessCode不支持";
		} else if (resCode == H5BusinessJob.eBusinessResultCode.BusinessResultCode_Faild) {
			resString = "(-203) 业务处理失败";
		}
		return resString;
	}

	/**
	 * Every business result reply goes through mHandler, so a job may report its result from any
	 * thread.
	 */
	private void callbackToH5InMainThread(final String callbackName,
			final String errorString, final JSONObject responseParams) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				callBackToH5(callbackName, errorString, responseParams);
			}
		});
	}

	/**
	 * Error precedence: a non-empty errorString wins and is sent prefixed "(-204)"; otherwise a
	 * non-success code sends its description; otherwise the error is null. Example: code Faild
	 * with errorString "timeout" sends "(-204)timeout", while Faild with an empty errorString
	 * sends the -203 text. An empty callback name sends nothing.
	 */
	private void callbackBusinessResultToH5(String sequenceId,
			String callbackName, H5BusinessJob.eBusinessResultCode resCode,
			JSONObject responseParams, String errorString) {
		if (StringUtil.emptyOrNull(callbackName)) {
			return;
		}
		if (responseParams == null) {
			// A null payload is replaced so the request's sequenceId can still be echoed back.
			responseParams = new JSONObject();
		}
		try {
			responseParams.put("sequenceId", sequenceId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (!StringUtil.emptyOrNull(errorString)) {
			callbackToH5InMainThread(callbackName,
					"(-204)" + errorString, responseParams);
		} else {
			if (resCode != H5BusinessJob.eBusinessResultCode.BusinessResultCode_Sucess) {
				callbackToH5InMainThread(callbackName,
						getBusinessResultCodeDesc(resCode), responseParams);
			} else {
				callbackToH5InMainThread(callbackName, null, responseParams);
			}
		}
	}

	@JavascriptInterface
	public void doBusinessJob(final String command) {
		writeLog(command);
		final H5URLCommand cmd = new H5URLCommand(command);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				JSONObject argsDict = cmd.getArgumentsDict();
				if (argsDict != null) {
					// businessType picks the job: 1 is built locally, 2 to 9 are fetched from
					// modules over Bus, and the fetched job is null when that module returns
					// nothing.
					int businessType = argsDict.optInt("businessType",
							0);
					final String businessCode = argsDict.optString(
							"businessCode", "");
					final String sequenceId = argsDict
							.optString("sequenceId", "");
					JSONObject jsonParam = argsDict.optJSONObject("jsonParam");
					H5BusinessJob businessJob = null;
					// The switch runs only when jsonParam is present; otherwise businessJob stays
					// null and the final else-if replies.
					if (jsonParam != null) {
						switch (businessType) {
						case 1:
							businessJob = new H5CommonBusinessJob();
							break;
						case 2:
							businessJob = (H5BusinessJob) Bus.callData(null,
									"hotel/hybridBusinessJob");
							break;
						case 3:
							businessJob = (H5BusinessJob) Bus.callData(null,
									"flight/hybridBusinessJob");
							break;
						case 4:
							businessJob = (H5BusinessJob) Bus.callData(null,
									"payment/hybridBusinessJob");
							break;
						case 5:
							businessJob = (H5BusinessJob) Bus.callData(null,
									"train/hybridBusinessJob");
							break;
						case 6:
							businessJob = (H5BusinessJob) Bus.callData(null,
									"destination/hybridBusinessJob");
							break;
						case 7:
							businessJob = (H5BusinessJob) Bus.callData(null,
									"schedule/hybridBusinessJob");
							break;
						case 8:
							businessJob = (H5BusinessJob) Bus.callData(null,
									"chat/hybridBusinessJob");
							break;
						case 9:
							businessJob = (H5BusinessJob) Bus.callData(null,
									"tour/hybridBusinessJob");
							break;
						default:
							// An unknown type replies -201 at once; because the type is outside 1
							// to 9 and jsonParam exists, the final else-if does not reply a second
							// time.
							callBackToH5(
									cmd.getCallbackTagName(),
									"(-201) businessType不支持", null);
							break;
						}
					}

					if (businessJob != null) {
						// Any exception raised while starting the job is reported to the page as a
						// Faild result with no payload.
						try {
							businessJob
									.doBusinessJob(
											businessCode,
											h5Fragment,
											jsonParam,
											new H5BusinessJob.BusinessResultListener() {

												@Override
												public void businessResult(
														H5BusinessJob.eBusinessResultCode resCode,
														final JSONObject responseParams,
														String errorString) {
													// Each result is routed with the original sequenceId
													// and callback name, and is delivered through
													// callbackBusinessResultToH5.
													callbackBusinessResultToH5(
															sequenceId,
															cmd.getCallbackTagName(),
															resCode,
															responseParams,
															errorString);
												}
											});

							businessJob
									.doBusinessJob(
											businessCode,
											(Fragment) mfragment,
											jsonParam,
											new H5BusinessJob.BusinessResultListener() {

												@Override
												public void businessResult(
														H5BusinessJob.eBusinessResultCode resCode,
														final JSONObject responseParams,
														String errorString) {
													callbackBusinessResultToH5(
															sequenceId,
															cmd.getCallbackTagName(),
															resCode,
															responseParams,
															errorString);
												}
											});
						} catch (Exception e) {
							callbackBusinessResultToH5(sequenceId,
									cmd.getCallbackTagName(),
									H5BusinessJob.eBusinessResultCode.BusinessResultCode_Faild,
									null, null);
						}
					} else if (jsonParam == null || (businessType >= 1 && businessType <= 9)) {
						// Reached when jsonParam is missing for any type, or a type from 2 to 9
						// had no module job. Example: type 3 with jsonParam present but no job
						// returned gets this message; type 1 never does, because its job is always
						// built.
						callBackToH5(cmd.getCallbackTagName(), "jsonParam为空或业务模块不可用", null);
					}
				}

			}
		});
	}

	@JavascriptInterface
	public void getABTestingInfo(final String command) {
		writeLog(command);
		final H5URLCommand cmd = new H5URLCommand(command);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Stays null when there are no arguments or no result model, and the page then
				// receives null.
				JSONObject hybrid_result_json = null;
				JSONObject body = cmd.getArgumentsDict();
				if (body != null) {
					String expCode = body.optString("expCode", "");
					JSONObject statisticsMetaDic = body
							.optJSONObject("statisticsMeta");
					HashMap<String, Object> statisticsMeta = null;
					if (statisticsMetaDic != null) {
						statisticsMeta = new HashMap<String, Object>();
						for (Iterator<String> i = statisticsMetaDic.keys(); i
								.hasNext();) {
							// Keys are trimmed before lookup, so a key " a" is looked up as "a";
							// if "a" does not exist, get throws, the exception is caught and that
							// entry is skipped.
							String key = i.next().trim();
							try {
								statisticsMeta
										.put(key, statisticsMetaDic.get(key));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					// statisticsMeta is null when the page sent no statisticsMeta object.
					CtripABTestingManager.CtripABTestResultModel ctripABTestResultModel = CtripABTestingManager
							.getInstance().getABTestResultModelByExpCode(
									expCode, statisticsMeta);
					if (ctripABTestResultModel != null) {
						hybrid_result_json = new JSONObject();
						try {
							// Model fields are copied under capitalised keys; a JSON error stops
							// the copy and the page receives the fields added so far.
							hybrid_result_json.put("ExpCode",
									ctripABTestResultModel.expCode);
							hybrid_result_json.put("BeginTime",
									ctripABTestResultModel.beginTime);
							hybrid_result_json.put("EndTime",
									ctripABTestResultModel.endTime);
							hybrid_result_json.put("ExpVersion",
									ctripABTestResultModel.expVersion);
							hybrid_result_json.put("ExpDefaultVersion",
									ctripABTestResultModel.expDefaultVersion);
							hybrid_result_json.put("State",
									ctripABTestResultModel.state);
							hybrid_result_json.put("Attrs",
									ctripABTestResultModel.attrs);
							hybrid_result_json.put("ExpResult",
									ctripABTestResultModel.expResult);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				callBackToH5(cmd.getCallbackTagName(), hybrid_result_json);
			}
		});
	}

	/**
	 * JSONObject 转 map<String, String>
	 */
	private static HashMap<String, String> JSONObjectToHashMap(JSONObject object) {
		// Null in gives null out; each value is stored in its string form via optString.
		if (object == null) {
			return null;
		}
		HashMap<String, String> map = new HashMap<String, String>();
		Iterator<String> keys = object.keys();

		while (keys.hasNext()) {

			String key = keys.next();

			map.put(key, object.optString(key, ""));

		}
		return map;
	}

	/**
	 * JSONObject 转 map<String, Object>
	 */
	private static HashMap<String, Object> jsonObjectToMap(JSONObject jsonObject) {
		// Values keep their JSON types via opt; an exception during the copy is logged and the
		// partial map is returned.
		if (jsonObject == null) {
			return null;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			Iterator<String> iterator = jsonObject.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				map.put(key, jsonObject.opt(key));

			}
		} catch (Exception e) {
			LogUtil.d("H5BusinessPlugin", "JSONObjectToMap exception", e);
		}
		return map;
	}

	/**
	 * Logs a JS event; only "domain_lookup" results are returned to the page.
	 */
	@JavascriptInterface
	public void trackUBTJSLog(final String command) {
		writeLog(command);
		H5URLCommand cmd = new H5URLCommand(command);
		JSONObject dict = cmd.getArgumentsDict();
		if (dict != null) {
			String code = dict.optString("code", "");
			JSONObject tags = dict.optJSONObject("tags");
			// Runs directly on the calling thread; missing tags give a null map to the logger.
			Map<String, String> logBackValue = CtripActionLogUtil.trackJSLog(
					code, JSONObjectToHashMap(tags));
			if ("domain_lookup".equals(code)) {
				callBackToH5(cmd.getCallbackTagName(), logBackValue);
			}
		}
	}

	/**
	 * Logs a JS event with raw tags; only "domain_lookup" results are returned to the page.
	 */
	@JavascriptInterface
	public void trackUBTJSLogV2(final String command) {
		writeLog(command);
		H5URLCommand cmd = new H5URLCommand(command);
		JSONObject dict = cmd.getArgumentsDict();
		if (dict != null) {
			String code = dict.optString("code", "");
			JSONObject tags = dict.optJSONObject("tags");
			// Sends both the typed tag map and the raw tag JSON text; missing tags send a null map
			// and an empty string.
			Map<String, String> logBackValue = UBTLogPrivateUtil.trackJSLogV2(
					code, jsonObjectToMap(tags), tags != null ? tags.toString()
							: "");
			if ("domain_lookup".equals(code)) {
				callBackToH5(cmd.getCallbackTagName(), logBackValue);
			}
		}
	}

	@JavascriptInterface
	public void showPickerView(final String command) {
		// Drops calls within 500 ms of the last accepted one with no reply. Example: calls at 1000
		// and 1300 ms keep only the first; a call at 1600 ms is accepted, because the timestamp
		// only moves on acceptance.
		if ((System.currentTimeMillis() - mPickerLastTime) < 500) {
			return;
		}

		mPickerLastTime = System.currentTimeMillis();
		writeLog(command);
		final H5URLCommand cmd = new H5URLCommand(command);
		final JSONObject dict = cmd.getArgumentsDict();
		if (dict != null) {
			final JSONObject rawDataDic = dict.optJSONObject("rawDataDic");
			final JSONObject sortDataDic = dict.optJSONObject("sortDataDic");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Missing rawDataDic answers null without building a dialog.
					if (rawDataDic == null) {
						callBackToH5(cmd.getCallbackTagName(), null);
						return;
					}
					try {
						final Dialog dlg = new Dialog(h5Activity,
								R.style.WheelPickerDialogStyle);
						CombWheelPickerView pickerView = (CombWheelPickerView) View
								.inflate(h5Activity,
										R.layout.common_wheel_picker_layout,
										null);
						pickerView.setMinimumWidth(2000);
						pickerView.setWheelDataJSON(rawDataDic, sortDataDic);
						// Both a selection and a cancel reply first and then dismiss the dialog; a
						// selection sends the picker's string map.
						pickerView
								.setOnWheelPickerCallback(new OnWheelPickerCallback() {
									@Override
									public void onWheelPickerSuccess(
											Map<String, String> rawData) {
										callBackToH5(cmd.getCallbackTagName(),
												rawData);
										dlg.dismiss();
									}

									@Override
									public void onWheelPickerCancel() {
										callBackToH5(cmd.getCallbackTagName(),
												null);
										dlg.dismiss();
									}
								});
						pickerView.updatePickerView();
						// Anchors the dialog window to the bottom of the screen; the attributes
						// are applied before the content is set and the dialog shown.
						WindowManager.LayoutParams params = dlg.getWindow()
								.getAttributes();
						params.x = 0;
						params.y = -1000;
						params.gravity = Gravity.BOTTOM;
						dlg.onWindowAttributesChanged(params);
						dlg.setCanceledOnTouchOutside(true);
						dlg.setCancelable(true);
						dlg.setContentView(pickerView,
								new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.WRAP_CONTENT));
						dlg.show();
					} catch (Throwable e) {
						// Any failure while building or showing the dialog still answers null, so
						// the page is not left waiting.
						callBackToH5(cmd.getCallbackTagName(), null);
						LogUtil.e("H5BusinessPlugin"
								+ " hybrid WheelViewPicker exception broke: "
								+ e.getMessage());
					}

				}
			});
		}
	}

	@JavascriptInterface
	public void openAlipay(String command) {
		writeLog(command);
		H5URLCommand cmd = new H5URLCommand(command);
		JSONObject dict = cmd.getArgumentsDict();
	}

	@JavascriptInterface
	public void getMobileConfig(final String command) {
		final H5URLCommand cmd = new H5URLCommand(command);
		final JSONObject arguments = cmd.getArgumentsDict();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				String category = null;
				try {
					// A missing category is caught and leaves it null, which leads to the -404
					// reply.
					category = arguments.getString("category");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (!StringUtil.emptyOrNull(category)) {
					CtripMobileConfigManager.CtripMobileConfigModel ctripMobileConfigModel = CtripMobileConfigManager
							.getMobileConfigModelByCategory(category);
					HashMap<String, String> resultMap = new HashMap<String, String>();
					// An unknown category is not an error: the page receives "content" set to
					// null.
					if (ctripMobileConfigModel != null) {
						resultMap.put("content",
								ctripMobileConfigModel.configContent);
						callBackToH5(cmd.getCallbackTagName(), resultMap);
					} else {
						resultMap.put("content", null);
						callBackToH5(cmd.getCallbackTagName(), resultMap);
					}
				} else {
					callBackToH5(cmd.getCallbackTagName(),
							"(-404)category参数为空", null);
				}
			}
		});
	}

	/**
	 * selectDate: ({ title:'保险人出生日期', minDisplayYear:'', maxDisplayYear:'',
	 * date:1479977193607 }, function(){});
	 * 
	 * @param command
	 */
	@JavascriptInterface
	public void selectDate(final String command) {
		final H5URLCommand cmd = new H5URLCommand(command);
		final JSONObject arguments = cmd.getArgumentsDict();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// Missing or non-numeric years stay 0, a missing date stays -1, and a missing
				// title stays empty.
				int minYear = 0;
				int maxYear = 0;
				try {
					minYear = Integer.parseInt(arguments
							.getString("minDisplayYear"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					maxYear = Integer.parseInt(arguments
							.getString("maxDisplayYear"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				long date = -1;
				try {
					date = arguments.getLong("date");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String title = "";
				try {
					title = arguments.getString("title");
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 初始化最小年、最大年
				Calendar minBirthDate = Calendar
						.getInstance(TimeZone.getDefault());
				// The minimum year is applied even when it is 0, keeping today's month and day; a
				// minDisplayYear of N gives today's month and day in year N.
				minBirthDate.set(Calendar.YEAR, minYear);
				Calendar maxBirthDate = Calendar
						.getInstance(TimeZone.getDefault());
				// The maximum year is applied only when it is positive and above the minimum;
				// otherwise the maximum stays at the current time.
				if (maxYear > minYear && maxYear > 0) {
					maxBirthDate.set(Calendar.YEAR, maxYear);
				}
				// 初始化当前所选日期
				Calendar currentBirthDate = Calendar
						.getInstance(TimeZone.getDefault());
				// With no date given, the dialog opens on the current time.
				if (date != -1) {
					currentBirthDate.setTimeInMillis(date);
				}

				CtripWheelDatePickDialog dlg = new CtripWheelDatePickDialog(
						h5Activity, currentBirthDate, minBirthDate,
						maxBirthDate, new CtripWheelDatePickDialog.OnDateChangedListener() {

							@Override
							public void birthDateChanged(int year, int month,
									int day) {
								Calendar calender = Calendar
										.getInstance(TimeZone.getDefault());
								// Calendar months start at 0, so the dialog's month 3 becomes
								// index 2; the hour and minute stay at the current time because
								// only year, month and day are set.
								calender.set(year, month - 1, day);
								// The chosen date is sent to the page as milliseconds in a double.
								double dateTime = calender.getTimeInMillis() * 1.0;
								callBackToH5(cmd.getCallbackTagName(), dateTime);
							}
						});
				dlg.setTitle(title);
				dlg.show();
			}
		});
	}

	@JavascriptInterface
	public void preloadCRNInstanceForBusiness(final String command) {
		/**
		 * 接受H5传递的参数数据，然后调用CRN接口预加载CRN实例
		 */
		final JSONObject arguments = new H5URLCommand(command)
				.getArgumentsDict();
		// Only URLs accepted by CRNURL.isCRNURL are preloaded; a missing crnUrl is caught and
		// logged, and the page never receives a reply.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				try {
					String crnUrl = arguments.getString("crnUrl");
					if (CRNURL.isCRNURL(crnUrl)) {
						CRNURL reactNativeUrl = new CRNURL(crnUrl);
						CRNInstanceManager
								.preloadReactInstanceBusiness(reactNativeUrl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

}
