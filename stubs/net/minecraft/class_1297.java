// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.server.MinecraftServer;

/** Entity: position, rotation, command tags, a name; lives in one world. */
public class class_1297 {
    protected UUID uuid = UUID.randomUUID();
    protected class_3218 world;
    protected double x, y, z;
    protected float yaw, pitch;
    private final Set<String> tags = new HashSet<>();
    private class_2561 customName;
    private boolean removed;
    protected double width = 0.6, height = 1.8;

    public class_1297(class_1937 world) { this.world = (class_3218) world; }

    public UUID method_5667() { return uuid; }
    public MinecraftServer method_5682() { return world == null ? null : world.server; }
    public class_1937 method_37908() { return world; }
    public Set<String> method_5752() { return tags; }
    /**
     * There is no cap on the number of tags here; Minecraft refuses a new tag and returns false
     * once an entity holds 1024.
     */
    public boolean method_5780(String tag) { return tags.add(tag); }
    /**
     * Without a custom name this gives the Java class's simple name, where Minecraft gives the
     * entity type's translated name.
     */
    public class_2561 method_5477() { return customName != null ? customName : class_2561.method_43470(getClass().getSimpleName()); }
    public void method_5665(class_2561 name) { customName = name; }
    public boolean method_5805() { return !removed; }
    public boolean method_31481() { return removed; }
    public void method_31472() { removed = true; if (world != null) world.entities.remove(this); }
    public void method_5808(double x, double y, double z, float yaw, float pitch) { this.x = x; this.y = y; this.z = z; this.yaw = yaw; this.pitch = pitch; }
    public double method_23317() { return x; }
    public double method_23318() { return y; }
    public double method_23321() { return z; }
    public class_243 method_19538() { return new class_243(x, y, z); }
    public class_2338 method_24515() { return class_2338.method_49637(x, y, z); }
    public class_238 method_5829() { return new class_238(x - width / 2, y, z - width / 2, x + width / 2, y + height, z + width / 2); }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    /**
     * These setters ignore their argument and store nothing, where Minecraft keeps each flag on
     * the entity.
     */
    public void method_5847(float headYaw) {}
    public void method_5880(boolean visible) {}
    public void method_5684(boolean invulnerable) {}
    public void method_5803(boolean silent) {}
    public void method_5875(boolean noGravity) {}
    public void method_5648(boolean invisible) {}
}
