/*
 * Carries the signed-in user's profile as string fields. Only name and mobile can be read back
 * through this class; id, avatar, nickname, email, city and car brand names have setters only.
 */
package cn.lannelix.app.entity;

import com.sw.core.entity.base.BaseEntity;

/**
 * 登录用户
 */
public class LoginUser extends BaseEntity {

	private String id;
	/**头像*/
	private String avatar;
	/**昵称*/
	private String nickname;
	/**
	 * No getter; like id, this field can only be written through this class.
	 */
	private String email;
	/**姓名*/
	private String name;
	/**手机*/
	private String mobile;
	/**所在城市*/
	private String cityName;
	/**爱车品牌*/
	private String userCarBrandNames;

	public void setId(String id) {
		this.id = id;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public void setUserCarBrandNames(String userCarBrandNames) {
		this.userCarBrandNames = userCarBrandNames;
	}
}
