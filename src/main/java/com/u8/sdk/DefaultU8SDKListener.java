/*
 * Implements every IU8SDKListener callback with an empty body, so callers subclass it and override
 * only what they need, as AppsFlyerSDK and DeskApplicationProxy do.
 */
package com.u8.sdk;

import com.u8.sdk.verify.UToken;

public class DefaultU8SDKListener implements IU8SDKListener {

	@Override
	public void onResult(int code, String msg) {
	}


	public void onLoginResult(String result) {
	}

	@Override
	public void onLogout() {
	}

	@Override
	public void onSwitchAccount() {
	}

	@Override
	public void onSwitchAccount(String result) {
	}

	@Override
	public void onPayResult(PayResult result) {
	}

	@Override
	public void onAuthResult(UToken t) {
	}

	@Override
	public void onInitResult(InitResult result) {
	}

	@Override
	public void onUpdateRole(RoleExtraData roleData) {
	}
	
	@Override
	public void onInvite(){
	}
	
	@Override
	public void onAddedToCart(PayParams payParams){
		
	}
}
