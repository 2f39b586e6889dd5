package com.ralteno.krome.android.entities;

/**
 * The user's postal address. Nothing fills it yet.
 */
public class Address {

    public Address() {
    }
}
