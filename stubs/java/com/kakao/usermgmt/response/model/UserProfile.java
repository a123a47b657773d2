// Stand-in for the Kakao SDK's com.kakao.usermgmt.response.model.UserProfile.
package com.kakao.usermgmt.response.model;

public class UserProfile {

    private final long id;
    private final String nickname;
    private final String thumbnailImagePath;
    private final String profileImagePath;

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
}
