/*
 * Shows a modal two-button dialog built from the caller's text and listeners; setCancelable(false)
 * blocks dismissal by back press or outside touch, so only the yes or cancel button closes it.
 */
package fcm.smartx.com.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class MessagePopup {

    public static void show(Context ctx, String text,
                            String yesText, DialogInterface.OnClickListener yesListener,
                            String cancelText, DialogInterface.OnClickListener cancelListener) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(ctx);

        // set dialog message
        alertDialogBuilder
                .setMessage(text)
                .setCancelable(false)
                .setPositiveButton(yesText, yesListener)
                .setNegativeButton(cancelText, cancelListener)
        ;

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
