/*
 * Declares the analytics plugin contract: account and player attributes, order requests and
 * completions keyed by order ID, missions tracked by begin, complete or fail on one mission ID,
 * and custom and virtual-currency events.
 */
package com.u8.sdk;

import java.util.Map;

public interface IAnalyticsPlus extends IPlugin{

	/**
	 * Identifies this plugin kind through the shared constants.
	 */
	public final static int PLUGIN_TYPE  = Constants.PLUGIN_TYPE_ANALYTICSPLUS;


	public void setAccount(String userName);
	public void setAccountType(AccountType accountType);

	public void setAccountName(String accountName);
	public void setLevel(int level);
	public void setGender(Gender gender);
	public void setAge(int age);

	public void setGameServer(String gameServerName);

	public void payRequest(String orderId, String productId,
                           double price, String currencyType, double virtualCoin, String payChannel);

	public void paySuccess(String orderId);

	public void onBegin(String missionId);

	public void onCompleted(String missionId);

	public void onFailed(String missionId, String cause);

	public void onEvent(String eventId, Map<String, Object> attributes);

	public void onEvent(String eventId);

	public void onPurchase(String item, int number, double priceInVirtualCurrency);

	public void onReward(double virtualCurrencyAmount, String reason);

	public void onConsume(String item, int amount);

}
