// Stand-in for an ad library that no registry serves: an interstitial ad that never loads.
package b.h.b.b.a

import android.content.Context

class i_2(context: Context) {
    fun a(adUnitId: String) {}
    fun a(request: d_2) {}
    fun a(): Boolean = false
    fun b() {}
}
