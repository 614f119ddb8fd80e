/*
 * Builds a title-less Dialog whose only content is a centred white tip text on a translucent black
 * background, placed by the caller in window coordinates. Tapping the text or outside it dismisses
 * the dialog; the caller still has to show it.
 */
package com.ixvovo.ucam.modules.magiclens.menu;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.ixvovo.ucam.R;

/**
 * One-time tip dialogs of the lens menu and of the favourites editor: a dimmed area at (x, y) of
 * width x height with the tip text; a tap anywhere closes it.
 */
public class MagiclensShowedTipDlg {

    public static Dialog createMagiclensShowedDlg(Context context, int x, int y, int width, int height) {
        return createTipDlg(context, R.string.text_magiclens_showed_tip, x, y, width, height);
    }

    public static Dialog createMagiclensSelectedDlg(Context context, int x, int y, int width, int height) {
        return createTipDlg(context, R.string.text_magiclens_selected_tip, x, y, width, height);
    }

    private static Dialog createTipDlg(Context context, int textId, int x, int y, int width, int height) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        TextView tip = new TextView(context);
        tip.setText(textId);
        tip.setTextColor(Color.WHITE);
        tip.setGravity(Gravity.CENTER);
        // The high alpha byte makes the black translucent, so the screen under the tip stays
        // faintly visible.
        tip.setBackgroundColor(0xB0000000);
        tip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(tip);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves the text view's colour as the only fill.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            WindowManager.LayoutParams params = window.getAttributes();
            // With top-left gravity, x and y become offsets from the top-left corner rather than
            // from the centre.
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.x = x;
            params.y = y;
            params.width = width;
            params.height = height;
            window.setAttributes(params);
        }
        return dialog;
    }
}
