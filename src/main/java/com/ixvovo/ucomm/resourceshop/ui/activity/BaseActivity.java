/*
 * Adds nothing to the support-library FragmentActivity it extends.
 */
package com.ixvovo.ucomm.resourceshop.ui.activity;

import android.support.v4.app.FragmentActivity;

public class BaseActivity extends FragmentActivity {
}
