/*
 * Shows a delete confirmation whose title and message depend on photo or video and on how many
 * items are affected. The caller's Runnable runs only when the positive button is pressed;
 * cancelling or dismissing the dialog runs nothing.
 */
package com.ixvovo.ugallery;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.ixvovo.ucam.R;

/**
 * Confirmations of the gallery's menu actions: the action runs only once the user confirms.
 */
public class MenuHelper {

    /**
     * Only static helpers, so no instances.
     */
    private MenuHelper() {
    }

    public static void deleteImage(Activity activity, Runnable onDelete, int count) {
        // A count of 1 picks the single message; any other count, including 0, uses the plural
        // message with the count filled in, e.g. 3 gives the multi-image text with 3.
        confirmDelete(activity, onDelete, R.string.text_delete_image_title,
                count == 1 ? activity.getString(R.string.text_delete_single_message)
                        : activity.getString(R.string.text_delete_multi_message, count));
    }

    public static void deleteVideo(Activity activity, Runnable onDelete, int count) {
        confirmDelete(activity, onDelete, R.string.text_delete_video_title,
                count == 1 ? activity.getString(R.string.text_delete_single_video_message)
                        : activity.getString(R.string.text_delete_multi_video_message, count));
    }

    private static void confirmDelete(Activity activity, final Runnable onDelete, int title,
            String message) {
        // With no activity, or one already finishing, no dialog is shown and onDelete never runs.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(R.string.text_delete_image,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Runs on the main thread from the button click, after the dialog
                                // has closed itself.
                                onDelete.run();
                            }
                        })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
