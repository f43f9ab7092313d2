/*
 * Groups request and response models for binding and unbinding a third-party account. These cover
 * one bind request built from a token and the current login ticket, two unbind requests (one by
 * open ID, one by third-party type) and their result shapes. Each request exposes a service path,
 * and the open-ID unbind also picks a full address by network environment.
 */
package ctrip.android.login.network.serverapi;

import ctrip.android.basebusiness.env.Env;
import ctrip.android.login.CtripLoginManager;
import ctrip.android.service.clientinfo.ClientID;
import ctrip.foundation.ProguardKeep;

import java.util.HashMap;

public class QunaerBind {
	/**
	 * 绑定Request、Response
	 */
	@ProguardKeep
	public static class QunaerBindResquest {
		private String AccountAuthType = "Auth";
		private String TokenType = "";
		private String ThirdType = "";
		private boolean IsMobile = true;
		public String RequestToken = "";
		/**
		 * The login ticket is read once, when the request is constructed, so a later login change
		 * does not affect an existing request.
		 */
		public String Ticket = CtripLoginManager.getLoginTicket();
		private HashMap context = new HashMap();

		public QunaerBindResquest(String tokenType, String token,
				String thirdType) {
			TokenType = tokenType;
			RequestToken = token;
			ThirdType = thirdType;
			// The context always carries platform M and the current client ID.
			context.put("Platform", "M");
			context.put("ClientId", ClientID.getClientID());
		}

		public String getPath() {
			return "10209/ThirdPartBind.json";
		}
	}

	@ProguardKeep
	public static class QunaerBindResponse {
		public String message;
		public int ReturnCode;

	}

	/**
	 * 去绑定Request、Response
	 */
	@ProguardKeep
	public static class QunaerUnBindWithOpenId {
		public String openId;
		private String ThirdType = "qunar_both";

		public QunaerUnBindWithOpenId(String openId) {
			this.openId = openId;
		}

		public String getPath() {
			return "10148/UnBindByOpenID.json";
		}

		public String getUrl() {
			// FAT and UAT use their test hosts; every other environment uses the default host.
			switch (Env.getNetworkEnvType()) {
			case FAT:
				return "http://ws.accounts.fat.corp.example/ThirdPartLoginAccounts/UnBindByOpenID.json";
			case UAT:
				return "http://ws.accounts.uat.corp.example/ThirdPartLoginAccounts/UnBindByOpenID.json";
			default:
				return "http://m.app.example/restapi/soa2/10148/UnBindByOpenID.json";
			}
		}
	}

	@ProguardKeep
	public static class QunaerUnBindWithUId {
		private AccountRequestHead accountHead = new AccountRequestHead();
		private String thirdType;

		public QunaerUnBindWithUId(String thirdType) {
			this.thirdType = thirdType;
			// Every instance gets the same fixed access code and the zh_CN locale in its account
			// head.
			accountHead.accessCode = "YOUR_ACCESS_CODE";
			accountHead.locale = "zh_CN";
		}

		public String getPath() {
			return "12715/unbindthirdidbyticket.json";
		}

	}

	@ProguardKeep
	public static class QunaerUnBindResponse {
		public ResultStatus resultStatus;
	}

	public static class AccountRequestHead {
		public String accessCode;
		public String locale;
	}

	public static class ResultStatus {
		public String message;
		public int returnCode;
	}
}
