// Stand-in for the MOL Easy2Pay (platform 202) payment page (billing stand-in): unpaid, see UnpaidPaymentPage.
package com.cyrorel.page.payment;

public class MolEasy2PayPage extends UnpaidPaymentPage {
}
