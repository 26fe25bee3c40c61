// Stand-in for Minecraft's ClientboundHurtAnimationPacket: only the members un_origin calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;

/**
 * No write or handle, unlike Minecraft's packets.
 */
public class ClientboundHurtAnimationPacket implements Packet<Object> {
    private final int id;
    private final float yaw;

    public ClientboundHurtAnimationPacket(int id, float yaw) {
        this.id = id;
        this.yaw = yaw;
    }

    @Override public String toString() { return "HurtAnimation " + id + " " + yaw; }
}
