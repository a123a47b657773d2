// Stand-in for the Naver in-app payment (platform 103) payment page (billing stand-in): unpaid, see UnpaidPaymentPage.
package com.cyrorel.page.payment;

public class NaverStorePage extends UnpaidPaymentPage {
}
