/*
 * Thirteen version constants; the declaration order fixes each one's ordinal().
 */
package com.cyrorel;

/** 版本：决定登录方式与支付平台（见 BillingFunction） */
public enum BillingVersion {
	DEFAULT,
	GOOGLE,
	GOOGLE_RUSSIA,
	GOOGLE_KOREA,
	GOOGLE_JAPAN,
	NAVER,
	ONE_STORE,
	KAKAO,
	AMAZON,
	YANDEX,
	BUTTERFLY_GOOGLE,
	BUTTERFLY_GOOGLE_JAPAN,
	BUTTERFLY_MORE_PAYMENT
}
