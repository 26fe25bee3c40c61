// Stand-in for Palladium's IconProperty (the type of Ability.ICON): an item id in JSON.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.util.icon.IIcon;
import net.threetag.palladium.util.icon.ItemIcon;

public class IconProperty extends PalladiumProperty<IIcon> {
    public IconProperty(String key) {
        super(key);
    }

    @Override
    public IIcon fromJSON(JsonElement json) {
        // Only a string item id is read here; an id without a namespace gets "minecraft".
        // Palladium's icon property also accepts icon objects, such as textures, which fail here.
        String[] id = json.getAsString().split(":", 2);
        ResourceLocation rl = id.length == 2 ? new ResourceLocation(id[0], id[1]) : new ResourceLocation("minecraft", id[0]);
        return new ItemIcon(ForgeRegistries.ITEMS.getValue(rl));
    }
}
