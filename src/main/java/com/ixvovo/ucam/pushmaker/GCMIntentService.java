/*
 * Declares an empty class with no fields or methods.
 */
package com.ixvovo.ucam.pushmaker;

public class GCMIntentService {
}
