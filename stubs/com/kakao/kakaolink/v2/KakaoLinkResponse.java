// Stand-in for the Kakao SDK's KakaoLinkResponse.
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
