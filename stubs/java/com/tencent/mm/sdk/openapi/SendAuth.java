// Stand-in for the old WeChat SDK's SendAuth: the sign-in request and its answer, whose token is the
// authorization code.
package com.tencent.mm.sdk.openapi;

public class SendAuth {
	public static class Req extends BaseReq {
		public String scope;
		public String state;
	}

	public static class Resp extends BaseResp {
		public String token;
	}
}
