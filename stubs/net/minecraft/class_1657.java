// Stand-in for the host (Minecraft 1.21.4, intermediary names): plain in-process behaviour, not the game.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;

/** PlayerEntity: profile, inventory, screen handlers. */
public abstract class class_1657 extends class_1309 {
    private final GameProfile profile;
    private final class_1661 inventory = new class_1661();
    public final class_1703 field_7498 = new class_1703();
    public class_1703 field_7512 = field_7498;
    /** Stacks dropped at the player's feet, in order. */
    public final List<class_1799> dropped = new ArrayList<>();

    protected class_1657(class_1937 world, GameProfile profile) {
        super(world);
        this.profile = profile;
        this.uuid = profile.getId();
    }

    public GameProfile method_7334() { return profile; }
    public class_1661 method_31548() { return inventory; }
    @Override public class_2561 method_5477() { return class_2561.method_43470(profile.getName()); }
    @Override public class_1799 method_5998(class_1268 hand) {
        return hand == class_1268.field_5808 ? inventory.method_5438(inventory.field_7545) : inventory.method_5438(40);
    }
    /**
     * No item entity is spawned here, unlike Minecraft; a copy is added to the dropped list and
     * the passed stack is emptied.
     */
    public void method_7328(class_1799 stack, boolean retainOwnership) { dropped.add(stack.method_7972()); stack.method_7939(0); }
    public void method_7346() {}
    public abstract boolean method_7337();
    public abstract boolean method_64475(int level);
    public abstract void method_7353(class_2561 message, boolean overlay);
}
