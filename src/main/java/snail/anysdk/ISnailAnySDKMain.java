package snail.anysdk;

import android.app.Activity;

import com.tortetro.joinutil.SnailAnySDKListener;

public abstract interface ISnailAnySDKMain
{
	public abstract void callInit(Activity activity, SnailAnySDKListener listener);
    
    
    public abstract void callSetDebugMode(boolean debugMode);
    
    public abstract void callSubmitLoginInfo(Activity args,final int channelID,final String strServerID,final String strUserName,final int iRoleLevel,final String strRoleName,final String strVipLevel,final String strPartyName,final String strPartyRoleId);

    public abstract void callCreateOrderNo(Activity args,final String serverID, String strProductID,String productName);
    
    public abstract void callCreateRole(Activity args,String serverID,String username,String usernick,String serverRolename,String serverRolemaxname);

    public abstract void callPay(Activity args,String strOrderNo,String productid,int productNum,float price,String productName,String productDesc,String userID,String serverRolename,String serverRolemaxname,String payCurrency,String appextra1,String appextra2,String appextra3);

    public abstract void callLogin(Activity activity);
    
    public abstract void callLogout(Activity activity);
    
    public abstract boolean callChannelhasSwitchAccount(Activity args);
    
    public abstract void callEnterUserCenter(Activity args);
    
    public abstract void callExitGameSDK(Activity activity);

    public abstract void callPopPayplatformSelectView(Activity args);

    //加好友
    public abstract void callFriendNum(Activity args,final int friendCount,final String serverId, final String roleName);
    //推荐
    public abstract void callRefreshRank(Activity args,final int roleRank,final String serverId, final String roleName);
    //升级
    public abstract void callRoleLevelUp(Activity args,int roleLevel,String serverId, String vipLv, String roleName, String playerxlb, String playerUid);
    //任务
    public abstract void callRoleSubmitTask(Activity args,final int taskId,final String serverId, final String roleName, final String taskName);

    public abstract void callCostSubmit(Activity args, int cost, String itemId, String num);

    public abstract void callActionLaunchInitFunction(Activity args);

    public abstract void callLaunchSuccess(Activity args, String param);

    public abstract void callLaunchFail(Activity args);

    public abstract void callActionEnterBackgroundFunction(Activity activity);  //app 推入后台
    public abstract void callActionEnterForegroundFunction(Activity activity); //app 返回调用

    //ad tracking event
    public abstract void callActionAdsEventFunction(Activity args, String trackingEvent, String value, int registrationMethod);

    //Pay plat form
    public abstract void callCreateOrderNoWithPayPlatform(Activity args, final String serverID, final String strProductID, final String strProductPrice, String strProductName, String strProductCurrency);

    //facebook share action
    public abstract void callFacebookInviteFunction(Activity args, String strFBLinkURL, String strFBPreviewImageURL);

    public abstract void callFacebookShareFunction(Activity args, String strTitle, String strContent, String strImageURL, String strLinkURL);

    //self open url function
    public abstract void callOpenURL(Activity args, String strURL);

    //self Google achievements function
    public abstract void callReportGoogleAchievement(Activity args, String achievementsId);
    public abstract void callShowGoogleAchievements(Activity args);
    //Webview
    public abstract void callShowWebView(Activity args, String strWebUrl, int screenOrientation, float fHeightRatio, float fAspectRatio);

    
    /*
    * 切换帐号功能接口函数
    **/
    public abstract void callSwitchAccount(Activity args);

}
