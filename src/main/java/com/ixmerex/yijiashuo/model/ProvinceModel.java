/*
 * Keeps a province's area record, which no method reads back, plus a public province string set
 * apart from the constructor.
 */
package com.ixmerex.yijiashuo.model;

/**
 * 省份（地区树的第一级）
 */
public class ProvinceModel {

	public String province;

	public void setProvince(String province) {
		this.province = province;
	}

	private String id, parentId, areaType, areaName;

	public ProvinceModel(String id, String parentId, String areaType, String areaName) {
		this.id = id;
		this.parentId = parentId;
		this.areaType = areaType;
		this.areaName = areaName;
	}

}
