/*
 * Pushes the aura scope display state to the client: an active flag, a has-target flag, a target
 * name, a power name and levelX10. All five values are applied in one AuraScopeOverlay.update call
 * on the main thread, only on the client dist. The strings are written even when hasTarget is
 * false, so the field layout never varies.
 */
package com.fenveto.unorigin.network;

import com.fenveto.unorigin.client.AuraScopeOverlay;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class ScopePacket {

    private final boolean active;
    private final boolean hasTarget;
    private final String targetName;
    private final String powerName;
    private final int levelX10;

    public ScopePacket(boolean active, boolean hasTarget, String targetName, String powerName, int levelX10) {
        this.active = active;
        this.hasTarget = hasTarget;
        this.targetName = targetName;
        this.powerName = powerName;
        this.levelX10 = levelX10;
    }

    public static void encode(ScopePacket msg, FriendlyByteBuf buf) {
        buf.writeBoolean(msg.active);
        buf.writeBoolean(msg.hasTarget);
        // Both strings use a bound of 64 on the write side, and decode passes the same 64, so the
        // two bounds must be changed together.
        buf.m_130072_(msg.targetName, 64);
        buf.m_130072_(msg.powerName, 64);
        buf.writeInt(msg.levelX10);
    }

    public static ScopePacket decode(FriendlyByteBuf buf) {
        // Reads run in the write order: active, hasTarget, targetName, powerName, levelX10.
        return new ScopePacket(
                buf.readBoolean(), buf.readBoolean(),
                buf.m_130136_(64), buf.m_130136_(64), buf.readInt());
    }

    public static void handle(ScopePacket msg, Supplier<NetworkEvent.Context> ctx) {
        net.minecraftforge.network.NetworkEvent.Context context = ctx.get();
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> AuraScopeOverlay.update(
                        msg.active, msg.hasTarget, msg.targetName, msg.powerName, msg.levelX10)));
        context.setPacketHandled(true);
    }
}
