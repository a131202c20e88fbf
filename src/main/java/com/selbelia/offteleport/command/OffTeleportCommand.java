/*
 * Defines the /offteleport command and its /offtp alias, which move players to coordinates or to
 * another player's position. Players who are online are teleported at once. Players who are
 * offline get a pending entry in PendingTeleportManager, to be applied on their next login. In the
 * coordinate form, UUIDs on the ExemptionManager whitelist and players with operator level 2 or
 * more are never moved or scheduled. When the selected players are exactly everyone online, that
 * form also scans the saved player data files and schedules every other known player who is not
 * skipped. Subcommands list and cancel pending entries and edit the whitelist.
 */
package com.selbelia.offteleport.command;

import com.selbelia.offteleport.storage.ExemptionManager;
import com.selbelia.offteleport.storage.PendingTeleportManager;
import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.DimensionArgument;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.GameProfileArgument;
import net.minecraft.commands.arguments.coordinates.Vec3Argument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.server.players.ServerOpListEntry;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.phys.Vec3;

/**
 * Holds only static members; register is its entry point and is called on each command
 * registration event.
 */
public class OffTeleportCommand {

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Register /offteleport
        registerCommand(dispatcher, "offteleport");
        // Register /offtp alias
        registerCommand(dispatcher, "offtp");
    }

    /**
     * Builds one complete tree per name rather than redirecting one name to the other, so both
     * names accept identical syntax. The root predicate requires permission level 3 from the
     * source, which gates every branch below it.
     */
    private static void registerCommand(CommandDispatcher<CommandSourceStack> dispatcher, String commandName) {
        // The list, cancel and whitelist literals sit beside the bare player argument. A location
        // alone runs executeTeleport with false, so the source's own level is used, and adding a
        // dimension passes true. The player argument resolves to game profiles rather than
        // entities, which is what lets offline players be named.
        dispatcher.register(
            Commands.m_82127_(commandName)
                .requires(source -> source.m_6761_(3))
            .then(
                Commands.m_82127_("list")
                    .executes(OffTeleportCommand::executeList)
            )
            .then(
                Commands.m_82127_("cancel")
                    .then(
                        Commands.m_82129_("player", GameProfileArgument.m_94584_())
                            .executes(OffTeleportCommand::executeCancel)
                    )
            )
            .then(
                Commands.m_82127_("whitelist")
                    .then(
                        Commands.m_82127_("list")
                            .executes(OffTeleportCommand::executeWhitelistList)
                    )
                    .then(
                        Commands.m_82127_("add")
                            .then(
                                Commands.m_82129_("player", GameProfileArgument.m_94584_())
                                    .executes(OffTeleportCommand::executeWhitelistAdd)
                            )
                    )
                    .then(
                        Commands.m_82127_("remove")
                            .then(
                                Commands.m_82129_("player", GameProfileArgument.m_94584_())
                                    .executes(OffTeleportCommand::executeWhitelistRemove)
                            )
                    )
            )

            .then(
                Commands.m_82129_("player", GameProfileArgument.m_94584_())
                    // Teleport to coordinates/dimension
                    .then(
                        Commands.m_82129_("location", Vec3Argument.m_120841_())
                            .executes(ctx -> executeTeleport(ctx, false))
                            .then(
                                Commands.m_82129_("dimension", DimensionArgument.m_88805_())
                                    .executes(ctx -> executeTeleport(ctx, true))
                            )
                    )
                    // Teleport to another player (specify player after)
                    .then(
                        Commands.m_82129_("target", EntityArgument.m_91466_())
                            .executes(OffTeleportCommand::executeTeleportToPlayer)
                    )
            )
        );
    }

    /**
     * Returns how many of the named players were teleported or scheduled. Skipped players and
     * anyone added by the bulk pass are not counted. Example: naming two online players, one of
     * them an operator, returns 1.
     */
    private static int executeTeleport(CommandContext<CommandSourceStack> ctx, boolean hasDimension)
            throws CommandSyntaxException {
        var profiles = GameProfileArgument.m_94590_(ctx, "player");
        var coords = Vec3Argument.m_120849_(ctx, "location");
        // Resolved once against the command source, so relative coordinates are measured from
        // where the command runs, and the same point is reused for every player.
        Vec3 pos = coords.m_6955_(ctx.getSource());

        // Determine target level
        ServerLevel targetLevel = hasDimension
            ? DimensionArgument.m_88808_(ctx, "dimension")
            : ctx.getSource().m_81372_();

        MinecraftServer server = ctx.getSource().m_81377_();
        PlayerList playerList = server.m_6846_();
        // Build set of online UUIDs for quick comparison
        Set<UUID> onlineUUIDs = new HashSet<>();
        // Snapshot of who is online before any teleport happens, used both for the all-online test
        // and to skip these players in the bulk pass.
        playerList.m_11314_().forEach(p -> onlineUUIDs.add(p.m_20148_()));
        // True only when the profiles are exactly the online set. With 3 online, a selector
        // yielding those 3 gives true; naming 2 of them, or 3 where one is offline, fails a size
        // or membership check. The emptiness test keeps zero profiles from matching zero online
        // players.
        boolean targetsAllOnline = !profiles.isEmpty() && profiles.size() == onlineUUIDs.size()
                && profiles.stream().allMatch(p -> onlineUUIDs.contains(p.getId()));

        // Only count is returned; the other three counters feed nothing but the bulk summary.
        int count = 0;
        int appliedOnline = 0;
        int scheduledOfflineExtra = 0;
        int skippedAdmins = 0;
        for (var profile : profiles) {
            // A null result from the player list means the UUID is not online, which sends the
            // profile down the scheduling branch.
            ServerPlayer onlinePlayer = ctx.getSource().m_81377_()
                    .m_6846_()
                    .m_11259_(profile.getId());

            if (onlinePlayer != null) {
                // Never teleport Operator or whitelisted
                if (onlinePlayer.m_20310_(2) || ExemptionManager.isExempt(onlinePlayer.m_20148_())) {
                    skippedAdmins++;
                    continue;
                }
                // Teleport online player immediately
                if (onlinePlayer.m_9236_() != targetLevel) {
                    onlinePlayer.m_8999_(targetLevel, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                            onlinePlayer.m_146908_(), onlinePlayer.m_146909_());
                } else {
                    onlinePlayer.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                }
                appliedOnline++;

                ctx.getSource().m_288197_(() -> Component
                        .m_237113_("Teleported ").m_130940_(ChatFormatting.GREEN)
                        .m_7220_(Component.m_237113_(profile.getName()).m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_(" to ").m_130940_(ChatFormatting.GREEN))
                        .m_7220_(Component.m_237113_(String.format("%.1f, %.1f, %.1f", pos.f_82479_, pos.f_82480_, pos.f_82481_))
                                .m_130940_(ChatFormatting.AQUA))
                        .m_7220_(Component.m_237113_(" in ").m_130940_(ChatFormatting.GREEN))
                        .m_7220_(Component.m_237113_(targetLevel.m_46472_().m_135782_().toString())
                                .m_130940_(ChatFormatting.LIGHT_PURPLE)),
                        true);
            } else {
                // Do not schedule offline teleport for whitelisted or offline-op
                if (ExemptionManager.isExempt(profile.getId()) || isOfflineAdminWithLevelAtLeast(profile, playerList, 2)) {
                    skippedAdmins++;
                    continue;
                }
                // Schedule offline teleport
                PendingTeleportManager.setPendingTeleport(
                        profile.getId(),
                        pos.f_82479_, pos.f_82480_, pos.f_82481_,
                        targetLevel.m_46472_()
                );

                ctx.getSource().m_288197_(() -> Component
                        .m_237113_("Scheduled offline teleport for ").m_130940_(ChatFormatting.YELLOW)
                        .m_7220_(Component.m_237113_(profile.getName()).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD))
                        .m_7220_(Component.m_237113_(" to ").m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_(String.format("%.1f, %.1f, %.1f", pos.f_82479_, pos.f_82480_, pos.f_82481_))
                                .m_130940_(ChatFormatting.AQUA))
                        .m_7220_(Component.m_237113_(" in ").m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_(targetLevel.m_46472_().m_135782_().toString())
                                .m_130940_(ChatFormatting.LIGHT_PURPLE))
                        .m_7220_(Component.m_237113_("\nWill be applied on next login.")
                                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC)),
                    true);
            }
            count++;
        }

        // Bulk all-players case: scan offline players and schedule for non-admins
        if (targetsAllOnline) {
            // Example: 3 online and 10 .dat files, 3 of which belong to the online players. The
            // other 7 are checked; if 1 is exempt and 1 has op level 4, then 5 get entries,
            // scheduledOfflineExtra is 5 and skippedAdmins grows by 2.
            List<UUID> offlineUUIDs = getAllKnownOfflinePlayerUUIDs(server);
            for (UUID uuid : offlineUUIDs) {
                // Skip if online (already handled) — avoid double counting
                if (onlineUUIDs.contains(uuid)) continue;
                // Resolve profile; one missing from the cache is checked on the op list by UUID alone
                Optional<GameProfile> profileOpt = server.m_129927_().m_11002_(uuid);
                // Skip exempt or offline op with level >= 2
                if (ExemptionManager.isExempt(uuid) || isOfflineAdminWithLevelAtLeast(profileOpt.orElse(new GameProfile(uuid, null)), playerList, 2)) {
                    skippedAdmins++;
                    continue;
                }
                // Players scheduled here get no message of their own; only the summary reports
                // them.
                PendingTeleportManager.setPendingTeleport(uuid, pos.f_82479_, pos.f_82480_, pos.f_82481_, targetLevel.m_46472_());
                scheduledOfflineExtra++;
            }

            // The counters were reassigned in the loops, so they are copied into effectively final
            // locals before the lambda captures them.
            int finalAppliedOnline = appliedOnline;
            int finalScheduledOfflineExtra = scheduledOfflineExtra;
            int finalSkippedAdmins = skippedAdmins;
            // Sent only in the bulk case, with false as the second argument, whereas each
            // per-player line passes true.
            ctx.getSource().m_288197_(() -> Component.m_237113_("Bulk teleport summary: ").m_130940_(ChatFormatting.GOLD)
                    .m_7220_(Component.m_237113_("applied to online non-admins = " + finalAppliedOnline).m_130940_(ChatFormatting.GREEN))
                    .m_7220_(Component.m_237113_(", scheduled for offline non-admins = " + finalScheduledOfflineExtra).m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(", skipped admins = " + finalSkippedAdmins).m_130940_(ChatFormatting.RED)),
                false);
        }

        // Excludes scheduledOfflineExtra, so a bulk run returns only the number of named online
        // players handled.
        return count;
    }

    /**
     * Reads the server op list instead of live permissions, so it works for offline players. A
     * profile with no op entry is never treated as an admin. Example: an entry at level 4 checked
     * against 2 gives true, while an entry at level 1 gives false.
     */
    private static boolean isOfflineAdminWithLevelAtLeast(GameProfile profile, PlayerList list, int level) {
        // Look up the op list entry for this profile
        ServerOpListEntry entry = list.m_11307_().m_11388_(profile);
        if (entry == null) return false;
        return entry.m_11363_() >= level;
    }

    /**
     * The target's position and level are read once before the loop. Offline players are therefore
     * scheduled to where the target stood when the command ran, not where it is when they log in.
     * Every named profile is either moved or scheduled, so the return value equals the number of
     * profiles.
     */
    private static int executeTeleportToPlayer(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var profiles = GameProfileArgument.m_94590_(ctx, "player");
        ServerPlayer targetPlayer = EntityArgument.m_91474_(ctx, "target");

        Vec3 pos = targetPlayer.m_20182_();
        ServerLevel targetLevel = targetPlayer.m_284548_();

        int count = 0;
        for (var profile : profiles) {
            ServerPlayer onlinePlayer = ctx.getSource().m_81377_()
                    .m_6846_()
                    .m_11259_(profile.getId());

            if (onlinePlayer != null) {
                // Teleport online player immediately
                if (onlinePlayer.m_9236_() != targetLevel) {
                    onlinePlayer.m_8999_(targetLevel, pos.f_82479_, pos.f_82480_, pos.f_82481_,
                            onlinePlayer.m_146908_(), onlinePlayer.m_146909_());
                } else {
                    onlinePlayer.m_6021_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
                }

                ctx.getSource().m_288197_(() -> Component
                        .m_237113_("Teleported ").m_130940_(ChatFormatting.GREEN)
                        .m_7220_(Component.m_237113_(profile.getName()).m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_(" to ").m_130940_(ChatFormatting.GREEN))
                        .m_7220_(Component.m_237113_(targetPlayer.m_7755_().getString()).m_130940_(ChatFormatting.AQUA)),
                    true);
            } else {
                // Schedule offline teleport
                PendingTeleportManager.setPendingTeleport(
                    profile.getId(),
                    pos.f_82479_, pos.f_82480_, pos.f_82481_,
                    targetLevel.m_46472_()
                );

                // The message names the target, but the stored entry holds only the snapshot
                // coordinates and dimension key.
                ctx.getSource().m_288197_(() -> Component
                        .m_237113_("Scheduled offline teleport for ").m_130940_(ChatFormatting.YELLOW)
                        .m_7220_(Component.m_237113_(profile.getName()).m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD))
                        .m_7220_(Component.m_237113_(" to ").m_130940_(ChatFormatting.YELLOW))
                        .m_7220_(Component.m_237113_(targetPlayer.m_7755_().getString()).m_130940_(ChatFormatting.AQUA))
                        .m_7220_(Component.m_237113_("'s location\nWill be applied on next login.")
                                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC)),
                    true);
            }
            count++;
        }

        return count;
    }

    /**
     * Returns the number of pending entries, or 0 when there are none, after printing a header and
     * one row per entry.
     */
    private static int executeList(CommandContext<CommandSourceStack> ctx) {
        var pending = PendingTeleportManager.getAllPending();

        if (pending.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component
                    .m_237113_("No pending offline teleports.")
                    .m_130940_(ChatFormatting.GRAY),
                false);
            return 0;
        }

        ctx.getSource().m_288197_(() -> Component
                .m_237113_("Pending Offline Teleports (" + pending.size() + "):")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD),
            false);

        for (var entry : pending.entrySet()) {
            UUID uuid = entry.getKey();
            PendingTeleportManager.PendingTeleport teleport = entry.getValue();

            // Try to get player name
            String playerName = ctx.getSource().m_81377_()
                    .m_129927_()
                    .m_11002_(uuid)
                    .map(GameProfile::getName)
                    .orElse("Unknown");

            ctx.getSource().m_288197_(() -> Component
                    .m_237113_("  \u2022 ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(playerName).m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(" \u2192 ").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237113_(String.format("%.1f, %.1f, %.1f",
                            teleport.x(), teleport.y(), teleport.z()))
                            .m_130940_(ChatFormatting.AQUA))
                    .m_7220_(Component.m_237113_(" in ").m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_(teleport.dimension())
                            .m_130940_(ChatFormatting.LIGHT_PURPLE)),
                false);
        }

        return pending.size();
    }

    /**
     * Checks for an entry before removing it, so only real removals are counted and reported. A
     * profile without an entry produces an error line instead, and the result can be 0.
     */
    private static int executeCancel(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        var profiles = GameProfileArgument.m_94590_(ctx, "player");

        int count = 0;
        for (var profile : profiles) {
            if (PendingTeleportManager.hasPendingTeleport(profile.getId())) {
                PendingTeleportManager.removePendingTeleport(profile.getId());

                ctx.getSource().m_288197_(() -> Component
                        .m_237113_("Cancelled pending teleport for ").m_130940_(ChatFormatting.YELLOW)
                        .m_7220_(Component.m_237113_(profile.getName()).m_130940_(ChatFormatting.GOLD)),
                    true);
                count++;
            } else {
                // Uses the source's failure feedback rather than the success form, and leaves
                // count unchanged.
                ctx.getSource().m_81352_(Component
                        .m_237113_(profile.getName() + " has no pending teleport.")
                        .m_130940_(ChatFormatting.RED));
            }
        }

        return count;
    }

    /**
     * Returns the whitelist size, or 0 when empty; names come from the profile cache with Unknown
     * as the fallback, and the raw UUID is always shown beside them.
     */
    private static int executeWhitelistList(CommandContext<CommandSourceStack> ctx) {
        MinecraftServer server = ctx.getSource().m_81377_();
        Set<UUID> list = ExemptionManager.getAllExempt();

        if (list.isEmpty()) {
            ctx.getSource().m_288197_(() -> Component
                    .m_237113_("Whitelist is empty.")
                    .m_130940_(ChatFormatting.GRAY), false);
            return 0;
        }

        ctx.getSource().m_288197_(() -> Component
                .m_237113_("Whitelist (" + list.size() + "):")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD), false);

        for (UUID uuid : list) {
            String name = server.m_129927_().m_11002_(uuid).map(GameProfile::getName).orElse("Unknown");
            ctx.getSource().m_288197_(() -> Component.m_237113_("  \u2022 ").m_130940_(ChatFormatting.GRAY)
                    .m_7220_(Component.m_237113_(name).m_130940_(ChatFormatting.YELLOW))
                    .m_7220_(Component.m_237113_(" (").m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237113_(uuid.toString()).m_130940_(ChatFormatting.DARK_GRAY))
                    .m_7220_(Component.m_237113_(")").m_130940_(ChatFormatting.DARK_GRAY)), false);
        }
        return list.size();
    }

    /**
     * Tests membership before adding, so the result counts only newly added UUIDs. A profile
     * already present is reported with false as the second argument and not counted.
     */
    private static int executeWhitelistAdd(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<GameProfile> profiles = GameProfileArgument.m_94590_(ctx, "player");
        int added = 0;
        for (GameProfile gp : profiles) {
            if (!ExemptionManager.isExempt(gp.getId())) {
                ExemptionManager.addExempt(gp.getId());
                added++;
                ctx.getSource().m_288197_(() -> Component.m_237113_("Added to whitelist: ").m_130940_(ChatFormatting.GREEN)
                        .m_7220_(Component.m_237113_(gp.getName()).m_130940_(ChatFormatting.GOLD)), true);
            } else {
                ctx.getSource().m_288197_(() -> Component.m_237113_("Already on whitelist: ").m_130940_(ChatFormatting.YELLOW)
                        .m_7220_(Component.m_237113_(gp.getName()).m_130940_(ChatFormatting.GOLD)), false);
            }
        }
        return added;
    }

    /**
     * Mirrors the add command: only UUIDs actually present are removed and counted, and the rest
     * get a not-on-whitelist line.
     */
    private static int executeWhitelistRemove(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        Collection<GameProfile> profiles = GameProfileArgument.m_94590_(ctx, "player");
        int removed = 0;
        for (GameProfile gp : profiles) {
            if (ExemptionManager.isExempt(gp.getId())) {
                ExemptionManager.removeExempt(gp.getId());
                removed++;
                ctx.getSource().m_288197_(() -> Component.m_237113_("Removed from whitelist: ").m_130940_(ChatFormatting.GREEN)
                        .m_7220_(Component.m_237113_(gp.getName()).m_130940_(ChatFormatting.GOLD)), true);
            } else {
                ctx.getSource().m_288197_(() -> Component.m_237113_("Not on whitelist: ").m_130940_(ChatFormatting.YELLOW)
                        .m_7220_(Component.m_237113_(gp.getName()).m_130940_(ChatFormatting.GOLD)), false);
            }
        }
        return removed;
    }

    /**
     * Collects UUIDs from the saved player files. The list also includes players who are online,
     * which is why the caller filters them out.
     */
    private static List<UUID> getAllKnownOfflinePlayerUUIDs(MinecraftServer server) {
        List<UUID> result = new ArrayList<>();
        // Any failure while listing is swallowed, and the UUIDs gathered so far are returned. A
        // missing directory yields an empty list, so the bulk pass then schedules nobody extra.
        try {
            // playerdata directory under the world save path
            Path playerDataDir = server.m_129843_(LevelResource.f_78176_);
            if (Files.isDirectory(playerDataDir)) {
                try (var stream = Files.newDirectoryStream(playerDataDir, "*.dat")) {
                    for (var p : stream) {
                        String name = p.getFileName().toString(); // <uuid>.dat
                        if (name.endsWith(".dat")) {
                            // Drops the four characters of the .dat suffix, turning <uuid>.dat
                            // into <uuid>.
                            String uuidStr = name.substring(0, name.length() - 4);
                            try {
                                // A file name that does not parse as a UUID throws here and is
                                // skipped without stopping the scan.
                                result.add(UUID.fromString(uuidStr));
                            } catch (IllegalArgumentException ignore) {
                                // not a UUID filename
                            }
                        }
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return result;
    }
}
