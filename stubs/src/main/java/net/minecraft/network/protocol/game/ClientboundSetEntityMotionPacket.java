// Stand-in for Minecraft's ClientboundSetEntityMotionPacket: only the members un_origin calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClientboundSetEntityMotionPacket implements Packet<Object> {
    private final int id;
    private final Vec3 motion;

    public ClientboundSetEntityMotionPacket(Entity entity) {
        this.id = entity.m_19879_();
        // The motion is kept unscaled and unclamped in this stub; Minecraft clamps each axis to
        // ±3.9.
        this.motion = entity.m_20184_();
    }

    @Override public String toString() { return "SetEntityMotion " + id + " " + motion; }
}
