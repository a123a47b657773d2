/*
 * Declares the full set of channel SDK operations the game can invoke: initialisation with a
 * listener, login and logout, account switching, role and order reporting, payment, and analytics
 * events. It also covers overseas extras such as Facebook invites and shares, Google achievements,
 * URL opening and web views. Every method except callSetDebugMode takes the calling Activity as
 * its first parameter.
 */
package snail.anysdk;

import android.app.Activity;

import com.tortetro.joinutil.SnailAnySDKListener;

public abstract interface ISnailAnySDKMain
{
	/**
	 * Receives the activity together with a SnailAnySDKListener; no other method in this interface
	 * accepts a listener, so callInit is where one is supplied.
	 */
	public abstract void callInit(Activity activity, SnailAnySDKListener listener);
    
    
    public abstract void callSetDebugMode(boolean debugMode);
    
    /**
     * The final modifiers on these parameters do not bind implementations, because Java ignores
     * final on parameters when checking whether a method overrides.
     */
    public abstract void callSubmitLoginInfo(Activity activity,final int roleLevel,final String roleName,final String roleID,final int vipLevel,final String serverID,final String serverName,final String accountID,final String extra);

    public abstract void callCreateOrderNo(Activity activity,final String serverID, String snailAccountID,String extra);
    
    public abstract void callCreateRole(Activity activity,String serverID,String username,String usernick,String serverRolename,String serverRolemaxname);

    /**
     * Price is a float while productNum is an int; the three appextra strings are opaque to this
     * interface and simply travel with the payment request.
     */
    public abstract void callPay(Activity activity,String strOrderNo,String productid,int productNum,float price,String productName,String productDesc,String userID,String serverRolename,String serverRolemaxname,String payCurrency,String appextra1,String appextra2,String appextra3);

    public abstract void callLogin(Activity activity);
    
    public abstract void callLogout(Activity activity);
    
    /**
     * Returns a boolean, unlike the other operations here, which report nothing back directly.
     */
    public abstract boolean callChannelhasSwitchAccount(Activity activity);
    
    public abstract void callEnterUserCenter(Activity activity);
    
    public abstract void callExitGameSDK(Activity activity);

    public abstract void callPopPayplatformSelectView(Activity activity);

    //加好友
    public abstract void callFriendNum(Activity activity,final int friendCount,final String serverId, final String roleName);
    //推荐
    public abstract void callRefreshRank(Activity activity,final int roleRank,final String serverId, final String roleName);
    //升级
    public abstract void callRoleLevelUp(Activity activity,int roleLevel,String serverId, String vipLv, String roleName, String playerxlb, String playerUid);
    //任务
    public abstract void callRoleSubmitTask(Activity activity,final int taskId,final String serverId, final String roleName, final String taskName);

    public abstract void callCostSubmit(Activity activity, int cost, String itemId, String num);

    public abstract void callActionLaunchInitFunction(Activity activity);

    /**
     * accountIdThird is the only payload of a successful launch report, while callLaunchFail
     * carries none.
     */
    public abstract void callLaunchSuccess(Activity activity, String accountIdThird);

    public abstract void callLaunchFail(Activity activity);

    public abstract void callActionEnterBackgroundFunction(Activity activity);  //app 推入后台
    public abstract void callActionEnterForegroundFunction(Activity activity); //app 返回调用

    //ad tracking event
    public abstract void callActionAdsEventFunction(Activity activity, String trackingEvent, String value, int numValue);

    //Pay plat form
    public abstract void callCreateOrderNoWithPayPlatform(Activity activity, final String serverID, final String strProductID, final String strProductPrice, String strProductName, String strProductCurrency);

    //facebook share action
    public abstract void callFacebookInviteFunction(Activity activity, String strFBLinkURL, String strFBPreviewImageURL);

    /**
     * Takes the same four strings that SnailAnySDKKitOversea.callFacebookShareFunction collects,
     * in the same order: title, content, image URL, link URL.
     */
    public abstract void callFacebookShareFunction(Activity activity, String strTitle, String strContent, String strImageURL, String strLinkURL);

    //self open url function
    public abstract void callOpenURL(Activity activity, String strURL);

    //self Google achievements function
    public abstract void callReportGoogleAchievement(Activity activity, String achievementsId);
    /**
     * Takes only the activity; which achievements are displayed is left entirely to the
     * implementation.
     */
    public abstract void callShowGoogleAchievements(Activity activity);
    //Webview
    public abstract void callShowWebView(Activity activity, String strWebUrl, int align, float fHeightRatio, float fAspectRatio);

    
    /*
    * 切换帐号功能接口函数
    **/
    public abstract void callSwitchAccount(Activity activity);

}
