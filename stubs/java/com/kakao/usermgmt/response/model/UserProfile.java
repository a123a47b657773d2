// Stand-in for the Kakao SDK's com.kakao.usermgmt.response.model.UserProfile.
package com.kakao.usermgmt.response.model;

public class UserProfile {

    private static final int INVITES_PER_MONTH = 30;

    private final long id;
    private final String nickname;
    private final String thumbnailImagePath;
    private final String profileImagePath;
    private int remainingInviteCount = INVITES_PER_MONTH;

    public UserProfile(long id, String nickname, String thumbnailImagePath, String profileImagePath) {
        this.id = id;
        this.nickname = nickname;
        this.thumbnailImagePath = thumbnailImagePath;
        this.profileImagePath = profileImagePath;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getThumbnailImagePath() {
        return thumbnailImagePath;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public int getRemainingInviteCount() {
        return remainingInviteCount;
    }

    /** Counts one invite sent (called by the GameAPI stand-in). */
    public void countInvite() {
        remainingInviteCount--;
    }
}
