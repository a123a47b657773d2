/*
 * Callback contract for results reported back to the caller: account switching, login, logout,
 * payment and order creation, binding of accounts, mobile numbers and emails, pay-type switching,
 * icon downloads, and social actions. The social actions cover Facebook share and invite,
 * installed-friend lookups, and Kakao invitable friends, logout and invite. Results arrive as
 * message strings, result codes, or comma-free ID strings whose format the shown code does not
 * set.
 */
package com.tortetro.joinutil;

public interface SnailAnySDKListener {

   public void onSwitchAccountSuccess(String msg);

   public void onSwitchAccountFail(String msg);

   public void onLoginSuccess(String gameID, String token, String richType,
                              int status);

   public void onLoginFail(String msg);

   public void onLoginCancel(String msg);

   public void onPaySuccess(String orderNo, String msg);

   public void onPayFail(String msg);

   public void onPayCancel(String msg);

   public void onPaymentCreateOrderNo(String orderNo, String msg);

   public void onLogoutSuccess(String information);

   public void onLogoutFail(String information);

   public void onBindAccountFail(String reason);

   public void onBindAccountSuccess(String reason);

   public void onBindMobileSuccess(String mobile);

   public void onBindMobileFail(String error);

   public void onBindEmailSuccess(String email);

   public void onBindEmailFail(String error);

   public void OnPlatformPayTypeSwitch(String msg);

   public void OnDownloadIconResult(String iconUrl, String path);

   public void OnFacebookShareResult(int resultCode);

   public void OnFacebookInviteResult(int resultCode);

   public void OnGetInstalledFriendsResult(String guids);

   public void OnGetKakaoInvitablefriendsResult(String guids);

   public void OnKakaoLogoutResult(int result);

   public void OnKakaoInviteResult(int result, String successuuids, String failedUuids);
}
