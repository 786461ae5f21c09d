package com.example.clocktowerlevels.dream;

import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.minecraft.class_3222;

/** Players in the dream take no damage. */
public final class DreamDamageProtection {
    private DreamDamageProtection() {}

    public static void register() {
        // Returning false cancels damage only for players in a dream. All other entities are
        // unaffected.
        ServerLivingEntityEvents.ALLOW_DAMAGE.register((entity, source, amount) ->
            !(entity instanceof class_3222 player && DreamTeleportManager.isInDream(player)));
    }
}
