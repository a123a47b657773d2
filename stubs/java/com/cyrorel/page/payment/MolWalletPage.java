// Stand-in for the MOL Wallet (platform 200) payment page (billing stand-in): unpaid, see UnpaidPaymentPage.
package com.cyrorel.page.payment;

public class MolWalletPage extends UnpaidPaymentPage {
}
