/*
 * Builds a yes/no/cancel exit prompt for an activity and passes each button press to one
 * ExitDialogListener. A caller makes a Builder with the activity, sets the listener, calls build
 * and then show. The AlertDialog is created once in the constructor, so repeated show calls
 * display the same instance.
 */
package pe.talrolor.videocrop.dialog;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Asks whether to leave the app. Each of its three buttons closes it and tells the listener.
 */
public class ExitDialog {
    private final AlertDialog dialog;

    private ExitDialog(Builder builder) {
        // Read into a final local so the anonymous handlers can use it, which fixes the listener
        // at build time. If setListener was never called, it is null and a button click
        // dereferences it.
        final ExitDialogListener listener = builder.listener;
        dialog = new AlertDialog.Builder(builder.activity)
                .setMessage("Do you want to exit?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onPositiveClick();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNegativeClick();
                    }
                })
                .setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onNeutralClick();
                    }
                })
                .create();
    }

    public void show() {
        dialog.show();
    }

    public static class Builder {
        private final Activity activity;
        private ExitDialogListener listener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setListener(ExitDialogListener listener) {
            this.listener = listener;
            return this;
        }

        public ExitDialog build() {
            return new ExitDialog(this);
        }
    }
}
