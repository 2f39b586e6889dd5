/*
 * Names a list of home menu items as its own type.
 */
package com.ralteno.krome.android.utils;

import java.util.ArrayList;

public class HomeMenu extends ArrayList<HomeMenuItem> {
}
