/*
 * Sorts files newest first: a more recently modified f1 returns -1, so it comes before f2.
 */
package app.download

import java.io.File

object LastModifiedComparator : Comparator<File> {
    override fun compare(f1: File, f2: File): Int {
        return if (f1.lastModified() > f2.lastModified()) {
            -1
        } else if (f1.lastModified() < f2.lastModified()) {
            1
        } else {
            0
        }
    }
}
