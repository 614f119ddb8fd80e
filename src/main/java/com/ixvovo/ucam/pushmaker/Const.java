/*
 * Holds the push sender id constant, which is null here.
 */
package com.ixvovo.ucam.pushmaker;

public class Const {
    public static final String SENDER_ID = null;
}
