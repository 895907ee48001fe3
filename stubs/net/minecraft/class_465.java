// Stand-in for the game's HandledScreen (class_465): a menu screen with background, slots and labels.
package net.minecraft;

public abstract class class_465<T extends class_1703> extends class_437 {
    /** backgroundWidth, backgroundHeight */
    protected int field_2792 = 176;
    protected int field_2779 = 166;
    /** x, y: the background's top-left corner */
    protected int field_2776;
    protected int field_2800;
    /** title and player-inventory title positions, relative to the background */
    protected int field_25267;
    protected int field_25268;
    protected int field_25269;
    protected int field_25270;
    /** handler */
    protected final T field_2797;
    /** playerInventoryTitle */
    protected final class_2561 field_29347;
    protected class_1735 focusedSlot;

    public class_465(T handler, class_1661 inventory, class_2561 title) {
        super(title);
        this.field_2797 = handler;
        this.field_29347 = class_2561.method_43471("container.inventory");
        this.field_25267 = 8;
        this.field_25268 = 6;
        this.field_25269 = 8;
        this.field_25270 = field_2779 - 94;
    }

    @Override
    protected void init() {
        field_2776 = (width - field_2792) / 2;
        field_2800 = (height - field_2779) / 2;
    }

    /** drawBackground */
    protected abstract void method_2389(class_332 g, float delta, int mouseX, int mouseY);

    /** drawForeground: the two titles, relative to the background corner */
    protected void method_2388(class_332 g, int mouseX, int mouseY) {
        g.method_51439(field_22793, field_22785, field_25267, field_25268, 0xFF404040, false);
        g.method_51439(field_22793, field_29347, field_25269, field_25270, 0xFF404040, false);
    }

    /** render: background, slot items, then the foreground moved to the background corner */
    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        method_2389(g, delta, mouseX, mouseY);
        super.method_25394(g, mouseX, mouseY, delta);
        g.pushOffset(field_2776, field_2800);
        focusedSlot = null;
        for (class_1735 slot : field_2797.field_7761) {
            g.method_51427(slot.method_7677(), slot.field_7873, slot.field_7872);
            int sx = field_2776 + slot.field_7873;
            int sy = field_2800 + slot.field_7872;
            if (mouseX >= sx - 1 && mouseX < sx + 17 && mouseY >= sy - 1 && mouseY < sy + 17) focusedSlot = slot;
        }
        method_2388(g, mouseX, mouseY);
        g.popOffset();
    }

    /** drawMouseoverTooltip: the name of the stack under the mouse */
    protected void method_2380(class_332 g, int x, int y) {
        if (focusedSlot != null && !focusedSlot.method_7677().method_7960()) {
            // Only the stack's name is drawn here; the game's screen shows the stack's full
            // tooltip lines.
            g.method_51438(field_22793, focusedSlot.method_7677().method_7964(), x, y);
        }
    }

    public int x() {
        return field_2776;
    }

    public int y() {
        return field_2800;
    }
}
