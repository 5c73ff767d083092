/*
 * Signs a player in through one of four social account SDKs and reports each outcome to a
 * LoginCallback, as a UserResult or a LoginError tagged with the numeric login type. One shared
 * instance holds the state that Kakao and Google sign-in need: the stored callback field, the flag
 * that registers the Kakao session callback only once, and the Google client with its sign-in and
 * resolution flags. Kakao and Google sign-in can finish through activity results, so the host
 * activity must forward its onActivityResult here. Naver and Facebook report through handlers
 * built per call, and logout dispatches on the same type numbers.
 */
package com.u8.sdk.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.gson.Gson;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.log.Logger;
import com.nhn.android.naverlogin.OAuthLogin;
import com.nhn.android.naverlogin.OAuthLoginHandler;
import com.nhn.android.naverlogin.data.OAuthErrorCode;
import com.u8.sdk.GoogleGameSDK;
import com.u8.sdk.R;
import com.u8.sdk.ggame.BaseGameUtils;
import com.u8.sdk.log.Log;

import java.util.Collections;

import org.json.JSONObject;

/**
 * 第三方账号登录<br>
 * 登录类型：1.google game  3.facebook  4.kakao  5.naver<br>
 */
public class U8LoginContext {
	
	
	/**
	 * Request code for the Google resolution activity; onActivityResult checks for it only after
	 * the Kakao session has declined the result.
	 */
	private static final int RC_SIGN_IN = 9001;
	/**
	 * Created eagerly, so every caller shares the flags, client and callback below.
	 */
	private static final U8LoginContext ourInstance = new U8LoginContext();
	/**
	 * Set after the first Kakao login so the session callback is registered once per instance;
	 * later logins only replace the callback field.
	 */
	private boolean hasCallback = false;

    /**
     * True while a Google resolution is pending; onActivityResult clears it when the RC_SIGN_IN
     * result comes back.
     */
    private boolean mResolvingConnectionFailure = false;
    /**
     * Lets the first connection failure of a Google attempt try a resolution; it is cleared on
     * that try, so a second failure reports an error instead.
     */
    private boolean mSignInClicked = false;
    
	/**
	 * Last callback given to Kakao or Google login; the Kakao session callback and
	 * onActivityResult report to it, so an earlier caller stops being told once a new login
	 * starts.
	 */
	private LoginCallback callback = null;
	/**
	 * Replaced on every Google login after the previous client is disconnected.
	 */
	private GoogleApiClient mGoogleApiClient = null;

	public static U8LoginContext getInstance() {
		return ourInstance;
	}

	private U8LoginContext() {
	}
	
	/**
	 * 使用kakao账号登录
	 */
	public void loginByKakao(final LoginCallback kakaoCallback, final Activity activity){
		// The session callback below is added once, so it reports to the field: the latest login's callback.
		this.callback = kakaoCallback;
		Session session = Session.getCurrentSession();
		if(!hasCallback){
            session.addCallback(new ISessionCallback() {

                @Override
                public void onSessionOpened() {
                    // Opening the session is not enough; success depends on the profile request
                    // that follows.
                    UserManagement.requestMe(new MeResponseCallback() {

                        @Override
                        public void onFailure(ErrorResult errorResult) {
                        	System.out.println(new Gson().toJson(errorResult));
                        	callback.failed(new LoginError(LoginError.Code_AuthError, errorResult.getErrorMessage(), 4));
                        }

                        @Override
                        public void onSessionClosed(ErrorResult errorResult) {
                        	System.out.println(new Gson().toJson(errorResult));
                        	callback.failed(new LoginError(LoginError.Code_AuthError, errorResult.getErrorMessage(), 4));
                        }

                        @Override
                        public void onSuccess(UserProfile userProfile) {
                            Logger.e(new Gson().toJson(userProfile));
                            // The numeric Kakao id becomes the openID string, and the nickname
                            // fills both name fields of the result.
                            String userID = String.valueOf(userProfile.getId());
                            String nickname = userProfile.getNickname();
                            
                            callback.success(new UserResult(4, nickname, nickname, userID));
                        }

                        @Override
                        public void onNotSignedUp() {
                        	// An open session whose user has not completed sign-up is reported as
                        	// an auth error.
                        	callback.failed(new LoginError(LoginError.Code_AuthError, "Not Signed Up!", 4));
                        }
                    });
                }

                @Override
                public void onSessionOpenFailed(KakaoException exception) {
                	if(exception != null){
                    	System.out.println(new Gson().toJson(exception));
                    	exception.printStackTrace();
                    	// A cancelled sign-in maps to Code_UserCancel; every other error type maps
                    	// to Code_Exception with the exception's message.
                    	switch (exception.getErrorType()) {
						case CANCELED_OPERATION:
							//用户取消登陆
							callback.failed(new LoginError(LoginError.Code_UserCancel, "user canceled!", 4));
							break;
						default:
							callback.failed(new LoginError(LoginError.Code_Exception, exception.getMessage(), 4));
							break;
						}
                    }else{
                    	callback.failed(new LoginError(LoginError.Code_Exception, "unexpected exception", 4));
                    }
                }
            });
			hasCallback = true;
		}
		//调用登录接口
		new KaKaoLogin(activity).login(new DialogInterface.OnCancelListener(){

			// The listener passed to KaKaoLogin reports a user cancel through the same stored
			// callback field.
			@Override
			public void onCancel(DialogInterface dialog) {
				//用户取消登陆
				callback.failed(new LoginError(LoginError.Code_UserCancel, "user canceled!", 4));
			}
			
		});
	}
	
	/**
	 * 使用naver账号登录
	 */
	public void loginByNaver(final LoginCallback callback, final Activity activity){
		// Naver reports to the callback parameter, not the field, so it leaves the state shared
		// with Kakao and Google alone.
		final OAuthLogin mOAuthLoginModule = OAuthLogin.getInstance();
		// init runs again on every login, with the client id, secret and name taken from
		// GoogleGameSDK.
		mOAuthLoginModule.init(activity
				, GoogleGameSDK.getInstance().getNaverClientId()
				, GoogleGameSDK.getInstance().getNaverClientSecret()
				, GoogleGameSDK.getInstance().getNaverClientName()
		);
		
		OAuthLoginHandler mOAuthLoginHandler = new OAuthLoginHandler() {
			@Override
			public void run(boolean success) {
				try {
					if(success){
						
						String accessToken = mOAuthLoginModule.getAccessToken(activity);
						String refreshToken = mOAuthLoginModule.getRefreshToken(activity);
						long expiresAt = mOAuthLoginModule.getExpiresAt(activity);
						String tokenType = mOAuthLoginModule.getTokenType(activity);
						
						JSONObject obj = new JSONObject();
						obj.put("accessToken", accessToken);
						obj.put("refreshToken", refreshToken);
						obj.put("expiresAt", expiresAt);
						obj.put("tokenType", tokenType);
						
						
						
						// The profile request runs on its own thread, and both outcomes are posted
						// back with runOnUiThread so the callback runs on the UI thread.
						new Thread(new Runnable(){

							@Override
							public void run() {
								
								try {
									String url = "https://openapi.naver.com/v1/nid/me";

									String result = mOAuthLoginModule.requestApi(activity, accessToken, url);
									
									JSONObject obj = new JSONObject(result);
									// If the reply has no "response" object, optJSONObject returns
									// null, the optString call throws, and the catch reports
									// Code_Exception.
									String id = obj.optJSONObject("response").optString("id");
									String name = obj.optJSONObject("response").optString("nickname");
									
									activity.runOnUiThread(new Runnable(){

										@Override
										public void run() {
											// Naver results carry the access token; the nickname
											// fills both name fields.
											callback.success(new UserResult(5, name, name, id, accessToken));
										}
										
									});
								} catch (Exception e) {
									e.printStackTrace();
									activity.runOnUiThread(new Runnable(){
										@Override
										public void run() {
											callback.failed(new LoginError(LoginError.Code_Exception, e.getMessage(), 5));
										}
									});
								}
							}
							
						}).start();
					}else{
						// The last error code and description are packed into a JSON string used
						// as the message; a user cancel maps to Code_UserCancel, and any other
						// code to Code_AuthError.
						OAuthErrorCode errorCode = mOAuthLoginModule.getLastErrorCode(activity);
						String errorDesc = mOAuthLoginModule.getLastErrorDesc(activity);
						
						
						JSONObject obj = new JSONObject();
						obj.put("errorCode", errorCode.getCode());
						obj.put("errorDesc", errorDesc);
						
						//用户取消登陆
						if(errorCode == OAuthErrorCode.CLIENT_USER_CANCEL){
							callback.failed(new LoginError(LoginError.Code_UserCancel, obj.toString(), 5));
						}else{
							callback.failed(new LoginError(LoginError.Code_AuthError, obj.toString(), 5));
						}
					}
						
				} catch (Exception e) {
					// Errors from building the JSON, or a null error code, end here and are
					// reported as Code_Exception on the handler's own thread.
					e.printStackTrace();
					callback.failed(new LoginError(LoginError.Code_Exception, e.getMessage(), 5));
				}
			};
		};
		
		mOAuthLoginModule.startOauthLoginActivity(activity, mOAuthLoginHandler);
	}
	
	/**
	 * 使用facebook账号登录
	 */
	public void loginByFacebook(final LoginCallback callback, CallbackManager callbackManager, final Activity activity){
		// A new callback is registered on the caller's CallbackManager on every call; the login
		// result reaches it only once that manager is given the activity result.
		LoginManager.getInstance().registerCallback(
				callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Log.d("U8SDK", "fb login token received");
						//请求用户信息
						GraphRequest request = GraphRequest.newMeRequest(
								loginResult.getAccessToken(),
								new GraphRequest.GraphJSONObjectCallback() {
									@Override
									public void onCompleted(JSONObject object,GraphResponse response) {
										if(object != null){
											Log.d("U8SDK", "fb login success object -> " + object.toString());
											Log.d("U8SDK", "fb login success response -> " + response.getRawResponse());
											Log.d("U8SDK", "fb login success json -> " + response.getJSONObject());
											Log.d("U8SDK", "fb login success arr -> " + response.getJSONArray());
											// The token_for_business field becomes the openID and
											// the access token string is passed along; a null
											// object from the Graph request reports
											// Code_AuthError.
											callback.success(new UserResult(3, object.optString("name"), object.optString("name"), object.optString("token_for_business"), loginResult.getAccessToken().getToken()));
										} else{
											callback.failed(new LoginError(LoginError.Code_AuthError, "request data failed!", 3));
										}
									}
								}
						);
						Bundle parameters = new Bundle();
						// Only these three fields are requested, and token_for_business, not id,
						// serves as the identity.
						parameters.putString("fields", "token_for_business,id,name");
						request.setParameters(parameters);
						request.executeAsync();
					}
					
					@Override
					public void onError(FacebookException error) {
						callback.failed(new LoginError(LoginError.Code_Exception, error.getMessage(), 3));
					}
					
					@Override
					public void onCancel() {
						//取消登录
						callback.failed(new LoginError(LoginError.Code_UserCancel, "user canceled !", 3));
					}
				}
			);
		
		// Starts the Facebook login asking only for the public_profile permission.
		LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("public_profile"));
	}
	
	/**
	 * 使用google game账号登录
	 */
	public void loginByGoogleGame(final LoginCallback callback, final Activity activity){
		this.callback = callback;
		// The previous client is disconnected before the new one replaces the field.
		if (mGoogleApiClient != null) {
			mGoogleApiClient.disconnect();
		}
		mGoogleApiClient = new GoogleApiClient.Builder(activity)
	        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks(){

				@Override
				public void onConnected(@Nullable Bundle bundle) {
					Log.d("CWSDK", "onConnected");
					// Both the name and the player id come from the current player of the client
					// that just connected.
					String name = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();	
					String playerId = Games.Players.getCurrentPlayer(mGoogleApiClient).getPlayerId();
					
					callback.success(new UserResult(1, name, name, playerId));
				}

				@Override
				public void onConnectionSuspended(int cause) {
					Log.d("CWSDK", "onConnectionSuspended");
					// A suspended connection reconnects at once, and the next onConnected reports
					// success to the callback again.
					mGoogleApiClient.connect();
				}
	    		
	    }).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
			
			@Override
			public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
			        Log.d("CWSDK", "onConnectionFailed");
			        
			        // A failure while a resolution is still pending is reported at once, without
			        // trying again.
			        if (mResolvingConnectionFailure)  {
			          // already resolving
			     	  Log.d("CWSDK", "mResolvingConnectionFailure = true");
			    	  callback.failed(new LoginError(LoginError.Code_Exception, "google login failed,try again later", 1));
			          return;
			        }
			         
			        // if sign-in was requested, launch the sign-in flow
			        if (mSignInClicked) {
			          mSignInClicked = false;
			          Log.d("CWSDK", "resolveConnectionFailure");
			          // The failure goes to BaseGameUtils with RC_SIGN_IN, and its boolean result
			          // records whether a resolution is now pending.
			          mResolvingConnectionFailure = BaseGameUtils.resolveConnectionFailure(activity,mGoogleApiClient, connectionResult, RC_SIGN_IN, R.string.sign_in_other_error);
			          // a started resolution reports through onActivityResult; one that failed to start connects again
			          if (mResolvingConnectionFailure || connectionResult.hasResolution()) return;
			        }
			        // no resolution, or failed again after one
			        callback.failed(new LoginError(LoginError.Code_Exception, "google login failed,try again later", 1));
			}
			
		})
	    .addApi(Games.API).addScope(Games.SCOPE_GAMES)
	    .build();
		
		// Set before connect so the first failure of this attempt may try a resolution.
		mSignInClicked = true;
        mGoogleApiClient.connect();
	}
	
	/**
	 * 处理登录回调（kakao、google game）<br>
	 * 需要在主activity的onActivityResult方法中调用此方法<br>
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		// The Kakao session sees every result first; only a result it does not handle is checked
		// against RC_SIGN_IN.
		if (!Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)){ 
			//google game
			if(requestCode == RC_SIGN_IN){
				Log.d("CWSDK", "resolveConnectionFailure");
				// Both flags are reset so that a failure after the reconnect reports an error
				// instead of resolving again.
				mSignInClicked = false;
				mResolvingConnectionFailure = false;
				if(resultCode == Activity.RESULT_OK){
					// RESULT_OK retries the connection on the existing client, whose listeners
					// then report the outcome.
					mGoogleApiClient.connect();
				}else{
					// callback is still null if no Kakao or Google login has run on this instance.
					if(callback != null){
						callback.failed(new LoginError(LoginError.Code_AuthError, "unknown error!", 1));
					}
				}
			}
        }
		
	}
	
	/**
	 * Told by logout that the sign-out for the given type has been started.
	 */
	public interface LogoutListener{
		void logout();
	}

	/**
	 * 退出登录，type为登录类型
	 */
	public void logout(int type, final LogoutListener listener, Context context){
		// Zero or negative types, and any type not in the switch, return without telling the
		// listener.
		if(type <= 0){
			return;
		}
		
		switch (type) {
			case 1:
				// The Google and Facebook types only notify the listener; no SDK sign-out happens
				// here.
				listener.logout();
				break;
			case 3:
				listener.logout();
				break;
			case 4:
				// The Kakao logout request is asynchronous and its completion is ignored; the
				// listener is called right away without waiting for it.
				UserManagement.requestLogout(new LogoutResponseCallback(){

					@Override
					public void onCompleteLogout() {
						//退出登录成功
					}
				});
				listener.logout();
				break;
			// Type 9 is handled the same way, though no login method in this class produces it.
			case 9:
				listener.logout();
				break;
			case 5:
				// Naver signs out through OAuthLogin with the given context before the listener is
				// notified.
				OAuthLogin.getInstance().logout(context);
				listener.logout();
				break;
		}
	}
}
