/*
 * Runs the offline-teleport mod end to end: each run starts a server console for it in a new JVM,
 * types commands into its standard input, and then checks what it printed and the JSON files it
 * left under config. Every test has its own folder. Calling run twice on one folder starts a
 * second process over the saved files, which is how the whitelist and restart tests check what
 * persists. Player UUIDs are rebuilt from names so the saved files can be searched for them. One
 * test builds the console inside the test JVM instead, to capture its log and call the command
 * dispatcher directly.
 */
package com.selbelia.offteleport;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.server.ServerConsole;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.Test;

/** Each job runs through the stand-in server console, in a folder of its own under the working directory. */
class OffTeleportJobsTest {

    private static Path newServerFolder() throws IOException {
        // Path.of("") made absolute is the current working directory, so each folder is created
        // there rather than in the system temp folder, with a name starting with "server".
        return Files.createTempDirectory(Path.of("").toAbsolutePath(), "server");
    }

    /** Starts the console in the folder, types the lines and returns everything it printed. */
    private static String run(Path dir, String... lines) throws Exception {
        // Uses the running JVM's own java binary and classpath, with the mod's class name as the
        // console's argument. Setting the working directory makes the relative config and world
        // folders land inside dir, and merging stderr into stdout lets a single read capture the
        // log and the replies.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"),
                ServerConsole.class.getName(), FerventesOfflineTeleport.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).start();
        // Closing the writer at the end of this block closes the child's standard input, so the
        // console sees end of input after the last line.
        try (Writer in = new OutputStreamWriter(process.getOutputStream(), UTF_8)) {
            in.write(String.join("\n", lines) + "\n");
        }
        // readAllBytes blocks until the child closes its output, so the whole transcript is read
        // before waitFor; reading first also keeps the child from stalling on a full pipe.
        String out = new String(process.getInputStream().readAllBytes(), UTF_8);
        // Passing the transcript as the failure message shows the console's output whenever the
        // exit code is not 0.
        assertEquals(0, process.waitFor(), out);
        return out;
    }

    private static String config(Path dir, String name) throws IOException {
        return Files.readString(dir.resolve("config").resolve(name));
    }

    private static String pending(Path dir) throws IOException {
        return config(dir, "ferventes_offline_teleports.json");
    }

    /** The console derives a new player's UUID from the name. */
    private static String uuid(String name) {
        // UUID.nameUUIDFromBytes hashes the UTF-8 bytes into a type 3 UUID, so the same name gives
        // the same UUID in every run.
        return UUID.nameUUIDFromBytes(name.getBytes(UTF_8)).toString();
    }

    @Test
    void loadLogsAndRegistersBothNamesForLevelThreeAndAbove() throws Exception {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // The mod's startup log is expected on System.err, so it is redirected into a buffer only
        // while the console is built, and restored in the finally block.
        System.setErr(new PrintStream(log, true, UTF_8));
        try {
            new ServerConsole(FerventesOfflineTeleport.class.getName());
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString(UTF_8).contains("Selbelia's Offline Teleport initialized"), log.toString(UTF_8));

        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        // Levels 3 and 2 are the two sides of the permission check, and both the long and the
        // short command name are tried at level 3.
        CommandSourceStack level3 = new CommandSourceStack(server, server.overworld(), 3);
        assertEquals(0, server.getCommands().execute("offteleport list", level3));
        assertEquals(0, server.getCommands().execute("offtp list", level3));
        CommandSourceStack level2 = new CommandSourceStack(server, server.overworld(), 2);
        // The dispatcher skips root nodes whose requirement fails, so a level 2 source matches
        // nothing and gets the "Unknown or incomplete command" error.
        assertThrows(CommandSyntaxException.class, () -> server.getCommands().execute("offtp list", level2));
    }

    @Test
    void teleportToPositionMovesOnlinePlayersAndSchedulesOfflineOnes() throws Exception {
        Path dir = newServerFolder();
        // Ann and Cy are online and are moved at once; Bob is offline and is scheduled; Zed never
        // joined, so the name lookup fails. A leading slash and the long command name are both
        // accepted, and the dimension defaults to the overworld when it is left out.
        String out = run(dir, "join Ann", "join Bob", "leave Bob", "join Cy",
                "offtp Ann 10 70 10", "/offtp Cy 1 2 3 minecraft:the_nether", "offteleport Bob 5 6 7 minecraft:the_end",
                "offtp Zed 1 2 3", "leave Ann", "leave Cy");
        // Each position is confirmed twice, once by the reply and once by the position printed
        // when the player leaves.
        assertTrue(out.contains("Teleported Ann to 10.0, 70.0, 10.0 in minecraft:overworld"), out);
        assertTrue(out.contains("Ann left at 10.0, 70.0, 10.0 in minecraft:overworld"), out);
        assertTrue(out.contains("Teleported Cy to 1.0, 2.0, 3.0 in minecraft:the_nether"), out);
        assertTrue(out.contains("Cy left at 1.0, 2.0, 3.0 in minecraft:the_nether"), out);
        assertTrue(out.contains("Scheduled offline teleport for Bob to 5.0, 6.0, 7.0 in minecraft:the_end"), out);
        assertTrue(pending(dir).contains(uuid("Bob")));
        assertTrue(out.contains("Unknown player: Zed"), out);
        // Naming a single player never prints the bulk summary.
        assertFalse(out.contains("Bulk teleport summary"), out);
    }

    @Test
    void opsAndExemptPlayersAreSkippedOnlineAndOffline() throws Exception {
        // Level 2 ops and whitelisted players are skipped whether they are online or offline,
        // while LowOp at level 1 is still scheduled, so the threshold lies above level 1.
        String out = run(newServerFolder(), "join Op", "op Op 2", "join Ex", "offtp whitelist add Ex",
                "join OffOp", "op OffOp 2", "leave OffOp", "join OffEx", "offtp whitelist add OffEx", "leave OffEx",
                "join LowOp", "op LowOp 1", "leave LowOp",
                "offtp Op 1 1 1", "offtp Ex 1 1 1", "offtp OffOp 1 1 1", "offtp OffEx 1 1 1", "offtp LowOp 1 1 1",
                "leave Op", "leave Ex");
        assertFalse(out.contains("Teleported"), out);
        // 0.0, 64.0, 0.0 in the overworld is where a player who was never moved stays.
        assertTrue(out.contains("Op left at 0.0, 64.0, 0.0 in minecraft:overworld"), out);
        assertTrue(out.contains("Ex left at 0.0, 64.0, 0.0 in minecraft:overworld"), out);
        // This one prefix covers both OffOp and OffEx.
        assertFalse(out.contains("Scheduled offline teleport for Off"), out);
        assertTrue(out.contains("Scheduled offline teleport for LowOp"), out);
    }

    @Test
    void teleportEveryoneAlsoSchedulesKnownOfflinePlayers() throws Exception {
        // An exempt player with playerdata but no profile cache entry is skipped too.
        Path dir = newServerFolder();
        // An empty playerdata file gives the server a UUID but no profile cache entry, and the
        // exempt file written before start lists that UUID.
        Files.writeString(Files.createDirectories(dir.resolve("world/playerdata")).resolve(uuid("Gone") + ".dat"), "");
        Files.writeString(Files.createDirectories(dir.resolve("config")).resolve("ferventes_offline_teleport_exempt.json"),
                "[\"" + uuid("Gone") + "\"]");
        // For @a the summary counts A as online, B as scheduled offline, and four skipped: Op,
        // OffOp, Ex and Gone. Gone is known only from playerdata, so offline players are found
        // beyond what @a returns.
        String out = run(dir, "join A", "join B", "leave B", "join Op", "op Op 2",
                "join OffOp", "op OffOp 2", "leave OffOp", "join Ex", "offtp whitelist add Ex", "leave Ex",
                "offtp A 7 7 7", "offtp list", "offtp @a 1 2 3", "offtp list");
        assertTrue(out.contains("No pending offline teleports."), out);
        // Equal first and last positions mean the summary is printed exactly once; the next
        // assertion checks that it appears at all.
        assertEquals(out.indexOf("Bulk teleport summary"), out.lastIndexOf("Bulk teleport summary"), out);
        assertTrue(out.contains("Bulk teleport summary: applied to online non-admins = 1, "
                + "scheduled for offline non-admins = 1, skipped admins = 4"), out);
        // The list shows a bullet, the name, a right arrow, and then the position.
        assertTrue(out.contains("Pending Offline Teleports (1):\n  \u2022 B \u2192 1.0, 2.0, 3.0 in minecraft:overworld"), out);
    }

    @Test
    void teleportToPlayerMovesToTheTargetsSpotWithoutOpCheck() throws Exception {
        // Ann is an op at level 4 and is moved anyway. Tgt is sent to the nether first, and Off's
        // scheduled move is applied when Off rejoins in the same run.
        String out = run(newServerFolder(), "join Tgt", "join Ann", "op Ann 4", "join Off", "leave Off",
                "offtp Tgt 5 6 7 minecraft:the_nether", "offtp Ann Tgt", "offtp Off Tgt", "leave Ann", "join Off");
        assertTrue(out.contains("Teleported Ann to Tgt"), out);
        assertTrue(out.contains("Ann left at 5.0, 6.0, 7.0 in minecraft:the_nether"), out);
        assertTrue(out.contains("Scheduled offline teleport for Off to Tgt's location"), out);
        assertTrue(out.contains("Off joined at 5.0, 6.0, 7.0 in minecraft:the_nether"), out);
    }

    @Test
    void listShowsEachPendingTeleport() throws Exception {
        String out = run(newServerFolder(), "offtp list", "join Bob", "leave Bob", "offtp Bob 1 2 3", "offtp list");
        assertTrue(out.contains("No pending offline teleports."), out);
        assertTrue(out.contains("Pending Offline Teleports (1):\n  \u2022 Bob \u2192 1.0, 2.0, 3.0 in minecraft:overworld"), out);
    }

    @Test
    void cancelRemovesAndSavesThePendingTeleport() throws Exception {
        Path dir = newServerFolder();
        // The second cancel finds nothing left to remove.
        String out = run(dir, "join Bob", "leave Bob", "offtp Bob 1 2 3", "offtp cancel Bob", "offtp cancel Bob");
        assertTrue(out.contains("Cancelled pending teleport for Bob"), out);
        assertTrue(out.contains("Bob has no pending teleport."), out);
        assertFalse(pending(dir).contains(uuid("Bob")));
    }

    @Test
    void whitelistIsSavedAndReportsRepeats() throws Exception {
        Path dir = newServerFolder();
        String exempt = "ferventes_offline_teleport_exempt.json";
        assertTrue(run(dir, "offtp whitelist list").contains("Whitelist is empty."));
        // A list on an empty whitelist still writes the file, as exactly "[]".
        assertEquals("[]", config(dir, exempt));

        String added = run(dir, "join Ann", "offtp whitelist add Ann", "offtp whitelist add Ann");
        assertTrue(added.contains("Added to whitelist: Ann"), added);
        assertTrue(added.contains("Already on whitelist: Ann"), added);
        assertTrue(config(dir, exempt).contains(uuid("Ann")));

        // Ann does not join in this third process, yet the list shows her name, so it comes from
        // state the earlier run saved in the folder.
        String removed = run(dir, "offtp whitelist list", "offtp whitelist remove Ann", "offtp whitelist remove Ann");
        assertTrue(removed.contains("Whitelist (1):\n  \u2022 Ann (" + uuid("Ann") + ")"), removed);
        assertTrue(removed.contains("Removed from whitelist: Ann"), removed);
        assertTrue(removed.contains("Not on whitelist: Ann"), removed);
        // Removing the last entry writes the file back to exactly "[]".
        assertEquals("[]", config(dir, exempt));

        // The closing bracket is missing, so the JSON cannot be parsed.
        String unreadable = "[\"" + uuid("Ann") + "\"";
        Files.writeString(dir.resolve("config").resolve(exempt), unreadable);
        assertTrue(run(dir, "join Bob", "offtp whitelist add Bob").contains("Could not read"));
        // After the read fails, the mod leaves the file byte for byte as it was.
        assertEquals(unreadable, config(dir, exempt));
    }

    @Test
    void loginAppliesPendingTeleportsAfterRestartAndKeepsUnknownDimensions() throws Exception {
        Path dir = newServerFolder();
        // The first process only schedules the three moves; the second process stands for the
        // restart.
        run(dir, "join Bob", "join Cy", "join Dee", "leave Bob", "leave Cy", "leave Dee",
                "offtp Bob 1 2 3 minecraft:the_nether", "offtp Cy 4 5 6", "offtp Dee 7 8 9 minecraft:the_end");
        // The server has only three levels, so minecraft:nowhere names a dimension it lacks.
        Files.writeString(dir.resolve("config").resolve("ferventes_offline_teleports.json"),
                pending(dir).replace("minecraft:the_end", "minecraft:nowhere"));

        String out = run(dir, "join Bob", "join Cy", "join Dee");
        assertTrue(out.contains("Bob joined at 1.0, 2.0, 3.0 in minecraft:the_nether"), out);
        assertTrue(out.contains("Cy joined at 4.0, 5.0, 6.0 in minecraft:overworld"), out);
        // Dee's target cannot be resolved, so she stays at the default spot and her entry is kept
        // in the file, while applied entries are removed.
        assertTrue(out.contains("Dee joined at 0.0, 64.0, 0.0 in minecraft:overworld"), out);
        assertFalse(pending(dir).contains(uuid("Bob")));
        assertFalse(pending(dir).contains(uuid("Cy")));
        assertTrue(pending(dir).contains(uuid("Dee")));
    }
}
