// Stand-in for the Baidu LBS key check's LBSAuthManagerListener: told the result of the key check
// (0 = passed).
package com.baidu.lbsapi.auth;

public interface LBSAuthManagerListener {
	void onAuthResult(int status, String msg);
}
