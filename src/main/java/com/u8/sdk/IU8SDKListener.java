/*
 * Callback contract through which the SDK reports init, login, auth, logout, account switch, role
 * update, payment, cart, invite and generic coded results to the game.
 */
package com.u8.sdk;

import com.u8.sdk.verify.UToken;

public interface IU8SDKListener {	
	
	public void onInitResult(InitResult result);
	
	public void onLoginResult(String result);
	
	public void onAuthResult(UToken authResult);
	
	public void onLogout();
	
	public void onSwitchAccount(String result);
	
	public void onSwitchAccount();
	
	public void onUpdateRole(RoleExtraData roleExtraData);
	
	public void onPayResult(PayResult payResult);
	
	public void onAddedToCart(PayParams payParams);
	
	public void onResult(int resultCode, String desc);
	
	public void onInvite();
	
}
