/*
 * Declares an empty class with no members or behavior.
 */
package com.ixvovo.ucam.launcher;

public class LauncherActivity {
}
