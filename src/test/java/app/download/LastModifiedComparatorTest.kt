/*
 * Checks that LastModifiedComparator sorts files newest first. It stamps three empty temp files
 * with modification times out of order.
 */
package app.download

import org.junit.Assert.assertEquals
import org.junit.Test
import java.io.File
import java.nio.file.Files

class LastModifiedComparatorTest {
    @Test
    fun sortsNewestFirst() {
        val dir = Files.createTempDirectory("files").toFile()
        // setLastModified takes milliseconds, so 300 becomes 300000. Each file is named after its
        // seconds value, so the sorted order can be read back from the names.
        val files = listOf(100L, 300L, 200L).map { time -> File(dir, "$time").apply { createNewFile(); setLastModified(time * 1000) } }
        assertEquals(listOf("300", "200", "100"), files.sortedWith(LastModifiedComparator).map { it.name })
    }
}
