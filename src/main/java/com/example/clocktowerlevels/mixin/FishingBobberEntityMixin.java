/*
 * Hooks the return of method_6957 on class_1536. When the method returns 1 and the owner from
 * method_6947 is a class_3222 player in the dream, it calls FishingTrial.awardCatch. Any other
 * result or owner passes through, and the returned value is never changed.
 */
package com.example.clocktowerlevels.mixin;

import com.example.clocktowerlevels.dream.DreamTeleportManager;
import com.example.clocktowerlevels.dream.trial.FishingTrial;

import net.minecraft.class_1536;
import net.minecraft.class_1799;
import net.minecraft.class_3222;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A fish reeled in (use() returning 1) by a player in the dream counts as a Dream catch. */
@Mixin(class_1536.class)
public abstract class FishingBobberEntityMixin {
    @Inject(method = "method_6957", at = @At("RETURN"))
    private void clocktowerLevels$onCatch(class_1799 usedItem, CallbackInfoReturnable<Integer> cir) {
        // The return value is checked first, so the owner lookup and dream check run only on a
        // return of 1.
        if (cir.getReturnValue() == 1 && ((class_1536) (Object) this).method_6947() instanceof class_3222 player
                && DreamTeleportManager.isInDream(player)) {
            FishingTrial.awardCatch(player);
        }
    }
}
