// Stand-in for the TW Mobile (platform 209) payment page (billing stand-in): unpaid, see UnpaidPaymentPage.
package com.cyrorel.page.payment;

public class TwMobilePage extends UnpaidPaymentPage {
}
