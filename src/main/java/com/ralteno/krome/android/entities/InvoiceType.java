/*
 * Invoice kinds, each carrying an explicit int value from 0 to 2.
 */
package com.ralteno.krome.android.entities;

public enum InvoiceType {
    Order(0),
    Upgrade(1),
    Reedit(2);

    public final int value;

    InvoiceType(int value) {
        this.value = value;
    }
}
