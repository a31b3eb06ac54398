package net.welbera.swerve

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.PrintStream
import org.bukkit.configuration.file.YamlConfiguration
import org.junit.jupiter.api.Assertions.assertTrue
import standin.StandInServer

/**
 * Starts the stand-in server in [root] with the worlds world and world_nether, loads Swerve from
 * its plugin.yml in target/classes, runs [lines] at its console and stops it. Returns the lines it
 * printed, without colour codes.
 */
fun runServer(root: File, vararg lines: String): List<String> {
    val out = ByteArrayOutputStream()
    val server = StandInServer(root, PrintStream(out, true, "UTF-8"), "world", "world_nether")
    server.enable(File("target/classes"))
    lines.forEach(server::run)
    server.stop()
    return out.toString("UTF-8").replace(Regex("\u00a7."), "").lines()
}

fun loadYaml(root: File, name: String): YamlConfiguration = YamlConfiguration.loadConfiguration(File(root, "plugins/Swerve/$name"))

fun setConfig(root: File, path: String, value: Any) {
    loadYaml(root, "config.yml").apply { set(path, value) }.save(File(root, "plugins/Swerve/config.yml"))
}

/** Asserts that each of [lines] is one of the lines printed. */
fun assertHas(out: List<String>, vararg lines: String) = lines.forEach { assertTrue(it in out, it) }
