/*
 * Implements the PermissionNotice hook of ShareActivity without showing any dialog. Both methods
 * return false and never use the activity or listener.
 */
package com.ixvovo.ucam.variant;

import android.app.Activity;
import android.content.DialogInterface;

import com.ixvovo.ucomm.sns.ShareActivity;

public class ShowPermissionNotice implements ShareActivity.PermissionNotice {
    
    public ShowPermissionNotice() {

    }
    @Override
    public boolean showDialogIfNeeded(Activity activity, 
            DialogInterface.OnClickListener listener) {
        return false;
    }
    
    public boolean showDialogVersionInfo(Activity activity){
        return false;
    }

}
