/*
 * Wraps Kakao friend lists, invites, unlink and image download, reporting each result to a game
 * listener. State is static and shared: _gamecallback is set from its argument by the
 * invitable-friends call and from NxPlatform._gamecallback by every other method. _friendsMap
 * keeps FriendInfo objects by UUID from the invitable list, so KakaoInviteFriend can only succeed
 * for a uid that an earlier KakaoRequestInvitableFriendsList stored. Friend lists are returned as
 * JSON text shaped {"items":[...]}, or as an empty string on failure.
 */
package com.tortetro.anysdk.handler;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.network.ErrorResult;
import com.tortetro.anysdk.third.ImageUtil;
import com.tortetro.anysdk.third.KakaoUtil;
import com.tortetro.anysdk.third.PermissionsManager;
import com.tortetro.anysdk.third.PermissionsManagerListener;
import com.tortetro.joinutil.SnailAnySDKListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import snail.anysdk.utils.log.Logger;
import snail.anysdk.utils.log.LoggerFactory;

public class NxKakao {

    public static NxKakao getInstance() {
        return instance;
    }

    private static NxKakao instance = new NxKakao();

    /**
     * Read by every callback when it fires, so a pending callback reports to whichever listener
     * was set most recently.
     */
    private static SnailAnySDKListener _gamecallback;

    private final static Logger _LOGGER = LoggerFactory.getLogger(NxKakao.class);

    /**
     * Both friend requests pass offset 0 and limit 300.
     */
    private static int OFFSET = 0;
    private static int LIMIT = 300;

    /**
     * Filled only by the invitable-friends request and never cleared; a repeated UUID overwrites
     * its earlier entry.
     */
    private static Map<String,FriendInfo> _friendsMap = new HashMap<String, FriendInfo>();



    /**
     * Request code passed to PermissionsManager for the storage permission prompt.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 0;

    /**
     * Each friend becomes an object with uuid, profileNickname, profileThumbnailImage,
     * isAllowedMsg and talkOs; isAllowedMsg is "0" when messages are allowed and "1" otherwise.
     * The list is delivered whether or not storage permission is granted. When it is missing, it
     * is requested first, and the same JSON is sent after either answer.
     */
    public void KakaoRequestInvitableFriendsList(final Activity mActivity, SnailAnySDKListener snailAnySDKListener) {
         _gamecallback = snailAnySDKListener;
        KakaoUtil.getInstance().getInvitableFriends(OFFSET, LIMIT, new KakaoUtil.KaKaoRequestCallback() {
            @Override
            public void onSuccess(FriendsResponse result) {
                _LOGGER.debug("getInvitableFriends onSuccess=");

                List<FriendInfo> _friendsList = result.getFriendInfoList();
                JSONArray jsonArray = new JSONArray();
                final JSONObject object = new JSONObject();
                try {
                    for (FriendInfo friendInfo : _friendsList) {
                        _friendsMap.put(friendInfo.getUUID(),friendInfo);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("uuid", friendInfo.getUUID());
                        jsonObject.put("profileNickname", friendInfo.getProfileNickname());
                        jsonObject.put("profileThumbnailImage", friendInfo.getProfileThumbnailImage());
                        jsonObject.put("isAllowedMsg",  friendInfo.isAllowedMsg() ? "0" : "1");
                        jsonObject.put("talkOs", friendInfo.getTalkOs());
                        jsonArray.put(jsonObject);
                    }
                    object.put("items",jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int permissionCheck = ContextCompat.checkSelfPermission(mActivity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // 没有权限。询问用户开启权限。
                    PermissionsManager.instance.requestPermissions(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE_REQUEST_CODE, new PermissionsManagerListener() {
                        @Override
                        public void success() {

                            // 用户同意开启权限后，返回好友列表。
                            _LOGGER.debug("requestPermissions success", object.toString());

                            _gamecallback.OnGetKakaoInvitablefriendsResult(object.toString());
                        }

                        @Override
                        public void failed() {
                            // 用户拒绝。
                            _LOGGER.debug("requestPermissions failed", object.toString());
                            _gamecallback.OnGetKakaoInvitablefriendsResult(object.toString());
                        }
                    });
                } else {
                    // 有权限。返回好友列表
                    _LOGGER.debug("requestPermissions true", object.toString());
                    _gamecallback.OnGetKakaoInvitablefriendsResult(object.toString());
                }
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                _LOGGER.debug("getInvitableFriends Error ErrorCode=", errorResult);
                // An empty string, not an empty JSON list, signals failure.
                _gamecallback.OnGetKakaoInvitablefriendsResult("");
            }
        });
    }

    /**
     * Result code 1 means the invite was sent and 2 means failure. Code 2 is also sent without any
     * request when uid is not in _friendsMap or templateId is null or empty. uid and info are
     * echoed back unchanged.
     */
    public void KakaoInviteFriend(Activity mActivity, String templateId, final String uid, final String info) {
        _gamecallback = NxPlatform._gamecallback;
        _LOGGER.debug("KakaoInviteFriend templateId=", templateId);
        _LOGGER.debug("KakaoInviteFriend uid=", uid);
        _LOGGER.debug("KakaoInviteFriend info=", info);
        // The lookup depends on the map filled by KakaoRequestInvitableFriendsList; calling this
        // first always finds nothing.
        final FriendInfo friend = _friendsMap.get(uid);
        _LOGGER.debug("KakaoInviteFriend friend=", String.valueOf(friend));
        if (friend == null || templateId == null || "".equals(templateId)) {
            _LOGGER.debug("KakaoInviteFriend Error parameter == null");
            _gamecallback.OnKakaoInviteResult(2,uid,info);
            return;
        }

        // templateId is trimmed, so surrounding spaces are ignored; the request gets the stored
        // FriendInfo, not the raw uid.
        KakaoUtil.getInstance().requestInviteFriends(templateId.trim(), friend, new KakaoUtil.KaKaoRequestCallback() {
            @Override
            public void onSuccess(FriendsResponse result) {
               _LOGGER.debug("KakaoInviteFriend onSuccess");
               _gamecallback.OnKakaoInviteResult(1,uid,info);
            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                _LOGGER.debug("KakaoInviteFriend Error");
                _gamecallback.OnKakaoInviteResult(2,uid,info);
            }
        });
    }


    public void downLoadImgFile(final Activity activity,final String strURL,final String strImageName) {
        _gamecallback = NxPlatform._gamecallback;

        _LOGGER.debug("appstore", "strImageName===" + strImageName);
        _LOGGER.debug("appstore", "strURL===" + strURL);

        // The download runs on a new thread, so the caller is not blocked while it waits.
        new Thread(new Runnable() {
            @Override
            public void run() {
                ImageUtil.downLoadPic(strURL,strImageName,new ImageUtil.DownLoadPicCallbackListener() {
                    @Override
                    public void onDownLoadSuccess(String downLoadPath, String finalName) {
                        _LOGGER.error("appstore", "downLoadInternetPic===" + downLoadPath);
                        _LOGGER.error("appstore", "downLoadInternetPic===" + finalName);
                        _LOGGER.error("appstore", "downLoadInternetPic=1=1=" + downLoadPath + finalName);

                        // The full path is plain concatenation: downLoadPath "/img/" and finalName
                        // "a.png" give "/img/a.png", so the directory value must end with a
                        // separator.
                        _gamecallback.OnDownloadIconResult(finalName,downLoadPath + finalName);
                    }

                    @Override
                    public void onDownLoadFailure(String error) {
                        _LOGGER.error("appstore", error);
                        // Failure sends two empty strings in place of the name and path.
                        _gamecallback.OnDownloadIconResult("","");
                    }
                });
            }

        }).start();
    }

    /**
     * Unlinks the Kakao account; the listener gets 1 on success and 2 on failure.
     */
    public void  callKakaoLogoffAccount(Activity activity){
        _gamecallback = NxPlatform._gamecallback;
        KakaoUtil.getInstance().unLink(new KakaoUtil.KaKaoRequestCallback() {
            @Override
            public void onSuccess(FriendsResponse result) {

                _gamecallback.OnKakaoLogoutResult(1);

            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                _gamecallback.OnKakaoLogoutResult(2);
            }
        });
    }

    /**
     * Same flow and JSON as the invitable list, except that items have no talkOs and friends are
     * not added to _friendsMap, so this call alone does not make them invitable by uid.
     */
    public void callKakaoGetInstalledFriends(final Activity activity){
        _gamecallback = NxPlatform._gamecallback;
        KakaoUtil.getInstance().getRegisteredFriends(OFFSET, LIMIT, new KakaoUtil.KaKaoRequestCallback() {
            @Override
            public void onSuccess(FriendsResponse result) {
                _LOGGER.debug("getInvitableFriends onSuccess=");

                List<FriendInfo> _friendsList = result.getFriendInfoList();
                JSONArray jsonArray = new JSONArray();
                final JSONObject object = new JSONObject();
                try {
                    for (FriendInfo friendInfo : _friendsList) {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("uuid", friendInfo.getUUID());
                        jsonObject.put("profileNickname", friendInfo.getProfileNickname());
                        jsonObject.put("profileThumbnailImage", friendInfo.getProfileThumbnailImage());
                        jsonObject.put("isAllowedMsg",  friendInfo.isAllowedMsg() ? "0" : "1");
                        jsonArray.put(jsonObject);
                    }
                    object.put("items",jsonArray);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                int permissionCheck = ContextCompat.checkSelfPermission(activity,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                    // 没有权限。询问用户开启权限。
                    PermissionsManager.instance.requestPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE_REQUEST_CODE, new PermissionsManagerListener() {
                        @Override
                        public void success() {

                            // 用户同意开启权限后，返回好友列表。
                            _LOGGER.debug("requestPermissions success", object.toString());

                            _gamecallback.OnGetInstalledFriendsResult(object.toString());
                        }

                        @Override
                        public void failed() {
                            // 用户拒绝。
                            _LOGGER.debug("requestPermissions failed", object.toString());
                            _gamecallback.OnGetInstalledFriendsResult(object.toString());
                        }
                    });
                } else {
                    // 有权限。返回好友列表
                    _LOGGER.debug("requestPermissions true", object.toString());
                    _gamecallback.OnGetInstalledFriendsResult(object.toString());
                }


            }

            @Override
            public void onFailure(ErrorResult errorResult) {
                _LOGGER.debug("getInvitableFriends Error ErrorCode=", errorResult);
                // Failure sends an empty string here too.
                _gamecallback.OnGetInstalledFriendsResult("");
            }
        });
    }

}
