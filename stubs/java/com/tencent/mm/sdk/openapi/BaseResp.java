// Stand-in for the old WeChat SDK's BaseResp: WeChat's answer, with its error code and text.
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
	public String errStr;
}
