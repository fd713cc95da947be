/*
 * Three callbacks, one for each ExitDialog button: yes, no and cancel.
 */
package pe.talrolor.videocrop.dialog;

/**
 * Receives the button that closed an ExitDialog.
 */
public interface ExitDialogListener {
    void onPositiveClick();

    void onNegativeClick();

    void onNeutralClick();
}
