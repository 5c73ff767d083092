/*
 * Enumerates the account kinds the SDK tells apart, one constant each.
 */
package com.u8.sdk;

public enum AccountType {

    Register,
    Visitor,
    GoogleAcount,
    FaceBook,
    Line,
    Wechat,
    KaKao,
    GoogleGame,
    QQ,
    SINA_WEIBO,//新浪微博
    TENCENT_WEIBO,//腾讯微博
    ND91,
}
