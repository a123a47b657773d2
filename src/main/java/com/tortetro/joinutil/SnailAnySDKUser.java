/*
 * Gives game code a single facade over SnailAnySDKMain that refers to that class only by a name
 * string. Each method packs its arguments into a parameter-type array and an argument array, then
 * hands both to Util.callAnyMethod with the target class name and method name. Only
 * callChannelhasSwitchAccountFunction reads a result back; every other method returns nothing.
 * Many methods first replace null strings with empty strings. The init, login, Facebook, Kakao,
 * web-view, URL, launch, ads, achievement and icon methods forward their strings as given. Callers
 * normally reach the shared instance that getInstance creates lazily.
 */
package com.tortetro.joinutil;

import android.app.Activity;

public class SnailAnySDKUser {

    /**
     * Stays null until the first getInstance call. After that it holds the one instance that
     * getInstance hands out.
     */
    private static SnailAnySDKUser staInst = null;
    private String version = "2.0.3";
    // Implementation class whose methods are invoked reflectively
    private String className = "com.tortetro.joinutil.SnailAnySDKMain";

    /**
     * Creates the instance on the first call and returns that same object afterwards. No
     * constructor is declared, so the implicit public one still lets other code create separate
     * instances.
     */
    public static SnailAnySDKUser getInstance() {
        if (staInst == null) {
            staInst = new SnailAnySDKUser();
        }
        return staInst;
    }

    /**
     * Call this before the others. SnailAnySDKMain keeps the listener given here and reuses it
     * later in callKakaoGetInvitableFriends.
     */
    public void callInitFunction(Activity activity, SnailAnySDKListener snailAnySDKListener) {
        // partypes must list the target method's parameter types in declaration order, and args
        // must supply one value per slot in the same order. Here that is (Activity,
        // SnailAnySDKListener) for callInit.
        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            SnailAnySDKListener.class
        };
        Object[] args = new Object[]{
            activity,
            snailAnySDKListener
        };

        Util.callAnyMethod(className, "callInit", partypes, args);
    }

    public void callSetDebugMode(boolean isDebug) {
        // partypes declares the primitive boolean.class, while args holds isDebug autoboxed to
        // Boolean. Both describe the same slot of callSetDebugMode(boolean).
        Class<?>[] partypes = new Class<?>[]{
            boolean.class
        };
        Object[] args = new Object[]{
            isDebug
        };

        Util.callAnyMethod(className, "callSetDebugMode", partypes, args);
    }

    public void callLoginFunction(Activity activity) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        Util.callAnyMethod(className, "callLogin", partypes, args);
    }

    public void callCreateOrderNoFunction(Activity activity, String serverID, String snailAccountID, String extra) {
        // Null strings become empty strings, so the target never receives null for these three
        // fields. activity is not checked.
        serverID = serverID == null ? "" : serverID;
        snailAccountID = snailAccountID == null ? "" : snailAccountID;
        extra = extra == null ? "" : extra;

        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            String.class,
            String.class,
            String.class
        };
        Object[] args = new Object[]{
            activity,
            serverID,
            snailAccountID,
            extra
        };

        Util.callAnyMethod(className, "callCreateOrderNo", partypes, args);
    }
    
    public void callCreateOrderNoWithPayPlatform(Activity activity, String serverID, String strProductId, String strProductPrice, String strProductName, String strProductCurrency) {
        // All five strings are normalised, but the SnailAnySDKMain method of this name has an
        // empty body, so the values go no further.
        serverID = serverID == null ? "" : serverID;
        strProductId = strProductId == null ? "" : strProductId;
        strProductPrice = strProductPrice == null ? "" : strProductPrice;
        strProductName = strProductName == null ? "" : strProductName;
        strProductCurrency = strProductCurrency == null ? "" : strProductCurrency;

        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class
        };
        Object[] args = new Object[]{
            activity,
            serverID,
            strProductId,
            strProductPrice,
            strProductName,
            strProductCurrency
        };

        Util.callAnyMethod(className, "callCreateOrderNoWithPayPlatform", partypes, args);
    }

    public void callPayFunction(Activity activity, String serial, String productID, int amount, float price, String productName, String desc, String userID, String fontURL, String backURL, String token, String channelOrder, String signature, String extra) {
        // All eleven String parameters are normalised. amount and price are primitives and cannot
        // be null.
        serial = serial == null ? "" : serial;
        productID = productID == null ? "" : productID;
        productName = productName == null ? "" : productName;
        desc = desc == null ? "" : desc;
        userID = userID == null ? "" : userID;
        fontURL = fontURL == null ? "" : fontURL;
        backURL = backURL == null ? "" : backURL;
        token = token == null ? "" : token;
        channelOrder = channelOrder == null ? "" : channelOrder;
        signature = signature == null ? "" : signature;
        extra = extra == null ? "" : extra;

        // Fourteen types: Activity, two Strings, int for amount, float for price, then nine
        // Strings. Swapping int.class and float.class, for example, would describe a signature
        // callPay does not have. The trailing comma before the closing brace is legal and adds no
        // element.
        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            String.class,
            String.class,
            int.class,
            float.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class,};
        // amount and price are autoboxed to Integer and Float here, and their positions must
        // mirror partypes exactly.
        Object[] args = new Object[]{
            activity,
            serial,
            productID,
            amount,
            price,
            productName,
            desc,
            userID,
            fontURL,
            backURL,
            token,
            channelOrder,
            signature,
            extra
        };

        Util.callAnyMethod(className, "callPay", partypes, args);
    }

    public void callLogoutFunction(Activity activity) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        Util.callAnyMethod(className, "callLogout", partypes, args);
    }

    public void callEnterUserCenterFunction(Activity activity) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        Util.callAnyMethod(className, "callEnterUserCenter", partypes, args);
    }

    public void callExitGameFunction(Activity activity) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        Util.callAnyMethod(className, "callExitGameSDK", partypes, args);
    }

    /**
     * SnailAnySDKMain.callChannelhasSwitchAccount always returns true, so this yields true
     * whenever that result is passed back.
     */
    public boolean callChannelhasSwitchAccountFunction(Activity activity) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        // The Object result is cast to Boolean and then auto-unboxed to the primitive return type,
        // so a null result throws NullPointerException.
        return (Boolean) Util.callAnyMethod(className, "callChannelhasSwitchAccount", partypes, args);
    }

    public void callSwitchAccountFunction(Activity activity) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        Util.callAnyMethod(className, "callSwitchAccount", partypes, args);
    }

    /**
     * roleLevel and vipLevel are the two int slots, at the second and fifth positions. The six
     * strings are normalised around them.
     */
    public void callSubmitLoginInfoFunction(Activity activity, int roleLevel, String roleName, String roleID, int vipLevel, String serverID, String serverName, String accountID, String extra) {
        roleName = roleName == null ? "" : roleName;
        roleID = roleID == null ? "" : roleID;
        serverID = serverID == null ? "" : serverID;
        serverName = serverName == null ? "" : serverName;
        accountID = accountID == null ? "" : accountID;
        extra = extra == null ? "" : extra;

        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            int.class,
            String.class,
            String.class,
            int.class,
            String.class,
            String.class,
            String.class,
            String.class
        };
        Object[] args = new Object[]{
            activity,
            roleLevel,
            roleName,
            roleID,
            vipLevel,
            serverID,
            serverName,
            accountID,
            extra
        };

        Util.callAnyMethod(className, "callSubmitLoginInfo", partypes, args);
    }

    /**
     * The target method only writes a log line, so these normalised values are not used past the
     * call.
     */
    public void callCreateRoleFunction(Activity activity, String roleName, String roleID, String serverID, String serverName, String extra) {
        roleName = roleName == null ? "" : roleName;
        roleID = roleID == null ? "" : roleID;
        serverID = serverID == null ? "" : serverID;
        serverName = serverName == null ? "" : serverName;
        extra = extra == null ? "" : extra;

        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class
        };
        Object[] args = new Object[]{
            activity,
            roleName,
            roleID,
            serverID,
            serverName,
            extra
        };

        Util.callAnyMethod(className, "callCreateRole", partypes, args);
    }

    /**
     * The target has an empty body, so the level-up data goes no further.
     */
    public void callRoleLevelUpFunction(Activity activity, int roleLevel, String roleName, String roleID, String serverID, String serverName, String extra) {
        roleName = roleName == null ? "" : roleName;
        roleID = roleID == null ? "" : roleID;
        serverID = serverID == null ? "" : serverID;
        serverName = serverName == null ? "" : serverName;
        extra = extra == null ? "" : extra;

        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            int.class,
            String.class,
            String.class,
            String.class,
            String.class,
            String.class
        };
        Object[] args = new Object[]{
            activity,
            roleLevel,
            roleName,
            roleID,
            serverID,
            serverName,
            extra
        };

        Util.callAnyMethod(className, "callRoleLevelUp", partypes, args);
    }

    /**
     * taskID is passed boxed; the target only logs and ignores all values.
     */
    public void callRoleSubmitTaskFunction(Activity activity, int taskID, String taskName, String serverID, String serverName) {
        taskName = taskName == null ? "" : taskName;
        serverID = serverID == null ? "" : serverID;
        serverName = serverName == null ? "" : serverName;

        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            int.class,
            String.class,
            String.class,
            String.class
        };
        Object[] args = new Object[]{
            activity,
            taskID,
            taskName,
            serverID,
            serverName
        };

        Util.callAnyMethod(className, "callRoleSubmitTask", partypes, args);
    }

    /**
     * Targets callCostSubmit, whose name differs from this method's. The target body is empty.
     */
    public void callRoleCostFunction(Activity activity, int cost, String serverID, String serverName) {
        serverID = serverID == null ? "" : serverID;
        serverName = serverName == null ? "" : serverName;

        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            int.class,
            String.class,
            String.class
        };
        Object[] args = new Object[]{
            activity,
            cost,
            serverID,
            serverName
        };

        Util.callAnyMethod(className, "callCostSubmit", partypes, args);
    }

    /**
     * Targets callRefreshRank, not a method named after this one. The target body is empty.
     */
    public void callRoleRankFunction(Activity activity, int rank, String serverID, String serverName) {
        serverID = serverID == null ? "" : serverID;
        serverName = serverName == null ? "" : serverName;

        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            int.class,
            String.class,
            String.class
        };
        Object[] args = new Object[]{
            activity,
            rank,
            serverID,
            serverName
        };

        Util.callAnyMethod(className, "callRefreshRank", partypes, args);
    }

    /**
     * Forwards to callFriendNum, which has an empty body.
     */
    public void callFriendNumFunction(Activity activity, int friends, String serverID, String serverName) {
        serverID = serverID == null ? "" : serverID;
        serverName = serverName == null ? "" : serverName;

        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            int.class,
            String.class,
            String.class
        };
        Object[] args = new Object[]{
            activity,
            friends,
            serverID,
            serverName
        };

        Util.callAnyMethod(className, "callFriendNum", partypes, args);
    }

    /**
     * accountIdThird is forwarded even when null; the target callLaunchSuccess is empty.
     */
    public void callLaunchSuccessFunction(Activity activity, String accountIdThird) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            String.class
        };
        Object[] args = new Object[]{
            activity,
            accountIdThird
        };

        Util.callAnyMethod(className, "callLaunchSuccess", partypes, args);
    }

    public void callLaunchFailFunction(Activity activity) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        Util.callAnyMethod(className, "callLaunchFail", partypes, args);
    }

    /**
     * Unlike the role and payment methods, url is not null-checked. align, height_rate and aspect
     * are boxed to Integer and Float.
     */
    public void callShowWebView(Activity activity, String url, int align, float height_rate, float aspect) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class, 
            String.class, 
            int.class, 
            float.class, 
            float.class
        };
        
        Object[] args = new Object[]{
            activity, 
            url, 
            align, 
            height_rate, 
            aspect
        };
        
        Util.callAnyMethod(className, "callShowWebView", partypes, args);
    }

    /**
     * The target routes url to the Facebook praise call, not to a general URL opener.
     */
    public void callOpenURL(Activity activity, String url) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            String.class
        };
        Object[] args = new Object[]{
            activity,
            url
        };

        Util.callAnyMethod(className, "callOpenURL", partypes, args);
    }

    /**
     * Both URLs are forwarded without the null-to-empty replacement used elsewhere.
     */
    public void callFacebookInviteFunction(Activity activity, String strFBLinkURL, String strFBPreviewImageURL) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            String.class,
            String.class
        };
        Object[] args = new Object[]{
            activity,
            strFBLinkURL,
            strFBPreviewImageURL
        };

        Util.callAnyMethod(className, "callFacebookInviteFunction", partypes, args);
    }

    /**
     * Title, content, image URL and link URL reach the Facebook share call exactly as given, nulls
     * included.
     */
    public void callFacebookShareFunction(Activity activity, String strTitle, String strContent, String strImageURL, String strLinkURL) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            String.class,
            String.class,
            String.class,
            String.class
        };
        Object[] args = new Object[]{
            activity,
            strTitle,
            strContent,
            strImageURL,
            strLinkURL
        };

        Util.callAnyMethod(className, "callFacebookShareFunction", partypes, args);
    }

    /**
     * Targets an empty method in SnailAnySDKMain; the same holds for the foreground and background
     * hooks below.
     */
    public void callActionLaunchInitFunction(Activity activity) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        Util.callAnyMethod(className, "callActionLaunchInitFunction", partypes, args);
    }

    public void callActionEnterForegroundFunction(Activity activity) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        Util.callAnyMethod(className, "callActionEnterForegroundFunction", partypes, args);
    }

    public void callActionEnterBackgroundFunction(Activity activity) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        Util.callAnyMethod(className, "callActionEnterBackgroundFunction", partypes, args);
    }

    /**
     * trackEvent and value are not normalised. numValue is boxed to Integer before reaching the
     * collection handler.
     */
    public void callActionAdsEventFunction(Activity activity, String trackEvent, String value, int numValue) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            String.class,
            String.class,
            int.class
        };
        Object[] args = new Object[]{
            activity,
            trackEvent,
            value,
            numValue
        };

        Util.callAnyMethod(className, "callActionAdsEventFunction", partypes, args);
    }

    /**
     * No method name suffix here; the target name is callPopPayplatformSelectView, same as this
     * method.
     */
    public void callPopPayplatformSelectView(Activity activity) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        Util.callAnyMethod(className, "callPopPayplatformSelectView", partypes, args);
    }

    /**
     * The achievement ID string is passed unchanged to the Google handler.
     */
    public void callReportGoogleAchievementFunction(Activity activity, String strAchivementId) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            String.class
        };
        Object[] args = new Object[]{
            activity,
            strAchivementId
        };

        Util.callAnyMethod(className, "callReportGoogleAchievement", partypes, args);
    }

    public void callShowGoogleAchievementsFunction(Activity activity) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        Util.callAnyMethod(className, "callShowGoogleAchievements", partypes, args);
    }

    /**
     * Only the activity crosses over. The target supplies the listener that callInit stored, so
     * callInitFunction must have run first.
     */
    public void callKakaoGetInvitableFriends(Activity activity) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        Util.callAnyMethod(className, "callKakaoGetInvitableFriends", partypes, args);
    }

    /**
     * Template ID, Kakao user ID and extra text are forwarded without null replacement.
     */
    public void callKakaoInviteFriend(Activity activity, String strTemplateId, String strKakaoUid, String strExtra) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            String.class,
            String.class,
            String.class
        };
        Object[] args = new Object[]{
            activity,
            strTemplateId,
            strKakaoUid,
            strExtra
        };

        Util.callAnyMethod(className, "callKakaoInviteFriend", partypes, args);
    }
    
    /**
     * Ends in the same NxPlatform logout that callLogoutFunction reaches.
     */
    public void callKakaoLogout(Activity activity){
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        Util.callAnyMethod(className, "callKakaoLogout", partypes, args);
    }
    
    /**
     * The target sends logoff to NxPlatform, not to the Kakao handler.
     */
    public void callKakaoLogoffAccount(Activity activity){
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        Util.callAnyMethod(className, "callKakaoLogoffAccount", partypes, args);
    }
    
    /**
     * Unlike callKakaoGetInvitableFriends, the target passes no listener along with the activity.
     */
    public void callKakaoGetInstalledFriends(Activity activity){
        Class<?>[] partypes = new Class<?>[]{
            Activity.class
        };
        Object[] args = new Object[]{
            activity
        };

        Util.callAnyMethod(className, "callKakaoGetInstalledFriends", partypes, args);
    }
    
    /**
     * The icon URL and its MD5 string travel together as the second and third arguments,
     * unmodified.
     */
    public void callDownloadIcon(Activity activity, String strIconURL, String strIconMD5) {
        Class<?>[] partypes = new Class<?>[]{
            Activity.class,
            String.class,
            String.class
        };
        
        Object[] args = new Object[]{
            activity,
            strIconURL,
            strIconMD5
        };
        
        Util.callAnyMethod(className, "callDownloadIcon", partypes, args);
    }
    
}
