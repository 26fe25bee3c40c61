// Stand-in for Forge's ForgeMod: only the members un_origin calls.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ForgeMod {
    /** How far a player reaches entities, in blocks (3 by default). */
    public static final RegistryObject<Attribute> ENTITY_REACH =
            RegistryObject.create(new ResourceLocation("forge", "entity_reach"), ForgeRegistries.ATTRIBUTES);

    static {
        ForgeRegistries.ATTRIBUTES.register(ENTITY_REACH.getId(), new RangedAttribute("forge.entity_reach", 3.0, 0.0, 1024.0));
    }
}
