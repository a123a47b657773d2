// Stand-in for the Gash (platforms 207 and 208) payment page (billing stand-in): unpaid, see UnpaidPaymentPage.
package com.cyrorel.page.payment;

public class GashPage extends UnpaidPaymentPage {
}
