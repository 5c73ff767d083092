/*
 * Carries whether SDK init succeeded, and prints it as InitResult{suc=...}.
 */
package com.u8.sdk;

public class InitResult {

    private boolean suc;

    public InitResult(boolean suc) {
        this.suc = suc;
    }

    @Override
    public String toString() {
        return "InitResult{suc=" + suc + "}";
    }
}
