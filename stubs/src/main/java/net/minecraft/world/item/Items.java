// Stand-in for Minecraft's Items: only the members un_origin calls, each registered by id in BuiltInRegistries' item registry.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

public class Items {
    public static final Item f_41852_ = register("air");
    public static final Item f_42415_ = register("diamond");
    public static final Item f_42616_ = register("emerald");
    public static final Item f_42110_ = register("emerald_block");
    public static final Item f_42417_ = register("gold_ingot");
    public static final Item f_42436_ = register("enchanted_golden_apple");
    public static final Item f_42580_ = register("cooked_beef");
    public static final Item f_42406_ = register("bread");
    public static final Item f_42677_ = register("golden_carrot");
    public static final Item f_42454_ = register("leather");
    public static final Item f_41938_ = register("white_wool");
    public static final Item f_42452_ = register("snowball");
    public static final Item f_151050_ = register("raw_iron");
    public static final Item f_42416_ = register("iron_ingot");

    static {
        BuiltInRegistries.f_257033_.register(new ResourceLocation("jukebox"), new BlockItem(net.minecraft.world.level.block.Blocks.f_50131_, new Item.Properties()));
    }

    private static Item register(String id) {
        // Every item gets default properties (stacks of 64, common rarity, no food), unlike
        // Minecraft, where snowballs stack to 16 and the enchanted golden apple is epic.
        return BuiltInRegistries.f_257033_.register(new ResourceLocation(id), new Item(new Item.Properties()));
    }

    /** The item's registry id, e.g. "minecraft:diamond". */
    static String idOf(Item item) {
        return String.valueOf(BuiltInRegistries.f_257033_.m_7981_(item));
    }
}
