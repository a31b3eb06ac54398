/*
 * Checks the update check against a local file that options.update-url points to. A newer version
 * there is reported to the console and, on join, to an op but not to other players. An equal
 * version gives the up-to-date line, and a missing file gives an error line while players can
 * still join and be listed.
 */
package net.welbera.swerve

import java.io.File
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class UpdateCheckTest {
    @TempDir
    lateinit var root: File

    @Test
    fun `the update check reads options update-url and tells the console and ops`() {
        val latest = File(root, "latest.txt")
        latest.writeText("1.0.2\n")
        // A first run writes the default config.yml, so the two options that follow are set in a
        // full file.
        runServer(root)
        setConfig(root, "options.update-checking", true)
        setConfig(root, "options.update-url", latest.toURI().toString())
        val out = runServer(root, "op A", "join A world", "join B world")
        assertTrue("SW » A Swerve update is available. (1.0.1 -> 1.0.2)" in out)
        assertTrue("[A] SW » A Swerve update is available. (1.0.1 -> 1.0.2)" in out)
        assertTrue(out.none { it.startsWith("[B]") })
        latest.writeText("1.0.1\n")
        assertTrue("SW » You're using the latest version of Swerve." in runServer(root))
        latest.delete()
        val failed = runServer(root, "op A", "join A world", "list")
        assertTrue(failed.any { it.startsWith("SW » Could not check for updates: java.io.FileNotFoundException") })
        assertTrue("A in world at 0.0 64.0 0.0 holds [] sees []" in failed)
    }
}
