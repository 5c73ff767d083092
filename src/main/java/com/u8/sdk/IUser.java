/*
 * User plugin contract: login, switch and logout, role data submission, exit, account center,
 * real-name and anti-addiction checks, sharing, custom login and gift codes.
 */
package com.u8.sdk;

public interface IUser extends IPlugin{
	
	public final static int PLUGIN_TYPE = Constants.PLUGIN_TYPE_USER;
	
	public void login();
	
	public void switchLogin();
	
	public void logout();
	
	public void submitExtraData(UserExtraData userExtraData);
	
	public void exit();
	
	public boolean showAccountCenter();
	
	public void realNameRegister();
	
	public void queryAntiAddiction();
	
	public void showShareUI();

	void loginCustom(String custom);

	void postGiftCode(String giftCode);
}
