/*
 * Any click on the view this listener is attached to dismisses the dialog it was constructed with,
 * whichever view was clicked.
 */
package app.download

import android.app.Dialog
import android.view.View

/** Closes the dialog it is given. */
class DismissDialogListener(private val dialog: Dialog) : View.OnClickListener {
    override fun onClick(view: View) = dialog.dismiss()
}
