/*
 * Checks what the plug-in does when a server enables and disables it, each test running runServer
 * in a fresh folder: the config.yml and data.yml it writes, its reply to /swerve with extra
 * arguments, and the migration of a config.yml below version 13. Each test compares the printed
 * output line by line after runServer has removed the colour codes.
 */
package net.welbera.swerve

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertFalse
import org.junit.jupiter.api.Assertions.assertNotNull
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class EnableTest {
    /**
     * JUnit gives each test a new empty folder, so every server here starts with no plugins/Swerve
     * files and nothing carries over between tests.
     */
    @TempDir
    lateinit var root: File

    @Test
    fun `enabling writes config yml with a section for each world, and data yml`() {
        // With only "swerve" the run enables the plug-in, runs that one console command and stops,
        // so the enable and disable lines both land in this output.
        val out = runServer(root, "swerve")
        assertTrue("SW » Swerve version 1.0.1 has been enabled." in out)
        assertTrue("SW » Swerve version 1.0.1 by ExampleAuthor." in out)
        assertTrue("SW » Swerve version 1.0.1 has been disabled." in out)
        val config = loadYaml(root, "config.yml")
        assertEquals(13, config.getInt("version"))
        assertEquals(listOf("command1", "command2"), config.getStringList("worlds.world.perworld.commands.commands"))
        assertNotNull(config.getConfigurationSection("worlds.world_nether"))
        assertTrue(File(root, "plugins/Swerve/data.yml").exists())
    }

    @Test
    fun `swerve with extra arguments answers with the usage before the version`() {
        val out = runServer(root, "swerve now")
        val at = out.indexOf("SW » Invalid arguments. Usage:")
        assertEquals(listOf("SW » /swerve", "SW » Swerve version 1.0.1 by ExampleAuthor."), out.subList(at + 1, at + 3))
    }

    @Test
    fun `a config yml older than version 13 is migrated`() {
        val folder = File(root, "plugins/Swerve")
        // Lays out the older files: a worlds folder, messages.yml, a version 12 config.yml with
        // its own prefix, and a data.yml that carries a version key.
        File(folder, "worlds/world").mkdirs()
        File(folder, "messages.yml").writeText("spawn-set: old\n")
        File(folder, "config.yml").writeText("version: 12\nmessages:\n  prefix: 'old '\n")
        File(folder, "data.yml").writeText("version: 3\ndata:\n  kept: 1\n")
        val out = runServer(root)
        assertTrue("SW » Migrating to Swerve 1.0.1..." in out && "SW » Updating config.yml..." in out)
        // After migration neither the old worlds folder nor messages.yml may remain.
        assertFalse(File(folder, "worlds").exists() || File(folder, "messages.yml").exists())
        val data = loadYaml(root, "data.yml")
        // The migration drops the version key from data.yml but keeps the data under it.
        assertFalse(data.contains("version"))
        assertEquals(1, data.getInt("data.kept"))
        val config = loadYaml(root, "config.yml")
        assertEquals(13, config.getInt("version"))
        // The old prefix is not carried over, and the value is stored with its '&' codes
        // untranslated.
        assertEquals("&3&lSW &b» &7", config.getString("messages.prefix"))
    }
}
