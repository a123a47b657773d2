/*
 * Implements the ISnailAnySDKMain entry points by forwarding each call to one of five handler
 * singletons: login, logout, account switch, order, payment, user-center, web-view and exit calls
 * go to NxPlatform; share, invite and open-URL calls go to NxFacebook; achievements go to
 * NxGoogle; friend-list, invite and icon calls go to NxKakao; ad events go to NxCollect. The
 * handler references and the listener are static, so every instance of this class shares them.
 * callInit has to run first, because it records the listener that the Kakao friend-list request
 * reuses later and starts the Facebook, platform and collection handlers. Several interface
 * methods have empty bodies or only log.
 */
package com.tortetro.joinutil;

import android.app.Activity;
import android.os.Bundle;

import com.tortetro.anysdk.handler.NxCollect;
import com.tortetro.anysdk.handler.NxFacebook;
import com.tortetro.anysdk.handler.NxKakao;
import com.tortetro.anysdk.handler.NxPlatform;
import com.tortetro.anysdk.third.NxGoogle;

import snail.anysdk.ISnailAnySDKMain;
import snail.anysdk.utils.log.Logger;
import snail.anysdk.utils.log.LoggerFactory;

public class SnailAnySDKMain implements ISnailAnySDKMain {

    /**
     * Each handler singleton is fetched once, when this class is initialised, so getInstance on
     * all five handlers runs before any method here, including callInit.
     */
    private static NxPlatform _nxPlatform = NxPlatform.getInstance();
    private static NxCollect _nxCollect = NxCollect.getInstance();
    private static NxFacebook _nxFaceBook = NxFacebook.getInstance();
    private static NxGoogle _nxGoogle = NxGoogle.getInstance();
    private static NxKakao _nxKakao = NxKakao.getInstance();

    /**
     * Only callInit assigns this. Until callInit runs it holds its default null, and
     * callKakaoGetInvitableFriends would pass that null on to NxKakao.
     */
    private static SnailAnySDKListener _snailAnySDKListener;
    private static Logger _logger = LoggerFactory.getLogger(SnailAnySDKMain.class);

    @Override
    public void callInit(Activity activity, SnailAnySDKListener snailAnySDKListener) {
        _logger.debug("callInit");
        _snailAnySDKListener = snailAnySDKListener;
        _nxFaceBook.ActivityOnCreate(activity, snailAnySDKListener);
        _nxPlatform.platformInit(activity, snailAnySDKListener);
        _nxCollect.CollectOnCreate(activity);
    }

    @Override
    public void callSetDebugMode(boolean isDebug) {
        _logger.debug("callSetDebugMode");
        _nxPlatform.setDebugMode(isDebug);
    }

    @Override
    public void callLogin(Activity activity) {
        _logger.debug("callLogin");
        _nxPlatform.platformLogin(activity);
    }

    @Override
    public void callCreateOrderNo(Activity activity, String serverID, String snailAccountID, String extra) {
        _logger.debug("callCreateOrderNo");
        _nxPlatform.platformCreateOrderNo(activity, serverID, snailAccountID, extra);
    }

    @Override
    public void callLogout(Activity activity) {
        _logger.debug("callLogout");
        _nxPlatform.platformLogout(activity);
    }

    @Override
    public void callEnterUserCenter(Activity activity) {
        _logger.debug("callEnterUserCenter");
        _nxPlatform.platformEnterUserCenter(activity);
    }

    @Override
    public void callExitGameSDK(Activity activity) {
        _logger.debug("callExitGameSDK");
        _nxPlatform.callExitGame(activity);
    }

    @Override
    public boolean callChannelhasSwitchAccount(Activity activity) {
        return true;
    }

    @Override
    public void callPopPayplatformSelectView(Activity context) {
        // Hands the activity to the platform's pay-type switch. No log line is written here,
        // unlike the login and pay paths.
        _nxPlatform.platformOpenPayTypeSwitch(context);
    }
    

    @Override
    public void callReportGoogleAchievement(Activity context, String strAchivementId) {
        _nxGoogle.GoogleReportAchievement(context, strAchivementId);
    }
    

    @Override
    public void callShowGoogleAchievements(Activity context) {
        _nxGoogle.GoogleShowAchievement(context);
    }
    

    @Override
    public void callPay(Activity activity, String serial, String productID, int amount, float price, String productName, String desc, String userID, String fontURL, String backURL, String token, String channelOrder, String signature, String extra) {
        _logger.debug("callPay");
        _nxPlatform.platformCallPay(activity, serial, productID, amount, price, productName, desc, userID, fontURL, backURL, token, channelOrder, signature, extra);
    }

    @Override
    public void callSwitchAccount(Activity activity) {
        _logger.debug("callSwitchAccount");
        _nxPlatform.platformSwitchAccount(activity);
    }

    @Override
    public void callSubmitLoginInfo(Activity activity, int roleLevel, String roleName, String roleID, int vipLevel, String serverID, String serverName, String accountID, String extra) {
        _logger.debug("callSubmitLoginInfo");
        _nxPlatform.platformSubmitLoginInfo(activity, roleLevel, roleName, roleID, vipLevel, serverID, serverName, accountID, extra);
    }

    /**
     * Only writes a debug line. The role data is not forwarded to any handler.
     */
    @Override
    public void callCreateRole(Activity activity, String roleName, String roleID, String serverID, String serverName, String extra) {
        _logger.debug("callCreateRole");
    }

    /**
     * Empty body: level-up reports are accepted and dropped without logging.
     */
    @Override
    public void callRoleLevelUp(Activity activity, int roleLevel, String roleName, String roleID, String serverID, String serverName, String extra) {
    }

    @Override
    public void callRoleSubmitTask(Activity activity, int taskID, String taskName, String serverID, String serverName) {
        // Logs the call only. The task ID and names go no further.
        _logger.debug("callRoleSubmitTask");
    }

    /**
     * callCostSubmit, callRefreshRank, callFriendNum, callLaunchSuccess and callLaunchFail all
     * have empty bodies, so their values are dropped without a log line.
     */
    @Override
    public void callCostSubmit(Activity activity, int cost, String serverID, String serverName) {
    }

    @Override
    public void callRefreshRank(Activity activity, int rank, String serverID, String serverName) {
    }

    @Override
    public void callFriendNum(Activity activity, int friends, String serverID, String serverName) {
    }

    @Override
    public void callLaunchSuccess(Activity activity, String accountIdThird) {
    }

    @Override
    public void callLaunchFail(Activity activity) {
    }

    @Override
    public void callShowWebView(Activity activity, String url, int align, float height_rate, float aspect) {
        // Passes align, height_rate and aspect to NxPlatform unchanged, with no range checks here.
        _nxPlatform.platformShowWebView(activity, url, align, height_rate, aspect);
    }

    @Override
    public void callOpenURL(Activity activity, String url) {
        _nxFaceBook.FacebookPraise(activity, url);
    }

    @Override
    public void callFacebookInviteFunction(Activity activity, String strFBLinkURL, String strFBPreviewImageURL) {
        _nxFaceBook.FacebookInvite(activity, strFBLinkURL, strFBPreviewImageURL);
    }

    @Override
    public void callFacebookShareFunction(Activity activity, String strTitle, String strContent, String strImageURL, String strLinkURL) {
        _nxFaceBook.FacebookShare(activity, strTitle, strContent, strImageURL, strLinkURL);
    }

    /**
     * The launch, foreground and background hooks are all empty, so NxCollect receives no
     * lifecycle events from here.
     */
    @Override
    public void callActionLaunchInitFunction(Activity activity) {
    }

    @Override
    public void callActionEnterForegroundFunction(Activity activity) {
    }

    @Override
    public void callActionEnterBackgroundFunction(Activity activity) {
    }

    @Override
    public void callActionAdsEventFunction(Activity activity, String trackEvent, String value, int numValue) {
        // Forwards the event name, string value and numeric value to NxCollect as given.
        _nxCollect.CollectActionAdsEventFunction(activity, trackEvent, value, numValue);
    }

    public void callPlatformParameter(Bundle bundle) {
        _logger.debug("callPlatformParameter");
        // Hands the whole Bundle to NxPlatform. No activity or listener is involved.
        _nxPlatform.platformParameter(bundle);
    }

    @Override
    public void callCreateOrderNoWithPayPlatform(Activity activity, String serverID, String strProductId, String strProductPrice, String strProductName, String strProductCurrency) {
        
    }
    
    public void callKakaoGetInvitableFriends(Activity activity) {
        // Uses the listener saved by callInit instead of taking one as a parameter, so results
        // reach a listener only if callInit ran first.
        _nxKakao.KakaoRequestInvitableFriendsList(activity, _snailAnySDKListener);
    }
    
    public void callKakaoInviteFriend(Activity activity, String strTemplateId, String strKakaoUid, String strExtra) {
        _nxKakao.KakaoInviteFriend(activity, strTemplateId, strKakaoUid, strExtra);
    }
    public void callKakaoLogout(Activity activity){
        // Performs the same NxPlatform logout as callLogout. Nothing Kakao-specific happens on
        // this path.
        _nxPlatform.platformLogout(activity);
    }
    public void callKakaoLogoffAccount(Activity activity){
        // Account logoff is handled by NxPlatform, not NxKakao.
        _nxPlatform.platformKakaoLogoffAccount(activity);
    }
    public void callKakaoGetInstalledFriends(Activity activity){
        _nxKakao.callKakaoGetInstalledFriends(activity);
    }
    
    public void callDownloadIcon(Activity activity, String strIconURL, String strIconMD5) {
        // Passes the icon URL and its MD5 string together to NxKakao.downLoadImgFile.
        _nxKakao.downLoadImgFile(activity, strIconURL, strIconMD5);
    }
}
