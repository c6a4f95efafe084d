/*
 * Collects a title, a text and an optional listener through chainable setters, then shows them as
 * an alert dialog on the activity's UI thread. The fields are read when the posted runnable runs.
 * Both buttons share one click handler, which tells OK from Cancel by the button constant it
 * receives.
 */
package com.caltanix.sdk.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A plain alert with a title, a text and OK / Cancel, shown on the activity's UI thread.
 */
public class SuperDialog {

    public interface onDialogClickListener {
        void click(boolean isOK, int which);
    }

    private final Activity activity;
    private String title;
    private String content;
    private onDialogClickListener listener;

    public SuperDialog(Activity activity) {
        // The activity must be non-null, because show both posts to its UI thread and builds the
        // dialog with it.
        this.activity = activity;
    }

    public SuperDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public SuperDialog setContent(String content) {
        this.content = content;
        return this;
    }

    public SuperDialog setListener(onDialogClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogInterface.OnClickListener onClick = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            // isOK is true only for BUTTON_POSITIVE, e.g. Cancel passes
                            // BUTTON_NEGATIVE (-2) and gives false; closing the dialog with Back
                            // presses no button and does not reach this handler.
                            listener.click(which == DialogInterface.BUTTON_POSITIVE, which);
                        }
                    }
                };
                new AlertDialog.Builder(activity)
                        .setTitle(title)
                        .setMessage(content)
                        .setPositiveButton(android.R.string.ok, onClick)
                        .setNegativeButton(android.R.string.cancel, onClick)
                        .show();
            }
        });
    }
}
