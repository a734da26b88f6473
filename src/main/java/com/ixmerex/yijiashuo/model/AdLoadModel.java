/*
 * Holds one splash-screen advertisement: cover image, id, weight and target url, all fixed at
 * construction and read through getters.
 */
package com.ixmerex.yijiashuo.model;

//开机页广告
public class AdLoadModel {

	private  String coverImge;
	private String id;
	private int weight;
	private String url;
	
	/**
	 * The cover path is appended to a fixed image host, so callers pass a relative path.
	 */
	public AdLoadModel(String coverImge,String id,int weight,String url){
		this.coverImge = "http://img.app.example"+coverImge;
		this.id = id;
		this.weight = weight;
		this.url = url;
	}

	public String getCoverImge(){
		return coverImge;
	}


	public int getWeight(){
		return weight;
	}

	public String getUrl(){
		return url;
	}

	public String getId(){
		return id;
	}
}
