/*
 * Sends the same parameters as OneStoreSaveSession to the consume path, with the caller passing
 * orderNo explicitly instead of it coming from importParams.
 */
package com.cyrorel.session.payment;

/** OneStore 的商品已消费（item_use 之后），通知服务器发货；参数同 OneStoreSaveSession */
public class OneStoreConsumeSession extends OneStoreSaveSession {

	public OneStoreConsumeSession(String appId, String orderNo, String txid, String signdata) {
		super("%s/json/payment/onestore/consume.post", appId, orderNo, txid, signdata);
	}

}
