/*
 * Implements IAnalyticsPlus with no behaviour at all. isSupportMethod always returns false, and
 * every other method, whether for events, timing, player profile or payment tracking, has an empty
 * body. A subclass can override only the calls a given analytics SDK supports and inherit the
 * empty rest.
 */
package com.u8.sdk;

import java.util.Map;

/**
 * A caller can ask isSupportMethod first; here it answers false for every method name, so none of
 * the empty calls below should be expected to record anything.
 */
public class U8AnalyticsPlusAdapter implements IAnalyticsPlus {

    /*返回值标识该sdk是否支持analytics plus*/
    public boolean isSupportMethod(String methodName) {return false;}

    /*
    自定义事件
     */
    public void onEvent(String eventId) {}

    /*
    自定义事件，可以携带参数，用于描述事件的属性
     */
    public void onEvent(String eventId, Map<String, Object> properties) {}

    /*
    自定义事件开始计时，与onFailed/onCompleted成对调用
     */
    public void onBegin(String eventId) {}

    /*
    自定义事件失败
     */
    public void onFailed(String eventId, String label) {}

    /*
    自定义事件完成，与onBegin成对调用
     */
    public void onCompleted(String eventId) {}

    /*
    设置玩家服务器
     */
    public void setGameServer(String server) {}

    /*
    设置等级
     */
    public void setLevel(int level) {}

    /*
    设置年龄
     */
    public void setAge(int age) {}

    /*
    设置性别
     */
    public void setGender(Gender gender) {}

    /*
    设置游戏内账号
     */
    public void setAccount(String account) {}

    /*
    设置游戏账号名
     */
    public void setAccountName(String accountName) {}

    /*
    设置游戏账户类型
     */
    public void setAccountType(AccountType accountType) {}

    /*
    充值请求
     */
    public void payRequest(String orderId, String productId, double price, String currencyType,
                    double virtualCoin, String payChannel){}

    /*
    用户付费系列的付款成功事件。
     */
    public void paySuccess(String orderId){}

    /*
    玩家在游戏中消耗虚拟货币事件、购买道具事件
     */
    public void onConsume(String item, int amount){}

    /*
    用户虚拟商品购买完成
     */
    public void onPurchase(String item, int number, double price) {}

    /*
    完成某个等级，或者完成一个任务,获取虚拟货币、游戏道具等的奖励
     */
    public void onReward(double virtualCurrencyAmount, String reason) {}

}
