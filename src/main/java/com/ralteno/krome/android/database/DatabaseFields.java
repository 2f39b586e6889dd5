/*
 * Column name constant shared by every class that implements this interface.
 */
package com.ralteno.krome.android.database;

public interface DatabaseFields {
    String ID = "id";
}
