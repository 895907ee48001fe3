// Stand-in for the game's ServerPlayerEntity (class_3222): a player on the server, with its network handler.
package net.minecraft;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 {
    /** networkHandler: records what is sent to this player. */
    public class_3244 field_13987;

    public class_3222(class_3218 world, String name) {
        super(world, name);
        this.field_13987 = new class_3244(world.method_8503(), this);
    }

    /** getServerWorld */
    public class_3218 method_51469() {
        return (class_3218) method_73183();
    }

    public MinecraftServer server() {
        return method_51469().method_8503();
    }
}
