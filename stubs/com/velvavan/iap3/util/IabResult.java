package com.velvavan.iap3.util;

/** Stand-in for the billing result: a response code, 0 for success. */
public class IabResult {
	private int response;

	public IabResult(int response) {
		this.response = response;
	}
	public boolean isSuccess() {
		return response == 0;
	}
}
