// Stand-in for the host (Mixin): the annotations only; nothing is woven here.
package org.spongepowered.asm.mixin;

import java.lang.annotation.*;

@Retention(RetentionPolicy.CLASS)
@Target(ElementType.TYPE)
public @interface Mixin {
    /**
     * Required here; Mixin's own value defaults to empty and sits beside targets and priority.
     */
    Class<?>[] value();
}
