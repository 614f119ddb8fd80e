/*
 * Stand-in for the GDT ad SDK's AdError (no registry serves it), written from the app's callers:
 * the error that a listener is told of when no ad comes.
 */
package com.qq.e.comm.util;

public class AdError {
}
