/*
 * Handles a dialog button press in one of two ways, fixed by a kind code at construction: it asks
 * the host activity's permission again, or it dismisses the dialog and closes that activity.
 */
package com.utech.allvideodownloader;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Cast to MainActivity on both handled kinds, so any other type fails with a
     * ClassCastException.
     */
    public final Object host;
    // 0 asks for the permission again, 1 closes the activity
    public final int kind;

    public DialogClickListener(int kind, Object host) {
        this.kind = kind;
        this.host = host;
    }

    @Override
    public final void onClick(DialogInterface di, int which) {
        if (this.kind == 0) {
            MainActivity mainActivity = (MainActivity) this.host;
            ActivityCompat.requestPermissions(mainActivity, new String[]{mainActivity.permission}, mainActivity.permissionRequestCode);
        } else if (this.kind == 1) {
            di.dismiss();
            ((MainActivity) this.host).finish();
        } else {
            // Any kind besides 0 or 1 ends here, and throw null raises a NullPointerException.
            throw null;
        }
    }
}
