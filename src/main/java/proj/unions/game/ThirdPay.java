/*
 * Requests an order ID from a server over HTTP and hands the order to U8Pay, and separately
 * reports role data to the U8 SDK. run copies item and role values into instance fields and starts
 * a thread. requestByHttpPost posts those values with the static userID and the UNION_ID property.
 * On a 200 reply with state "1", it builds PayParams and passes them to pay, which calls U8Pay on
 * the main thread. One instance holds one order's fields, so a second run on the same instance
 * overwrites the first; create returns a fresh instance. setExtData and updateRole stand apart
 * from this path.
 */
package proj.unions.game;

import android.util.Log;

import com.u8.sdk.PayParams;
import com.u8.sdk.RoleExtraData;
import com.u8.sdk.U8SDK;
import com.u8.sdk.UserExtraData;
import com.u8.sdk.plugin.U8Pay;
import com.u8.sdk.plugin.U8User;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import proj.unions.general.L;
import proj.unions.general.PropertiesData;
import proj.unions.general.SuperTools;

public class ThirdPay {

	private static final String TAG = "GAME";
	/**
	 * Null until MainActivity's onAuthResult sets it after a successful token check; every order
	 * request sends it.
	 */
	public static String userID;
	private String roleID;
	private String serverID;
	private String money;
	private String goodsId;
	
	private String orderID;
	private String productID;
	private String itemName;
	private String roleName;
	private int ItemPrice;
	private int roleLv;
	private int itemNum;

    public static ThirdPay create()
    {
    	return new ThirdPay();
    }

	/**
	 * U8Pay is invoked on the main thread, while the caller here is the worker thread started by
	 * run.
	 */
	private void pay(final PayParams payParams){
		U8SDK.getInstance().runOnMainThread(new Runnable() {
			@Override
			public void run() {
				Log.d(TAG, "\u748b\u51aa\u6564u8\u93c0\ue219\u7caf\u951b\u5c7d\u5f2c\u93c1\u9881\u8d1f\u951b\ufffd" + "ProductId->" + payParams.getProductId() + ",ProductName->" + payParams.getProductName() + ",ProductDesc->" + payParams.getProductDesc() + ",Price->" + payParams.getPrice()
						+ ",BuyNum->" + payParams.getBuyNum() + ",ServerId->" + payParams.getServerId() + ",RoleId->" + payParams.getRoleId()
						+ ",RoleName->" + payParams.getRoleName() + ",RoleLevel->" + payParams.getRoleLevel() + ",OrderID->" + payParams.getOrderID());
				U8Pay.getInstance().pay(payParams);
			}
		});
	}

	/**
	 * A blocking network call, so it has to stay off the main thread, where Android rejects
	 * network access; run supplies the worker thread. Any failure, such as a non-200 status,
	 * malformed JSON or a missing key, is logged and ends the attempt without paying.
	 */
	public void requestByHttpPost() {
		
		Log.d(TAG, "\u935a\u621e\u6e47\u9354\u2033\u6ad2\u7487\u950b\u7730\u7481\u3220\u5d1f\u9359\u51e4\u7d1d\u9359\u6226\ufffd\u4f78\u5f2c\u93c1\u5e2e\u7d30userID->" + userID + ",productID->" + productID + ",money-\u951b\u581d\u5d1f\u6d63\u5d8f\u7d30\u9352\u55ed\u7d1a->" + money
				+ ",roleID->" + roleID + ",goodsId->" + goodsId+ ",serverID->" + serverID);

		//SDK requires
		String unionID = PropertiesData.getInstance().getString("UNION_ID");
		
		// Parameters are sent as a URL-encoded UTF-8 form body, in the order they are added below.
		HttpPost httpRequest = new HttpPost("http://login.example:30009/info/order_id/dragonxjp/xjp");
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("userID", userID));
		params.add(new BasicNameValuePair("productID", productID));
		params.add(new BasicNameValuePair("money", money));
		params.add(new BasicNameValuePair("roleID", roleID));
		params.add(new BasicNameValuePair("goodsId", goodsId));
		params.add(new BasicNameValuePair("serverID", serverID));
		params.add(new BasicNameValuePair("unionID", unionID));

		HttpResponse httpResponse;
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			httpResponse = new DefaultHttpClient().execute(httpRequest);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

				String strResult = EntityUtils.toString(httpResponse
						.getEntity(), "UTF-8");
				Log.d(TAG, "\u7487\u950b\u7730\u7481\u3220\u5d1f\u9359\u950b\u579a\u9354\u71c2\u7d1d\u6769\u65bf\u6d16\u93c1\u7248\u5d41\u6fe1\u5099\u7b05\u951b\ufffd");
				Log.d(TAG, strResult);
				//request Json
				if (strResult != null && !strResult.equals("")) {
					
					JSONObject jsonObj = new JSONObject(strResult);
					String state = jsonObj.getString("state");
					if (state.equals("1")) {
				    // The reply's data.orderID becomes the order number and data.extension
				    // replaces productID. The price, name and role values come from the fields set
				    // by run.
				    JSONObject data=jsonObj.getJSONObject("data");
					String orderID = data.getString("orderID");
					String productID = data.getString("extension");
					this.orderID = orderID;
					this.productID = productID;
					PayParams payParams = new PayParams();
					payParams.setProductId(this.productID);
					payParams.setProductName(itemName);
					payParams.setProductDesc(itemName);
					payParams.setPrice(ItemPrice);
					payParams.setBuyNum(itemNum);
					payParams.setServerId(this.serverID);
					payParams.setRoleId(roleID);
					payParams.setRoleName(roleName);
					payParams.setRoleLevel(roleLv);
					// 自定义订单号
					payParams.setOrderID(orderID);
					pay(payParams);
					}
				}
			} else {
				Log.d(TAG, "\u7487\u950b\u7730\u7481\u3220\u5d1f\u9359\u5cf0\u3051\u7490\ufffd:http\u6769\u65bf\u6d16\u942e\u4f77\u7b09\u93c4\ufffd200");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Log.d(TAG, "\u7487\u950b\u7730\u7481\u3220\u5d1f\u9359\u5cf0\u3051\u7490\ufffd");
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			Log.d(TAG, "\u7487\u950b\u7730\u7481\u3220\u5d1f\u9359\u5cf0\u3051\u7490\ufffd");
		} catch (IOException e) {
			e.printStackTrace();
			Log.d(TAG, "\u7487\u950b\u7730\u7481\u3220\u5d1f\u9359\u5cf0\u3051\u7490\ufffd");
		} catch (JSONException e) {
			e.printStackTrace();
			Log.d(TAG, "\u7487\u950b\u7730\u7481\u3220\u5d1f\u9359\u5cf0\u3051\u7490\ufffd");
		}
	}

    /**
     * Fields are written before Thread.start, so the worker thread sees them. money feeds both the
     * form string and the price, so 600 becomes "600" and 600.
     */
    public void run(String serverID, String name,String roleID, String rolename,int roleLv,String goodID, String goodName,
    		int money,int amount,String productID, String productName,String productDesc){
    	
		SuperTools.getInstance().getCurActivity();
    	this.money = "" + money;
    	this.roleID = roleID;
    	this.goodsId = goodID;
    	this.serverID = serverID;
    	this.itemName = goodName;
    	ItemPrice = money;
    	this.roleName = rolename;
    	this.roleLv = roleLv;
    	new Thread(new Runnable() {
			@Override
			public void run() {
				requestByHttpPost();
			}
		}).start();
    }

	/**
	 * Replaces null or "0" IDs and levels, and null or empty names, with fixed values before
	 * submitting. zoneID must then parse as an int, or Integer.parseInt throws
	 * NumberFormatException, which is not caught here. For example, a null zoneID gives server ID
	 * 1.
	 */
	public void setExtData(int aType,String roleID,String roleName,String roleLevel,String zoneID,String zoneName,int createTime) {
		L.d("--setExtData()-->>"+roleID+","+roleName+","+roleLevel+","+zoneID+","+zoneName+","+createTime);

		
		if(roleID==null||roleID.equals("0"))
			roleID = "1111";
		
		if(roleName==null||roleName.equals(""))
			roleName = "nonononono_roleName";
		
		if(roleLevel==null||roleLevel.equals("0"))
			roleLevel = "1";

		if(zoneID==null||zoneID.equals("0"))
			zoneID = "1";
		if(zoneName==null||zoneName.equals(""))
			zoneName = "nonononon_zoneName";
		
		UserExtraData extraData = new UserExtraData();
		extraData.setDataType(aType);
		extraData.setRoleID(roleID);
		extraData.setRoleName(roleName);
		extraData.setRoleLevel(roleLevel);
		extraData.setServerID(Integer.parseInt(zoneID));
		extraData.setServerName(zoneName);
		extraData.setRoleCreateTime(createTime);

		U8User.getInstance().submitExtraData(extraData);
	}
    
    /**
     * Builds the role data with the UNION_ID property as server name, serverID turned into a
     * string for two arguments, and a literal 0 before vip, then sends it through
     * U8SDK.updateRole.
     */
    public void updateRole(String roleID,String roleName, int roleLevel, int vip, String partyName,int serverID,int time) {
		
		final String serverName = PropertiesData.getInstance().getString("UNION_ID");// UnionID
		RoleExtraData roleData = new RoleExtraData(roleID,  //角色id
				roleName, 
				roleLevel,  //角色等级
				serverName,
				"" + serverID,
				"" + serverID,
				partyName,
				0,
				vip);

		U8SDK.getInstance().updateRole(roleData);
	
	}

}
