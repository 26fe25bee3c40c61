// Stand-in for Minecraft's ClientboundTeleportEntityPacket: only the members un_origin calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

public class ClientboundTeleportEntityPacket implements Packet<Object> {
    private final int id;
    private final double x, y, z;

    /**
     * Rotation and the on-ground flag are not kept here, unlike in Minecraft's packet.
     */
    public ClientboundTeleportEntityPacket(Entity entity) {
        this.id = entity.m_19879_();
        this.x = entity.m_20185_();
        this.y = entity.m_20186_();
        this.z = entity.m_20189_();
    }

    @Override public String toString() { return "TeleportEntity " + id + " " + x + " " + y + " " + z; }
}
