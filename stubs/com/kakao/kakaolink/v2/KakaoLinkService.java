// Stand-in for the Kakao SDK's KakaoLinkService: records each feed message it is asked to send
// to KakaoTalk and reports it sent, on the main thread.
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.callback.ResponseCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KakaoLinkService {

    /** What was sent, one line per message ("feed <title> | <description> | <image> | <execution params>"). */
    public static final List<String> sent = Collections.synchronizedList(new ArrayList<String>());

    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return instance;
    }

    public void sendDefault(Context context, FeedTemplate template, final ResponseCallback<KakaoLinkResponse> callback) {
        sent.add("feed " + template.getContent().getTitle() + " | " + template.getContent().getDescription()
                + " | " + template.getContent().getImageUrl() + " | " + template.getContent().getLink().getAndroidExecutionParams());
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new KakaoLinkResponse());
            }
        });
    }
}
