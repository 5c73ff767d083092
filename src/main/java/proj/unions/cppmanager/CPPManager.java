package proj.unions.cppmanager;

import standin.game.NativeGame;

/**
 * Java to game bridge: hands the notices of the Java side to the game's native side.
 **/
public class CPPManager {
	private static CPPManager mInstance = null;

	// <andcheck type> of the resource check, for the game
	public static String resType = "";

	public static CPPManager getInstance() {
		if (mInstance == null)
			mInstance = new CPPManager();
		return mInstance;
	}

	// login is through: "userID#token"
	public void noticeLoginGame(String loginParameter) {
		NativeGame.notice("noticeLoginGame", loginParameter);
	}

	// the account is switched or logged out: the game goes back to login
	public void noticeGameReLogin() {
		NativeGame.notice("noticeGameReLogin", "");
	}
}
