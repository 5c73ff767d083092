// Stand-in for the Kakao SDK's AuthType: log in through KakaoTalk or with a Kakao account.
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK, KAKAO_ACCOUNT
}
