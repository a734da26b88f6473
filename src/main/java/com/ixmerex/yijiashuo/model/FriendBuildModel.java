/*
 * Carries a record of twelve String fields, filled by the constructor and exposed only through
 * getters; unlike ContactModel it is not Serializable.
 */
package com.ixmerex.yijiashuo.model;

public class FriendBuildModel {
	private String buildId;
	private String cover;
	private String id;
	private String modName;
	private String modbuildId;
	private String name;
	private String salesId;
	private String outterSalesId;
	/**
	 * The constructor's createDate parameter is stored here and read back through getCREATE_DATE,
	 * so renaming this field or its getter changes the accessor name that callers use.
	 */
	private String CREATE_DATE;
	private String accountId;
	private String status;
	private String imageUrl;

	/**
	 * All twelve parameters are Strings, so argument order is the only guard against mixing up ids
	 * such as buildId, modbuildId, salesId and outterSalesId.
	 */
	public FriendBuildModel(String buildId, String cover, String id,
			String modName, String modbuildId, String name, String salesId,
			String outterSalesId, String createDate, String accountId,
			String status, String imageUrl) {
		super();
		this.buildId = buildId;
		this.cover = cover;
		this.id = id;
		this.modName = modName;
		this.modbuildId = modbuildId;
		this.name = name;
		this.salesId = salesId;
		this.outterSalesId = outterSalesId;
		this.CREATE_DATE = createDate;
		this.accountId = accountId;
		this.status = status;
		this.imageUrl = imageUrl;
	}

	public String getBuildId() {
		return buildId;
	}

	public String getCover() {
		return cover;
	}

	public String getId() {
		return id;
	}

	public String getModName() {
		return modName;
	}

	public String getModbuildId() {
		return modbuildId;
	}

	public String getName() {
		return name;
	}

	public String getSalesId() {
		return salesId;
	}

	public String getOutterSalesId() {
		return outterSalesId;
	}

	public String getCREATE_DATE() {
		return CREATE_DATE;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getStatus() {
		return status;
	}

	public String getImageUrl() {
		return imageUrl;
	}

}
