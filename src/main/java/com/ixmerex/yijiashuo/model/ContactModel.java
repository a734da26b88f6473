/*
 * Holds one contact's profile fields, each set once by the constructor and read back through
 * getters; no method changes them afterwards. The class is Serializable, so instances can be
 * written to and read from Java object streams, and every field is a String or an int.
 */
package com.ixmerex.yijiashuo.model;

import java.io.Serializable;

public class ContactModel implements Serializable {
	/**
	 * The explicit version id keeps the serialized form stable across recompiles; changing it
	 * makes previously serialized instances fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 2473170209028197149L;

	private String address;
	private String birthday;
	private String cityDisplay;
	private String countyDisplay;
	private String email;
	private String imageUrl;
	private String name;
	/**
	 * The constructor stores recommand and sex exactly as given, with no range check on either
	 * int.
	 */
	private int recommand;
	private int sex;
	private String tel;

	private String accountId;
	private String cityId;
	private String username;
	private String weixin;
	private String provinceId;
	private String provinceDisplay;
	/**
	 * countryId and countyDisplay differ by one letter but are separate fields, so keep them apart
	 * when mapping data into this class.
	 */
	private String countryId;
	private String status;
	private String nationDisplay;
	private String suggest;
	private String nationId;
	private String content;

	private String hxAccount;

	/**
	 * Takes all 23 values by position, and most neighbouring parameters are Strings, so swapping
	 * two arguments still compiles and silently stores a value in the wrong field; the assignments
	 * below follow the parameter order one to one.
	 */
	public ContactModel(String address, String birthday, String cityDisplay,
						String countyDisplay, String email, String imageUrl, String name,
						int recommand, int sex, String tel, String accountId,
						String cityId, String username, String weixin,
						String provinceId, String provinceDisplay,
						String countryId, String status, String nationDisplay,
						String suggest, String nationId, String content, String hxAccount) {
		super();
		this.address = address;
		this.birthday = birthday;
		this.cityDisplay = cityDisplay;
		this.countyDisplay = countyDisplay;
		this.email = email;
		this.imageUrl = imageUrl;
		this.name = name;
		this.recommand = recommand;
		this.sex = sex;
		this.tel = tel;

		this.accountId = accountId;
		this.cityId = cityId;
		this.username = username;
		this.weixin = weixin;
		this.provinceId = provinceId;
		this.provinceDisplay = provinceDisplay;
		this.countryId = countryId;
		this.status = status;
		this.nationDisplay = nationDisplay;
		this.suggest = suggest;
		this.nationId = nationId;
		this.content = content;
		this.hxAccount = hxAccount;
	}

	public String getAddress() {
		return address;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getCityDisplay() {
		return cityDisplay;
	}

	public String getCountyDisplay() {
		return countyDisplay;
	}

	public String getEmail() {
		return email;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getName() {
		return name;
	}

	public int getRecommand() {
		return recommand;
	}

	public int getSex() {
		return sex;
	}

	public String getTel() {
		return tel;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getCityId() {
		return cityId;
	}

	public String getUsername() {
		return username;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public String getProvinceDisplay() {
		return provinceDisplay;
	}

	public String getCountryId() {
		return countryId;
	}

	public String getStatus() {
		return status;
	}

	public String getNationDisplay() {
		return nationDisplay;
	}

	public String getSuggest() {
		return suggest;
	}

	public String getNationId() {
		return nationId;
	}

	public String getContent() {
		return content;
	}

	public String getHxAccount() {
		return hxAccount;
	}

}
