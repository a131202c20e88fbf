/*
 * Boots the mod. It hooks common setup on the mod-loading bus to initialise pending-teleport
 * storage. It also registers this instance on the game-wide bus, so command registration installs
 * the teleport commands and each server-side login applies any teleport stored for that player.
 */
package com.selbelia.offteleport;

import com.selbelia.offteleport.command.OffTeleportCommand;
import com.selbelia.offteleport.storage.PendingTeleportManager;
import com.mojang.logging.LogUtils;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

@Mod(FerventesOfflineTeleport.MODID)
public class FerventesOfflineTeleport {
    public static final String MODID = "ferventes_offline_teleport";
    public static final Logger LOGGER = LogUtils.getLogger();

    public FerventesOfflineTeleport() {
        // Setup listens on the mod-loading bus, while the @SubscribeEvent methods below are only
        // found once this instance is registered on the separate game-wide bus.
        FMLJavaModLoadingContext.get().getModEventBus().addListener(this::commonSetup);
        MinecraftForge.EVENT_BUS.register(this);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        // Initialize pending teleport storage
        PendingTeleportManager.lazyInit();
        LOGGER.info("Selbelia's Offline Teleport initialized");
    }

    @SubscribeEvent
    public void onRegisterCommands(RegisterCommandsEvent event) {
        OffTeleportCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        // Only a ServerPlayer is passed on, so the pending lookup runs on the server side alone.
        if (event.getEntity() instanceof ServerPlayer sp) {
            PendingTeleportManager.applyPendingTeleport(sp);
        }
    }
}
