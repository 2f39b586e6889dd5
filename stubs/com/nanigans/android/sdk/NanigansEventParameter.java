// Stand-in for the Nanigans SDK's NanigansEventParameter: part of a tracking service that is not rebuilt here.
package com.nanigans.android.sdk;

public class NanigansEventParameter {

    private final String mName;
    private final String mValue;

    public NanigansEventParameter(String name, String value) {
        mName = name;
        mValue = value;
    }

    public NanigansEventParameter(String name, int value) {
        this(name, String.valueOf(value));
    }

    public NanigansEventParameter(String name, double value) {
        this(name, String.valueOf(value));
    }

    @Override
    public String toString() {
        return mName + "=" + mValue;
    }
}
