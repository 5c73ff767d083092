/*
 * Receives a share or invite outcome: a list of IDs, or a failure.
 */
package com.u8.sdk;

import java.util.List;

/**
 * 功能：分享回调
 */
public interface SharedCallback {
    void onSuccess(List<String> userIDS);
    void onFailed();
}
