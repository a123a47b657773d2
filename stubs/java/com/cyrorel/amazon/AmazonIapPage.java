// Stand-in for the Amazon In-App Purchasing payment page (platform 101) (billing stand-in): unpaid, see UnpaidPaymentPage.
package com.cyrorel.amazon;

import com.cyrorel.page.payment.UnpaidPaymentPage;

public class AmazonIapPage extends UnpaidPaymentPage {
}
