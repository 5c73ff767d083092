// Stand-in for the Kakao SDK's UserProfile.
package com.kakao.usermgmt.response.model;

/**
 * Only id and nickname; the SDK's profile also has image paths.
 */
public class UserProfile {
    private final long id;
    private final String nickname;

    public UserProfile(long id, String nickname) {
        this.id = id;
        this.nickname = nickname;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }
}
