// Stand-in for the host (Mixin): the annotations only; nothing is woven here.
package org.spongepowered.asm.mixin.injection;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
public @interface At {
    /**
     * Only value exists; Mixin's At also takes target, shift and ordinal.
     */
    String value();
}
