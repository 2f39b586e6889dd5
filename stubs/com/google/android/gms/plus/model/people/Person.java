// Stand-in for Google Play services' Plus Person: part of a sign-in service that is not rebuilt here.
package com.google.android.gms.plus.model.people;

public class Person {

    public static class Name {

        private final String mGivenName;
        private final String mFamilyName;

        public Name(String givenName, String familyName) {
            mGivenName = givenName;
            mFamilyName = familyName;
        }

        public String getGivenName() {
            return mGivenName;
        }

        public String getFamilyName() {
            return mFamilyName;
        }
    }

    private final String mId;
    private final Name mName;

    public Person(String id, Name name) {
        mId = id;
        mName = name;
    }

    public String getId() {
        return mId;
    }

    public Name getName() {
        return mName;
    }
}
