/*
 * Carries the parameters of an app update: an app identifier, a platform, an update URL and the
 * prefix for the saved APK name. It has only getters and setters, and nothing is validated.
 */
package com.sw.core.entity;

import com.sw.core.entity.base.BaseEntity;

public class UpdateVersionParam extends BaseEntity {
	/**
	 * Default prefix for the saved APK name. It stays in place until setApkNamePre replaces it,
	 * and null is accepted as a replacement.
	 */
	private static final String DEFAULT_APK_NAME_PRE = "sw_core_v";
	/**更新的应用标识*/
	private String appSn;
	/**平台*/
	private String platform;
	/**apk保存名称前缀*/
	private String apkNamePre = DEFAULT_APK_NAME_PRE;
	/**服务器获取下载路径url*/
	private String updateUrl;

	public String getAppSn() {
		return appSn;
	}

	public void setAppSn(String appSn) {
		this.appSn = appSn;
	}

	public String getPlatform() {
		return platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getApkNamePre() {
		return apkNamePre;
	}

	public void setApkNamePre(String apkNamePre) {
		this.apkNamePre = apkNamePre;
	}

	public String getUpdateUrl() {
		return updateUrl;
	}

	public void setUpdateUrl(String updateUrl) {
		this.updateUrl = updateUrl;
	}
	
	
}
