package com.draladex.photoframes.utils;

/**
 * The switch that every screen reads before any ad call.
 */
public class AdConfig {
    public static boolean adsEnabled = true;
}
