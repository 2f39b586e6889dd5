// Stand-in for Google Play services' Plus People API: part of a sign-in service that is not rebuilt here.
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * The signed-in person, made from the Google account the client is connected with: the id is
 * derived from the account name and the name parts come from its local part ("jane.doe@..." is
 * Jane Doe; the family name may be empty).
 */
public final class People {

    People() {
    }

    public Person getCurrentPerson(GoogleApiClient client) {
        android.accounts.Account account = client.getConnectedAccount();
        if (account == null) {
            return null;
        }
        int at = account.name.indexOf('@');
        String local = at >= 0 ? account.name.substring(0, at) : account.name;
        String[] words = local.split("[._\\-+]+");
        String given = words.length > 0 ? capitalize(words[0]) : "";
        StringBuilder family = new StringBuilder();
        for (int i = 1; i < words.length; i++) {
            if (family.length() > 0) {
                family.append(' ');
            }
            family.append(capitalize(words[i]));
        }
        return new Person(personId(account.name), new Person.Name(given, family.toString()));
    }

    /** A stable numeric id for the account name, 21 digits long. */
    private static String personId(String accountName) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(accountName.getBytes(Charset.forName("UTF-8")));
            BigInteger number = new BigInteger(1, digest).mod(BigInteger.TEN.pow(20));
            return BigInteger.TEN.pow(20).add(number).toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String capitalize(String word) {
        if (word.isEmpty()) {
            return word;
        }
        return word.substring(0, 1).toUpperCase(Locale.US) + word.substring(1);
    }
}
