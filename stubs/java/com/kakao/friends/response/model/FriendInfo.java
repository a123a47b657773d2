// Stand-in for the Kakao SDK's com.kakao.friends.response.model.FriendInfo: one KakaoTalk friend of the signed-in user.
package com.kakao.friends.response.model;

public class FriendInfo {

    private final String uuid;
    private final String profileNickname;
    private final String profileThumbnailImage;
    private final boolean allowedMsg;
    private final String talkOs;

    public FriendInfo(String uuid, String profileNickname, String profileThumbnailImage, boolean allowedMsg, String talkOs) {
        this.uuid = uuid;
        this.profileNickname = profileNickname;
        this.profileThumbnailImage = profileThumbnailImage;
        this.allowedMsg = allowedMsg;
        this.talkOs = talkOs;
    }

    public String getUUID() {
        return uuid;
    }

    public String getProfileNickname() {
        return profileNickname;
    }

    public String getProfileThumbnailImage() {
        return profileThumbnailImage;
    }

    public boolean isAllowedMsg() {
        return allowedMsg;
    }

    public String getTalkOs() {
        return talkOs;
    }
}
