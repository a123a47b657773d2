/*
 * Holds the platform id of one payment.
 */
package com.cyrorel.data;

public class PaymentParams {

	public int platformId;
}
