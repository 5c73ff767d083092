/*
 * Stand-in for the MyCard payment SDK's Config: the key of the pay result in the pay screen's result intent.
 */
package tw.com.mycard.paymentsdk.baseLib;

public class Config {
    public static final String PaySDK_Result = "PaySDK_Result";
}
