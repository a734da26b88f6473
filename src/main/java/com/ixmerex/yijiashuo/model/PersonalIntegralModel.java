/*
 * Holds one read-only integral record for an account and a building: ids, cover, modified building
 * id and name, a status and a point total. The constructor sets every field and only getters
 * follow, so an instance never changes after it is built.
 */
package com.ixmerex.yijiashuo.model;

public class PersonalIntegralModel {

	private String accountId;     // 账户id
	private String buildId;       // 楼盘id
	private String cover;         // 封面
	private String modBuildId;    // 修改楼盘id
	private String modName;       // 修改楼盘名
	/**
	 * The only int field; every other value, the point total included, is kept as a String.
	 */
	private int status;         // 状态
	private String sumPoint;      // 楼盘分数
	
	/**
	 * Arguments are assigned in declaration order, and the six String parameters can be swapped
	 * without a compile error.
	 */
	public PersonalIntegralModel(String accountId, String buildId,
			String cover, String modBuildId, String modName, int status,
			String sumPoint) {
		this.accountId = accountId;
		this.buildId = buildId;
		this.cover = cover;
		this.modBuildId = modBuildId;
		this.modName = modName;
		this.status = status;
		this.sumPoint = sumPoint;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getBuildId() {
		return buildId;
	}

	public String getCover() {
		return cover;
	}

	public String getModBuildId() {
		return modBuildId;
	}

	public String getModName() {
		return modName;
	}

	public int getStatus() {
		return status;
	}

	public String getSumPoint() {
		return sumPoint;
	}
	
}
