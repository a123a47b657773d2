package com.cyrorel.session.payment;

/** MOL 点卡下单（平台 201），参数同 MolOrderSession，应答 CreateOrderResponseAbroad */
public class MolOrderPinSession extends MolOrderSession {

	public MolOrderPinSession() {
		super("%s/json/payment/mol/pin/order/create.post");
	}

}
