/*
 * Values a caller passes in for a purchase: the result callback, extras, product id, price, name,
 * currency, points and order.
 */
package com.cyrorel.data;

import android.os.Bundle;

import com.cyrorel.BillingCallback;

/** 接入方调用时传入的参数 */
public class ImportParams {

	public BillingCallback billingCallback;
	public Bundle extra;
	public String productId;
	public String productPrice;
	public String productName;
	public String productCurrency;
	public String productPoint;
	public String order;
}
