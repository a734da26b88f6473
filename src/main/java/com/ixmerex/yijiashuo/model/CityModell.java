/*
 * Carries one city-list entry with id, level, name, parent id and pinyin; the empty constructor
 * leaves all of them null.
 */
package com.ixmerex.yijiashuo.model;

//城市列表
public class CityModell {

	private String id, level, name, parentId;

	/**
	 * Public, yet also read and written through getPinyi and setPinyi; the constructor stores its
	 * pinyin argument here.
	 */
	public String pinyi;
	public CityModell(String id, String level, String name, String parentId,String pinyin) {
		this.id = id;
		this.level = level;
		this.name = name;
		this.parentId = parentId;
		this.pinyi = pinyin;
	}

	public CityModell() {

	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}


	public String getLevel() {
		return level;
	}


	public String getParentId() {
		return parentId;
	}

	public String getPinyi() {
		return pinyi;
	}

	public void setPinyi(String pinyi) {
		this.pinyi = pinyi;
	}
}
