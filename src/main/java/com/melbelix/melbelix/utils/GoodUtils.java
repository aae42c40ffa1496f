/*
 * Keeps two mutable static path strings shared across the app, both starting empty.
 */
package com.melbelix.melbelix.utils;

public class GoodUtils {

    public static String smallPath ="";

    public static String ZhanshiPath = "";
}
