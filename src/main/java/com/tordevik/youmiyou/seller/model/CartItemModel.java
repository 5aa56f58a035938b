/*
 * Serializable bean for one cart row: id, name, quantity, unit price, image and a selection flag.
 */
package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

/**
 * An order line shown as a cart row: a product or a coupon.
 */
public class CartItemModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private int amount;
	private double price;
	private String img;
	/**
	 * Selection state of the row; false on a new item.
	 */
	private boolean checked;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getAmount() {
		return amount;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	/**
	 * The currency sign is fixed rather than stored, so it is the same for every item.
	 */
	public String getPricePrefix() {
		return "￥";
	}
}
