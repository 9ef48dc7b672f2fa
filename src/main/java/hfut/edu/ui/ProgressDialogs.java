/*
 * Returns the dialog without showing it, so the caller must show and dismiss it.
 */
package hfut.edu.ui;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;

/**
 * Dialogs that show work in progress.
 */
public class ProgressDialogs {

    public static AlertDialog create(Context context, String text) {
        return new AlertDialog.Builder(context).setMessage(text).setView(new ProgressBar(context)).create();
    }
}
