/*
 * Contract for a progress view with a fixed range: set the maximum, then the progress within it.
 */
package com.u8.sdk.view;

public interface Determinate {
    public abstract void setMax(int max);

    public abstract void setProgress(int progress);
}
