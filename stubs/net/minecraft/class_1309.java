// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.util.EnumMap;
import java.util.Map;

/** LivingEntity (and the MobEntity setters the mod calls). */
public class class_1309 extends class_1297 {
    protected final Map<class_1304, class_1799> equipment = new EnumMap<>(class_1304.class);

    public class_1309(class_1937 world) { super(world); }

    /**
     * The hand is ignored here; the game reads the matching hand's slot.
     */
    public class_1799 method_5998(class_1268 hand) { return equipment.getOrDefault(class_1304.field_6174, class_1799.field_8037); }
    public void method_5673(class_1304 slot, class_1799 stack) { equipment.put(slot, stack); }
    public void method_5971() {}
    public void method_5977(boolean aiDisabled) {}
}
