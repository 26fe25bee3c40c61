package com.fenveto.unorigin.util;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Horizontal forward and right direction vectors from an entity's body yaw. */
public class ArmAnchor {
    public static Vec3 forward(LivingEntity e) {
        // At 0 degrees forward is (0,0,1), at 90 it is (-1,0,0); always flat, unit length.
        double r = Math.toRadians(e.f_20883_);
        return new Vec3(-Math.sin(r), 0, Math.cos(r));
    }
    public static Vec3 right(LivingEntity e) {
        Vec3 f = forward(e);
        return new Vec3(-f.f_82481_, 0, f.f_82479_);
    }
}
