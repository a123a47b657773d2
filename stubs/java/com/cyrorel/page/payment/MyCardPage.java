// Stand-in for the MyCard (platforms 204 and 206) payment page (billing stand-in): unpaid, see UnpaidPaymentPage.
package com.cyrorel.page.payment;

public class MyCardPage extends UnpaidPaymentPage {
}
