/*
 * Draws the emitter menu screen using only flat colour fills instead of a texture. It draws a
 * border, a dark body, an inner panel and slot frames placed at each menu slot's own position. The
 * title, the inventory label and item tooltips are drawn on top of these.
 */
package com.torrolin.cirnodanmaku.client;

import com.torrolin.cirnodanmaku.block.EnemyEmitterMenu;

import net.minecraft.class_1661;
import net.minecraft.class_1735;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_465;

public final class EnemyEmitterScreen extends class_465<EnemyEmitterMenu> {

    public EnemyEmitterScreen(EnemyEmitterMenu menu, class_1661 inventory, class_2561 title) {
        super(menu, inventory, title);
    }

    @Override
    protected void method_2389(class_332 g, float delta, int mouseX, int mouseY) {
        int x = field_2776;
        int y = field_2800;
        // Three nested fills: the outer border, the body inset by 2, and the panel that holds the
        // card slot and the hint text.
        g.method_25294(x, y, x + field_2792, y + field_2779, 0xFF78BBCB);
        g.method_25294(x + 2, y + 2, x + field_2792 - 2, y + field_2779 - 2, 0xFF10213F);
        g.method_25294(x + 6, y + 21, x + field_2792 - 6, y + 65, 0xFF172E51);
        // Placed at 80, 34 to match the card slot's position in the menu, and drawn in a different
        // colour.
        drawSlotFrame(g, x + 80, y + 34, 0xFFE6C77A);
        // Draws a frame for every player-inventory slot; slot 0, the card slot, was drawn above.
        for (class_1735 slot : field_2797.field_7761) if (slot.field_7874 > 0) drawSlotFrame(g, x + slot.field_7873, y + slot.field_7872, 0xFF54879C);
        g.method_27534(field_22793, class_2561.method_43471("gui.cirnodanmaku.emitter_hint"),
                x + field_2792 / 2, y + 56, 0xFF96DDEB);
    }

    /**
     * Draws an 18-pixel outline starting one pixel before the slot's item position, with a dark
     * 16-pixel square inside it.
     */
    private void drawSlotFrame(class_332 g, int x, int y, int color) {
        g.method_25294(x - 1, y - 1, x + 17, y + 17, color);
        g.method_25294(x, y, x + 16, y + 16, 0xFF091527);
    }

    @Override
    protected void method_2388(class_332 g, int mouseX, int mouseY) {
        g.method_51439(field_22793, field_22785, field_25267, field_25268, 0xFFE3F5FF, false);
        g.method_51439(field_22793, field_29347, field_25269, field_25270, 0xFFB8D2DF, false);
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        super.method_25394(g, mouseX, mouseY, delta);
        // The hovered item's tooltip is drawn after the rest of the screen so it stays on top.
        method_2380(g, mouseX, mouseY);
    }
}
