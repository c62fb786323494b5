package com.adjust.sdk;

/**
 * Stand-in for the Adjust SDK (its client would reach Adjust's attribution server from every run):
 * with no attribution server there is no Adjust device id.
 */
public class Adjust {

    public static String getAdid() {
        return null;
    }
}
