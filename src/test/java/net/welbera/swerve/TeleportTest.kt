/*
 * Checks the spawn and warp commands run by players and from the console: setting, listing, using
 * and deleting points in a world, the replies to missing permissions, wrong arguments and missing
 * points, warp permissions and the perworld.teleports switch. "say A /…" runs a command as player
 * A, and its replies come back prefixed with "[A]". Lines without that prefix are replies to the
 * console.
 */
package net.welbera.swerve

import java.io.File
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir

class TeleportTest {
    @TempDir
    lateinit var root: File

    /**
     * Turns the four warp command names into console lines such as "perm A swerve.cmd.setwarp",
     * which toTypedArray then spreads into runServer's arguments.
     */
    private val warpPermissions = listOf("setwarp", "warp", "warps", "delwarp").map { "perm A swerve.cmd.$it" }

    @Test
    fun `spawn takes a player back to the spawn set in its world`() {
        val out = runServer(root, "perm A swerve.cmd.setspawn", "perm A swerve.cmd.spawn", "join A world",
                "move A world 10 70 5", "say A /setspawn", "move A world 1 64 1", "say A /spawn", "list",
                "move A world 1 64 1", "spawn A", "list", "spawn")
        assertHas(out, "[A] SW » The spawn of this world has been set.", "SW » Invalid arguments. Usage:", "SW » /spawn [player]")
        // A is brought back to the spawn set at 10 70 5 twice, once by its own /spawn and once by
        // the console's "spawn A", so exactly two list lines show it there. The bare console
        // "spawn" gets the usage lines.
        assertEquals(2, out.count { it.startsWith("A in world at 10.0 70.0 5.0 ") })
    }

    @Test
    fun `warps are set, listed and used, and a deleted warp stays deleted`() {
        val out = runServer(root, *warpPermissions.toTypedArray(), "join A world", "join B world",
                "move A world 1 64 1", "say A /setwarp a", "move A world 2 64 2", "say A /setwarp b", "say A /warps",
                "say A /warp a", "list", "warp b A", "list", "say A /warp c", "say B /warp a",
                "say A /delwarp a", "say A /warps")
        // Warps a and b are set at 1 64 1 and 2 64 2 and listed as "a, b". B lacks swerve.cmd.warp
        // and gets the permission lines, and after a is deleted only b is listed.
        assertHas(out, "[A] SW » The warp has been set.", "[A] SW » a, b", "[A] SW » This world has no such warp.",
                "[B] SW » You do not have the permission:", "[B] SW » swerve.cmd.warp",
                "[A] SW » The warp has been deleted.", "[A] SW » b")
        assertTrue(out.any { it.startsWith("A in world at 1.0 64.0 1.0 ") } && out.any { it.startsWith("A in world at 2.0 64.0 2.0 ") })
        // The second run reads the saved warps, so only b is listed and a is still unknown.
        val again = runServer(root, *warpPermissions.toTypedArray(), "join A world", "say A /warps", "say A /warp a")
        assertHas(again, "[A] SW » b", "[A] SW » This world has no such warp.")
    }

    @Test
    fun `teleport commands refuse other players, wrong arguments, the console and missing points`() {
        val out = runServer(root, "perm A swerve.cmd.spawn", "perm A swerve.cmd.warp", "perm A swerve.cmd.setwarp",
                "join A world", "join B world", "say A /spawn", "say A /spawn B", "say A /warp a B", "say A /setwarp",
                "say A /warp", "spawn C", "setspawn", "warps", "warp a")
        assertHas(out, "[A] SW » This world has no spawn.",
                "[A] SW » You do not have the permission to do that to another player:",
                "[A] SW » swerve.cmd.spawn.others", "[A] SW » swerve.cmd.warp.others",
                "[A] SW » /setwarp <name>", "[A] SW » /warp <name> [player]",
                "SW » That player is not online.", "SW » Only a player can use this command.", "SW » /warp <name> [player]")
        // The console's setspawn and warps give the player-only line, hence the count of 2. "spawn
        // C" names a player who is not online, and "warp a" without a player gets the usage.
        assertEquals(2, out.count { it == "SW » Only a player can use this command." })
    }

    @Test
    fun `warp permissions filter the warps, and teleports can be turned off`() {
        // An op passes every permission check, so A sets warps a and b and the spawn of world
        // without any perm lines.
        runServer(root, "op A", "join A world", "say A /setwarp a", "move A world 5 64 5", "say A /setwarp b", "say A /setspawn")
        // With warp-permissions on, B holds only swerve.warps.b, so B sees just b. B is refused a
        // both for itself and with B named as the target, which prints swerve.warps.a twice, and C
        // sees no warps at all.
        setConfig(root, "options.warp-permissions", true)
        val filtered = runServer(root, "perm B swerve.cmd.warps", "perm B swerve.cmd.warp", "perm B swerve.cmd.warp.others",
                "perm B swerve.warps.b", "join B world", "say B /warps", "say B /warp a", "say B /warp a B",
                "perm C swerve.cmd.warps", "join C world", "say C /warps")
        assertHas(filtered, "[B] SW » b", "[B] SW » You do not have the permission:", "[C] SW » This world has no warps.")
        assertEquals(2, filtered.count { it == "[B] SW » swerve.warps.a" })
        setConfig(root, "perworld.teleports", false)
        val off = runServer(root, "op A", "join A world", "say A /warp b", "say A /spawn", "warp b A", "list")
        // With teleports off, A's /warp b and /spawn are both refused, the console's "warp b A" is
        // refused too, and A stays at 0 64 0.
        assertEquals(2, off.count { it == "[A] SW » Teleports are not enabled." })
        assertHas(off, "SW » Teleports are not enabled.")
        assertTrue(off.any { it.startsWith("A in world at 0.0 64.0 0.0 ") })
    }
}
