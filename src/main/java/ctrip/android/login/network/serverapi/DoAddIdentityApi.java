/*
 * Describes the add-identity-by-token service call: a request carrying the token and a fixed
 * identity type, whose address depends on the environment, plus models for the response and its
 * nested result and status.
 */
package ctrip.android.login.network.serverapi;

import ctrip.android.http.BaseHTTPRequest;
import ctrip.android.http.BaseHTTPResponse;
import ctrip.android.login.util.EnvUtil;

import java.util.List;

public class DoAddIdentityApi {
	public static class DoAddIdentityRequest extends BaseHTTPRequest {
		private String Token;
		private String idType;

		public DoAddIdentityRequest(String token) {
			Token = token;
			// The identity type is mobilePhone for every request.
			idType = "mobilePhone";
		}

		@Override
		public String getUrl() {
			// FAT and UAT pick their test hosts; any other environment falls through to the
			// default host.
			switch (EnvUtil.getEnv()) {
			case FAT:
				return "https://passport.fat.corp.example/gateway/api/soa2/13603/addIdentityByToken";
			case UAT:
				return "https://passport.uat.corp.example/gateway/api/soa2/13603/addIdentityByToken";
			default:
				return "https://passport.app.example/gateway/api/soa2/13603/addIdentityByToken";
			}

		}

		@Override
		public String getPath() {
			// There is no relative path; the full address comes from getUrl.
			return null;
		}
	}

	public static class DoAddIdentityResponse extends BaseHTTPResponse {
		public String Message;
		public int ReturnCode;
		public String RequestId;
		public String Result;
	}

	public static class ResponseStatusModel {
		public String ack;
		public String timestamp;
		public List errors;
	}

	public static class ResultModel {
		public String message;
		public int returnCode;
		public boolean success;
		public ResponseStatusModel responseStatus;
	}

}
