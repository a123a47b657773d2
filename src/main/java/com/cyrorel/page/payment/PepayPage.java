package com.cyrorel.page.payment;

/** Pepay 支付（平台 210）：预下单，再打开 Pepay 的支付界面，其结果回到本页面；流程在 JCardPage 中 */
public class PepayPage extends JCardPage {
}
