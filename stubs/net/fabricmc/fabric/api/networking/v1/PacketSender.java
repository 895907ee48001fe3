// Stand-in for Fabric API's PacketSender: what a connection listener can send payloads through.
package net.fabricmc.fabric.api.networking.v1;

import net.minecraft.class_8710;

public interface PacketSender {
    void sendPacket(class_8710 payload);
}
