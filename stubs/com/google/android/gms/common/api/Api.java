// Stand-in for Google Play services' Api: names an API of a sign-in service that is not rebuilt here.
package com.google.android.gms.common.api;

public final class Api {

    private final String mName;

    public Api(String name) {
        mName = name;
    }

    @Override
    public String toString() {
        return mName;
    }
}
