/*
 * Holds one area record's id, parent id, type and name; type is stored but has no getter.
 */
package com.ixmerex.yijiashuo.model;

/**
 * 城市（地区树的第二级）
 */
public class CityModel {

	private String id, parentId, areaType, areaName;

	public CityModel(String id, String parentId, String areaType, String areaName) {
		this.id = id;
		this.parentId = parentId;
		this.areaType = areaType;
		this.areaName = areaName;
	}

	public String getId() {
		return id;
	}

	public String getParentId() {
		return parentId;
	}

	public String getAreaName() {
		return areaName;
	}

}
