package com.velvavan.iap3.util;

/** Stand-in for a finished purchase: the product it bought. */
public class Purchase {
	private String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}
	public String getSku() {
		return sku;
	}
}
