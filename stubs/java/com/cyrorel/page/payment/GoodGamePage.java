// Stand-in for the GoodGame (platform 203) payment page (billing stand-in): unpaid, see UnpaidPaymentPage.
package com.cyrorel.page.payment;

public class GoodGamePage extends UnpaidPaymentPage {
}
