/*
 * Each entry points at its enclosing level through parentid; the no-argument constructor leaves
 * all four fields null.
 */
package com.welnetix.weiyi.model;

/**
 * 地址分级bean类
 */
public class CityModel {
	public String id;
	public String parentid;
	public String type;
	public String title;

	public CityModel() {
		super();
	}

	public CityModel(String id, String parentid, String type,String title) {
		super();
		this.id = id;
		this.parentid = parentid;
		this.type = type;
		this.title = title;
	}

}
