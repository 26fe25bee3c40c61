/*
 * Supplies a Palladium dynamic-texture variable whose value is an RGB int taken from
 * ClientSettingsCache for a player linked to the rendered entity. get picks that player, then
 * applies the same -1 and isAM checks as the missile renderer, but it returns the configured
 * fallback color instead. The Serializer builds instances from JSON under the un_origin:owner_aura
 * id.
 */
package com.fenveto.unorigin.client;

import com.google.gson.JsonObject;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.threetag.palladium.client.dynamictexture.variable.ITextureVariable;
import net.threetag.palladium.client.dynamictexture.variable.ITextureVariableSerializer;
import net.threetag.palladium.documentation.JsonDocumentationBuilder;
import net.threetag.palladium.util.context.DataContext;

public class OwnerAuraColorVariable implements ITextureVariable {

    private final int fallback;

    /**
     * 0xFFFFFF is also the value Serializer.parse uses when no default is given.
     */
    public OwnerAuraColorVariable() { this(0xFFFFFF); }

    public OwnerAuraColorVariable(int fallback) {
        this.fallback = fallback;
    }

    @Override
    public Object get(DataContext ctx) {
        Entity e = ctx.getEntity();
        if (e == null) return fallback;
        LivingEntity owner = null;
        if (e instanceof Player p) {
            owner = p;
        } else if (e instanceof Projectile proj
                && proj.m_19749_() instanceof Player op) {
            owner = op;
        }
        // no player found in the context: use the local player
        if (owner == null) {
            // Any entity that is neither a player nor a projectile owned by one, such as a mob,
            // therefore takes the local player's color.
            LocalPlayer lp = Minecraft.m_91087_().f_91074_;
            if (lp != null) owner = lp;
        }
        if (owner == null) return fallback;
        // AM players always use the fallback color
        if (ClientSettingsCache.isAM(owner.m_20148_())) return fallback;
        // -1 marks a player with no cached color.
        int c = ClientSettingsCache.getColor(owner.m_20148_());
        return c == -1 ? fallback : c;
    }

    public static class Serializer implements ITextureVariableSerializer {
        public static final ResourceLocation ID =
            new ResourceLocation("un_origin", "owner_aura");

        @Override
        public ITextureVariable parse(JsonObject json) {
            int def = 0xFFFFFF;
            if (json.has("default")) {
                // The value is hex with an optional leading #, so "#FF8800" and "FF8800" both give
                // 0xFF8800. A value that isn't hex makes Integer.parseInt throw
                // NumberFormatException.
                String d = json.get("default").getAsString();
                if (d.startsWith("#")) d = d.substring(1);
                def = Integer.parseInt(d, 16);
            }
            return new OwnerAuraColorVariable(def);
        }

        @Override
        public ResourceLocation getId() { return ID; }

        @Override
        public void addDocumentationFields(JsonDocumentationBuilder d) {}

        @Override
        public String getDocumentationDescription() {
            return "Reads the un_origin aura color of the entity or its owner.";
        }
    }
}
