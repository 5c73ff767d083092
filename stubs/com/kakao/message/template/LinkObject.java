// Stand-in for the Kakao SDK's LinkObject: what opening a feed message does on Android.
package com.kakao.message.template;

/**
 * Keeps only the Android execution params; the SDK's link also has web, mobile web and iOS fields.
 */
public class LinkObject {
    private final String androidExecutionParams;

    private LinkObject(String androidExecutionParams) {
        this.androidExecutionParams = androidExecutionParams;
    }

    public String getAndroidExecutionParams() {
        return androidExecutionParams;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private String androidExecutionParams;

        public Builder setAndroidExecutionParams(String androidExecutionParams) {
            this.androidExecutionParams = androidExecutionParams;
            return this;
        }

        public LinkObject build() {
            return new LinkObject(androidExecutionParams);
        }
    }
}
