/*
 * Holds one goods item as strings: id, name, type, material, unit price and image URL, all filled
 * through setters. Type and material have setters but no getters, so they can be set but not read
 * back through this class.
 */
package com.example.entity;

/**
 * One goods item of the shop's list: its category is material-type.
 */
public class Goods {
	private String id;
	private String name;
	private String type;
	private String material;
	private String unitprice;
	private String imgurl;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setMaterial(String material) {
		this.material = material;
	}

	public String getUnitprice() {
		return unitprice;
	}

	public void setUnitprice(String unitprice) {
		this.unitprice = unitprice;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}

}
