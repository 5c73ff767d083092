/*
 * Two-way choice listener, with separate positive and negative handlers that take JSON arguments.
 */
package proj.unions.general;

import org.json.JSONObject;

public interface OnMyClickedListener {
    void onPositive(JSONObject args);

    void onNegative(JSONObject args);
}
