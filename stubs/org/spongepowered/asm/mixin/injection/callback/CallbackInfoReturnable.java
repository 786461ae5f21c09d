// Stand-in for the host (Mixin): the annotations only; nothing is woven here.
package org.spongepowered.asm.mixin.injection.callback;

/**
 * Has no setReturnValue or cancel, unlike Mixin's class, so a handler cannot change the result.
 */
public class CallbackInfoReturnable<R> {
    private final R value;

    public CallbackInfoReturnable(R value) { this.value = value; }
    public R getReturnValue() { return value; }
}
