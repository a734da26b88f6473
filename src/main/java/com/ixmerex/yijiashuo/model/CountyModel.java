/*
 * Holds one area entry whose id, parent id, type and name come from the four-argument constructor,
 * plus a separate county string that neither constructor sets.
 */
package com.ixmerex.yijiashuo.model;

public class CountyModel {

	public String county;
	
	public String getCounty() {
		return county;
	}

	public void setCounty(String county) {
		this.county = county;
	}

	/**
	 * Prints just the county field, so the id and area fields never appear in this text.
	 */
	@Override
	public String toString() {
		return "CountyModel [county=" + county + "]";
	}

	private String id, parentId, areaType, areaName;

	public CountyModel(String id, String parentId, String areaType, String areaName) {
		this.id = id;
		this.parentId = parentId;
		this.areaType = areaType;
		this.areaName = areaName;
	}

	public CountyModel() {

	}

	public String getId() {
		return id;
	}


	public String getParentId() {
		return parentId;
	}


	public String getAreaType() {
		return areaType;
	}


	public String getAreaName() {
		return areaName;
	}

}
