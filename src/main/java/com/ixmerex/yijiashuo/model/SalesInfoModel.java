/*
 * Holds one read-only salesperson profile: personal and contact details, rank and level, building
 * and developer ids and names, and advantage and point values. All 21 fields are Strings set once
 * by the constructor, and only getters follow, so an instance never changes after it is built.
 * Values that look numeric, such as advantages and the minimum point, stay text and must be parsed
 * by any caller that needs numbers.
 */
package com.ixmerex.yijiashuo.model;

public class SalesInfoModel {

	private String sex;         // 性别
	private String des;         // 描述
	private String developerId; // 开发商id
	private String accountId;   // 账号id
	private String rankName;    // 等级名
	private String buildId;     // 楼盘id
	/**
	 * vantages and validVantages are separate fields with separate getters, so the total and the
	 * usable amount can differ.
	 */
	private String vantages;    // 个人总优势
	private String type;        // 类型
	/**
	 * A separate value from accountId, with its own getter.
	 */
	private String id;          // id

	private String saleTel;     // 电话
	private String level;       // 等级
	private String weixin;      // 微信
	private String saleName;    // 销售员名
	private String email;       // 邮件
	private String headImage;   // 头像路径
	private String salesStatus; // 销售状态
	private String rankImage;   // 头衔路径
	private String validVantages;// 可用优势
	private String rankId;       // 等级id
	/**
	 * Kept as a String, so comparing it with a point value needs parsing first.
	 */
	private String minPoint;    // 最低积分
	private String developerName;// 开发商名
	
	/**
	 * All 21 parameters are Strings bound purely by position, so passing two in the wrong order
	 * compiles and silently stores them in the wrong fields; callers must match this exact order.
	 */
	public SalesInfoModel(String sex, String des, String developerId,
			String accountId, String rankName, String buildId,
			String vantages, String type, String id, String saleTel,
			String level, String weixin, String saleName, String email,
			String headImage, String salesStatus, String rankImage,
			String validVantages, String rankId, String minPoint,
			String developerName) {
		this.sex = sex;
		this.des = des;
		this.developerId = developerId;
		this.accountId = accountId;
		this.rankName = rankName;
		this.buildId = buildId;
		this.vantages = vantages;
		this.type = type;
		this.id = id;
		this.saleTel = saleTel;
		this.level = level;
		this.weixin = weixin;
		this.saleName = saleName;
		this.email = email;
		this.headImage = headImage;
		this.salesStatus = salesStatus;
		this.rankImage = rankImage;
		this.validVantages = validVantages;
		this.rankId = rankId;
		this.minPoint = minPoint;
		this.developerName = developerName;
	}

	public String getSex() {
		return sex;
	}

	public String getDes() {
		return des;
	}

	public String getDeveloperId() {
		return developerId;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getRankName() {
		return rankName;
	}

	public String getBuildId() {
		return buildId;
	}

	public String getVantages() {
		return vantages;
	}

	public String getType() {
		return type;
	}

	public String getId() {
		return id;
	}

	public String getSaleTel() {
		return saleTel;
	}

	public String getLevel() {
		return level;
	}

	public String getWeixin() {
		return weixin;
	}

	public String getSaleName() {
		return saleName;
	}

	public String getEmail() {
		return email;
	}

	public String getHeadImage() {
		return headImage;
	}

	public String getSalesStatus() {
		return salesStatus;
	}

	public String getRankImage() {
		return rankImage;
	}

	/**
	 * Returns the usable amount, not the total that getVantages returns.
	 */
	public String getValidVantages() {
		return validVantages;
	}

	public String getRankId() {
		return rankId;
	}

	public String getMinPoint() {
		return minPoint;
	}

	public String getDeveloperName() {
		return developerName;
	}
	
}
