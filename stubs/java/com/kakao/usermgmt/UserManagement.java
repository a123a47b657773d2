// Stand-in for the Kakao SDK's com.kakao.usermgmt.UserManagement. The billing SDK only probes that this class exists
// (BillingFunction.hasLoginKaKao) to offer the Kakao login; the user requests it makes go through com.kakao.game.GameAPI.
package com.kakao.usermgmt;

public final class UserManagement {

    private UserManagement() {
    }
}
