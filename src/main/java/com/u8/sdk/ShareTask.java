/*
 * Offers four social actions on the U8SDK context: a Facebook game request that invites friends, a
 * Facebook link share, a KakaoLink feed share, and opening a link for a "like". Facebook results
 * come back through the callbackManager held by GoogleGameSDK, and Kakao results through its own
 * ResponseCallback. Each share or invite reports to one SharedCallback, either as a list of IDs or
 * as a bare failure.
 */
package com.u8.sdk;

import android.content.Intent;
import android.net.Uri;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.util.helper.log.Logger;
import com.u8.sdk.log.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：朋友圈分享
 */
public class ShareTask{


    //邀请
    public void invite(String message, final SharedCallback callback){
        GameRequestDialog requestDialog = new GameRequestDialog(U8SDK.getInstance().getContext());
        // The callback is registered before show is called, so the dialog's result goes to this
        // listener.
        requestDialog.registerCallback(GoogleGameSDK.getInstance().callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // The recipient IDs go to the caller unchanged, as the list.
                List<String> userIDs = result.getRequestRecipients(); //返回被邀请玩家的id
                callback.onSuccess(userIDs);
            }

            // Cancel and error both end in onFailed, so the caller can't tell them apart.
            @Override
            public void onCancel() {
                callback.onFailed();
            }

            @Override
            public void onError(FacebookException error) {
                callback.onFailed();
            }
        });
        GameRequestContent content = new GameRequestContent.Builder()
                .setFilters(GameRequestContent.Filters.APP_NON_USERS)//只显示从未安装使用过应用的人
                .setMessage(message)
                .build();
        // Shows the request dialog; the outcome arrives later through the callback registered
        // above.
        requestDialog.show(content);
    }

    //facebook分享
    public void fbShare(String url, final SharedCallback callback){
        // When link sharing can't be shown, onFailed is called at once and no dialog is created.
        if(ShareDialog.canShow(ShareLinkContent.class)){
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentUrl(Uri.parse(url))
                    .build();
            ShareDialog shareDialog = new ShareDialog(U8SDK.getInstance().getContext());
            shareDialog.registerCallback(GoogleGameSDK.getInstance().callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onCancel() {
                    callback.onFailed();
                }

                @Override
                public void onError(FacebookException exception) {
                    callback.onFailed();
                }

                @Override
                public void onSuccess(Sharer.Result result) {
                    // Logs the whole result as JSON before the post ID is taken out of it.
                    Log.d("Share",new Gson().toJson(result));
                    String id = result.getPostId();
                    // The single post ID is wrapped in a one-element list to fit the list
                    // parameter of SharedCallback.onSuccess.
                    List<String> ids = new ArrayList<>();
                    ids.add(id);
                    callback.onSuccess(ids);
                }
            });
            shareDialog.show(linkContent);
        } else {
            callback.onFailed();
        }
    }

    //点赞：用浏览器或对应应用打开链接
    public void like(String gpUrl){
        // ACTION_VIEW lets the system pick a browser or a matching app for the URL; no callback is
        // involved and no flags are added.
        Uri uri = Uri.parse(gpUrl);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        U8SDK.getInstance().getContext().startActivity(intent);
    }

    //kakao分享
    public void kkShare(String title, String description,String imageUrl,String androidExecutionParams,final SharedCallback callback){
        // Builds a feed card from the title, the image URL and a link that carries
        // androidExecutionParams, then sets the description on that content.
        FeedTemplate template = FeedTemplate
                .newBuilder(ContentObject.newBuilder(title,
                        imageUrl, //图片链接
                        LinkObject.newBuilder().setAndroidExecutionParams(androidExecutionParams).build())
                        .setDescrption(description)
                        .build())
                .build();

        // sendDefault is asynchronous; on failure the error is logged and onFailed is called.
        KakaoLinkService.getInstance().sendDefault(U8SDK.getInstance().getContext(), template, new ResponseCallback<KakaoLinkResponse>() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                Logger.e(errorResult.toString());
                callback.onFailed();
            }
            @Override
            public void onSuccess(KakaoLinkResponse result) {
                // On success the list holds the current role ID from U8SDK's role data, not any
                // recipient IDs, unlike the Facebook paths.
                List<String> ids = new ArrayList<>();
                ids.add(U8SDK.getInstance().getRoleData().getRoleID());
                callback.onSuccess(ids);
            }
        });
    }
}
