/*
 * Checks that each world keeps its own inventory, chat and player visibility, that the bypass
 * permissions lift these limits, and that a world's command list blocks or allows commands.
 * Console lines such as join, move, give, perm and say drive the players, and each "list" prints
 * one line per player in the form "<name> in <world> at x y z holds [items] sees [players]".
 */
package net.welbera.swerve

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class PerWorldTest {
    @TempDir
    lateinit var root: File

    /**
     * Keeps only the list lines and cuts out the text between " holds " and " sees ", so "A in
     * world at 0.0 64.0 0.0 holds [3 DIAMOND] sees []" gives "[3 DIAMOND]".
     */
    private fun holdings(out: List<String>) = out.filter { " holds " in it }.map { it.substringAfter(" holds ").substringBefore(" sees ") }

    @Test
    fun `each world keeps its own inventory, through setwarp, quit and a restart`() {
        val out = runServer(root, "perm A swerve.cmd.setwarp", "join A world", "give A DIAMOND 3",
                "move A world_nether 0 64 0", "list", "give A DIRT 1", "say A /setwarp n", "move A world 0 64 0", "list",
                "move A world_nether 0 64 0", "list", "quit A", "join A world", "list")
        // The four list lines come in order. In the nether after the diamonds were given in world
        // A holds [], back in world A holds [3 DIAMOND], in the nether again A holds [1 DIRT], and
        // after quitting and rejoining in world A holds [3 DIAMOND].
        assertEquals(listOf("[]", "[3 DIAMOND]", "[1 DIRT]", "[3 DIAMOND]"), holdings(out))
        // A new server in the same folder must restore both worlds' inventories from what the
        // first run saved.
        val again = runServer(root, "join A world", "list", "move A world_nether 0 64 0", "list")
        assertEquals(listOf("[3 DIAMOND]", "[1 DIRT]"), holdings(again))
    }

    @Test
    fun `chat and visibility stay within a world`() {
        val out = runServer(root, "join A world", "join B world", "join C world_nether", "say A hello", "list",
                "move C world 0 64 0", "list")
        // A's chat reaches A and B in world but not C in the nether. C sees no one in the nether
        // and sees A and B once it is moved into world.
        assertHas(out, "[A] <A> hello", "[B] <A> hello", "A in world at 0.0 64.0 0.0 holds [] sees [B]",
                "C in world_nether at 0.0 64.0 0.0 holds [] sees []", "C in world at 0.0 64.0 0.0 holds [] sees [A, B]")
        assertTrue("[C] <A> hello" !in out)
        // With perworld.teleports false, C moving into A's world must still leave C seeing A.
        setConfig(root, "perworld.teleports", false)
        val moved = runServer(root, "join A world", "join C world_nether", "move C world 0 64 0", "list")
        assertHas(moved, "C in world at 0.0 64.0 0.0 holds [] sees [A]")
    }

    @Test
    fun `bypass permissions keep the inventory, chat and visibility across worlds`() {
        val out = runServer(root, "perm A swerve.perworld.inventories.bypass", "perm A swerve.perworld.chat.bypass",
                "perm A swerve.perworld.players.bypass", "join A world", "join C world_nether", "say A hi", "say C yo",
                "give A DIAMOND 3", "move A world_nether 0 64 0", "list")
        // With all three bypass permissions, A's chat reaches C in the other world and C's reaches
        // A, and C in the nether still sees A.
        assertHas(out, "[C] <A> hi", "[A] <C> yo", "C in world_nether at 0.0 64.0 0.0 holds [] sees [A]")
        // This run has a single list line, taken after A moved to the nether with the diamonds
        // given in world.
        assertEquals("[3 DIAMOND]", holdings(out).first())
    }

    @Test
    fun `command lists block or allow the commands of a world`() {
        // A blocked command gets the same reply as a command that does not exist.
        val unknown = "[A] Unknown command. Type \"/help\" for help."
        // An empty run writes the full default config.yml first, so setConfig changes one key of
        // it rather than creating a file that holds only that key.
        runServer(root)
        // Mode 1 blocks the listed commands in world, so /warps is unknown there but answers in
        // the nether, which has no such list.
        setConfig(root, "worlds.world.perworld.commands.mode", 1)
        setConfig(root, "worlds.world.perworld.commands.commands", listOf("warps"))
        val blocked = runServer(root, "perm A swerve.cmd.warps", "join A world", "say A /warps",
                "move A world_nether 0 64 0", "say A /warps")
        // Only the lines sent to player A start with "[A]", because a player's messages are
        // printed with its name in brackets.
        assertEquals(listOf(unknown, "[A] SW » This world has no warps."), blocked.filter { it.startsWith("[A]") })
        // Mode 2 allows only the listed commands, so /warps answers while /swerve stays unknown
        // until A gets swerve.perworld.commands.bypass.
        setConfig(root, "worlds.world.perworld.commands.mode", 2)
        val allowed = runServer(root, "perm A swerve.cmd.warps", "perm A swerve.cmd.swerve", "join A world",
                "say A /warps", "say A /swerve", "perm A swerve.perworld.commands.bypass", "say A /swerve")
        assertEquals(listOf("[A] SW » This world has no warps.", unknown, "[A] SW » Swerve version 1.0.1 by ExampleAuthor."),
                allowed.filter { it.startsWith("[A]") })
    }
}
