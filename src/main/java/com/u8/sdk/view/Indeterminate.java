/*
 * Contract for a progress view with no range, whose animation speed can be adjusted.
 */
package com.u8.sdk.view;

public interface Indeterminate {
    public abstract void setAnimationSpeed(float speed);
}
