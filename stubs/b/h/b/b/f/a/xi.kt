// Stand-in for an ad library that no registry serves: shows a short message on screen.
package b.h.b.b.f.a

import android.content.Context
import android.widget.Toast

object xi {
    fun a(context: Context?, text: String?) = Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
}
