/*
 * Generic result callback that carries a tag string, a numeric code and JSON arguments.
 */
package proj.unions.general;

import org.json.JSONObject;

public interface OnMyCallBack {
    void onReceive(String what, int code, JSONObject args);
}
