package com.tordevik.youmiyou.seller.model;

import java.io.Serializable;

/**
 * An order whose push has been notified.
 */
public class OrderNotifiedModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private int orderId;

	public OrderNotifiedModel(int orderId) {
		this.orderId = orderId;
	}

	public int getOrderId() {
		return orderId;
	}
}
