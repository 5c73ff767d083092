/*
 * Holds the texts, image URLs, flags and invite thresholds that drive the share dialog's like,
 * share and invite tabs. The JSON constructor fills every field from the "data" object of a server
 * response and applies defaults for missing keys. The setters and the no-arg constructor let an
 * instance be built or adjusted by hand. ShareDialog reads the values through the getters and also
 * serializes the whole object with Gson for the KK share callback, so field names double as JSON
 * keys in that payload.
 */
package com.u8.sdk.view;

import android.text.TextUtils;

import org.json.JSONObject;

public class ShareData {

    private String inviteImg;
    private String inviteContent;
    private String inviteDesc;
    private String shareImg;
    private String shareStoreUrl;
    private String shareDesc;
    private String likeImg;
    private String likeFBUrl;
    private String likeDesc;
    /**
     * Number of invites made so far; ShareDialog shows it and compares it with each inviteArray
     * threshold to mark rewards complete.
     */
    private int inviteCount;
    /**
     * Both likeUseAble and shareUseAble default to true when the key is absent, unlike
     * inviteEnable, which defaults to false.
     */
    private boolean likeUseAble;
    private boolean shareUseAble;

    /**
     * Reward descriptions for the five invite rows, shown in order 0 to 4 by ShareDialog's
     * adapter. The threshold actually checked for each row comes from inviteArray, not from the
     * number in the field name.
     */
    private String invite5;
    private String invite10;
    private String invite30;
    private String invite50;
    private String invite100;

    /**
     * Values of the fb_share_kk_* keys; they reach the KK share callback inside the Gson JSON of
     * this object.
     */
    private String shareKkTitle;
    private String shareKkDesc;
    private String shareKkLink;
    private String shareKkImg;
    /**
     * When false, ShareDialog draws the invite button as disabled, and taps show inviteDisableMsg
     * instead of calling back.
     */
    private boolean inviteEnable;
    private String inviteDisableMsg;
    /**
     * Invite thresholds as strings, one per invite row. ShareDialog parses entries 0 to 4 with
     * Integer.parseInt, so it needs at least five plain integer entries.
     */
    private String[] inviteArray;

    public String[] getInviteArray() {
        return inviteArray;
    }

    public void setInviteArray(String[] inviteArray) {
        this.inviteArray = inviteArray;
    }



    public boolean isInviteEnable() {
        return inviteEnable;
    }

    public void setInviteEnable(boolean inviteEnable) {
        this.inviteEnable = inviteEnable;
    }

    public String getInviteDisableMsg() {
        return inviteDisableMsg;
    }

    public void setInviteDisableMsg(String inviteDisableMsg) {
        this.inviteDisableMsg = inviteDisableMsg;
    }

    public String getShareKkTitle() {
        return shareKkTitle;
    }

    public void setShareKkTitle(String shareKkTitle) {
        this.shareKkTitle = shareKkTitle;
    }

    public String getShareKkDesc() {
        return shareKkDesc;
    }

    public void setShareKkDesc(String shareKkDesc) {
        this.shareKkDesc = shareKkDesc;
    }

    public String getShareKkLink() {
        return shareKkLink;
    }

    public void setShareKkLink(String shareKkLink) {
        this.shareKkLink = shareKkLink;
    }

    public String getShareKkImg() {
        return shareKkImg;
    }

    public void setShareKkImg(String shareKkImg) {
        this.shareKkImg = shareKkImg;
    }

    /**
     * Leaves every field at its Java default (null, 0, false), whereas the JSON constructor fills
     * in empty strings, true/false flag defaults and a default threshold array.
     */
    public ShareData() {
    }

    /**
     * jsonObject must hold a "data" object: optJSONObject returns null when it is absent, and the
     * first optString call would then throw. Missing string keys become empty strings, and a
     * missing inviteCount becomes 0.
     */
    public ShareData(JSONObject jsonObject) {
        JSONObject data = jsonObject.optJSONObject("data" );
        inviteImg = data.optString("inviteImg");
        inviteContent = data.optString("inviteContent");
        inviteDesc = data.optString("inviteDesc");
        shareImg = data.optString("shareImg");
        shareStoreUrl = data.optString("shareStoreUrl");
        shareDesc = data.optString("shareDesc");
        shareKkTitle = data.optString("fb_share_kk_title");
        shareKkDesc = data.optString("fb_share_kk_desc");
        shareKkLink = data.optString("fb_share_kk_link");
        shareKkImg = data.optString("fb_share_kk_img");
        likeImg = data.optString("likeImg");
        likeFBUrl = data.optString("likeFBUrl");
        likeDesc = data.optString("likeDesc");
        inviteCount = data.optInt("inviteCount");
        likeUseAble = data.optBoolean("likeUseAble", true);
        shareUseAble = data.optBoolean("shareUseAble", true);
        invite5 = data.optString("invite5");
        invite10 = data.optString("invite10");
        invite30 = data.optString("invite30");
        invite50 = data.optString("invite50");
        invite100 = data.optString("invite100");
        inviteEnable=data.optBoolean("inviteEnable",false);
        inviteDisableMsg=data.optString("inviteDisableMsg");
        // A missing or empty inviteArray falls back to the five default thresholds. split does not
        // trim, so "5, 10" yields "5" and " 10", and "3,6" yields only two entries.
        String inviteArrayText = data.optString("inviteArray");
        if (TextUtils.isEmpty(inviteArrayText)){
            inviteArrayText="5,10,30,50,100";
        }
        inviteArray = inviteArrayText.split(",");
    }

    public String getInviteImg() {
        return inviteImg;
    }

    public void setInviteImg(String inviteImg) {
        this.inviteImg = inviteImg;
    }

    public String getInviteContent() {
        return inviteContent;
    }

    public void setInviteContent(String inviteContent) {
        this.inviteContent = inviteContent;
    }

    public String getInviteDesc() {
        return inviteDesc;
    }

    public void setInviteDesc(String inviteDesc) {
        this.inviteDesc = inviteDesc;
    }

    public String getShareImg() {
        return shareImg;
    }

    public void setShareImg(String shareImg) {
        this.shareImg = shareImg;
    }

    public String getShareStoreUrl() {
        return shareStoreUrl;
    }

    public void setShareStoreUrl(String shareStoreUrl) {
        this.shareStoreUrl = shareStoreUrl;
    }

    public String getShareDesc() {
        return shareDesc;
    }

    public void setShareDesc(String shareDesc) {
        this.shareDesc = shareDesc;
    }

    public String getLikeImg() {
        return likeImg;
    }

    public void setLikeImg(String likeImg) {
        this.likeImg = likeImg;
    }

    public String getLikeFBUrl() {
        return likeFBUrl;
    }

    public void setLikeFBUrl(String likeFBUrl) {
        this.likeFBUrl = likeFBUrl;
    }

    public String getLikeDesc() {
        return likeDesc;
    }

    public void setLikeDesc(String likeDesc) {
        this.likeDesc = likeDesc;
    }

    public int getInviteCount() {
        return inviteCount;
    }

    public void setInviteCount(int inviteCount) {
        this.inviteCount = inviteCount;
    }

    public boolean isLikeUseAble() {
        return likeUseAble;
    }

    public void setLikeUseAble(boolean likeUseAble) {
        this.likeUseAble = likeUseAble;
    }

    /**
     * Uses the get prefix, unlike the other boolean accessors, which use is; callers must use this
     * name.
     */
    public boolean getShareUseAble() {
        return shareUseAble;
    }

    public void setShareUseAble(boolean shareUseAble) {
        this.shareUseAble = shareUseAble;
    }

    public String getInvite5() {
        return invite5;
    }

    public void setInvite5(String invite5) {
        this.invite5 = invite5;
    }

    public String getInvite10() {
        return invite10;
    }

    public void setInvite10(String invite10) {
        this.invite10 = invite10;
    }

    public String getInvite30() {
        return invite30;
    }

    public void setInvite30(String invite30) {
        this.invite30 = invite30;
    }

    public String getInvite50() {
        return invite50;
    }

    public void setInvite50(String invite50) {
        this.invite50 = invite50;
    }

    public String getInvite100() {
        return invite100;
    }

    public void setInvite100(String invite100) {
        this.invite100 = invite100;
    }
}
