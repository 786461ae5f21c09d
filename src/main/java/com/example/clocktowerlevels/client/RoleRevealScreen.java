package com.example.clocktowerlevels.client;

import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

/** Shows a player their role: its category, name and description. */
public final class RoleRevealScreen extends class_437 {
    private final String category;
    private final String roleName;
    private final String description;

    /**
     * The role name doubles as the screen title.
     */
    public RoleRevealScreen(String category, String roleName, String description) {
        super(class_2561.method_43470(roleName));
        this.category = category;
        this.roleName = roleName;
        this.description = description;
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Three centred lines: the category sits 30 px above mid-height, the name 16 px below it,
        // and the description 20 px below the name.
        int centerX = field_22789 / 2;
        int y = field_22790 / 2 - 30;
        context.method_27534(field_22793, class_2561.method_43470(category), centerX, y, 0xFFAAAAAA);
        context.method_27534(field_22793, class_2561.method_43470(roleName), centerX, y + 16, 0xFFFFD36B);
        context.method_27534(field_22793, class_2561.method_43470(description), centerX, y + 36, 0xFFFFFFFF);
        super.method_25394(context, mouseX, mouseY, delta);
    }
}
