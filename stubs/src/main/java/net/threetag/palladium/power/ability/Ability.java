// Stand-in for Palladium's Ability: only the members un_origin calls.
package net.threetag.palladium.power.ability;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.util.icon.IIcon;
import net.threetag.palladium.util.property.IconProperty;
import net.threetag.palladium.util.property.IntegerProperty;
import net.threetag.palladium.util.property.PalladiumProperty;
import net.threetag.palladiumcore.registry.PalladiumRegistry;

/** An ability type: its properties with default values, and the lifecycle AbilityInstance drives. */
public class Ability {
    public static final PalladiumRegistry<Ability> REGISTRY = PalladiumRegistry.create(new ResourceLocation("palladium", "abilities"));

    public static final PalladiumProperty<IIcon> ICON = new IconProperty("icon").configurable("Icon for the ability");

    public static final PalladiumProperty<Integer> COOLDOWN = new IntegerProperty("cooldown")
            .configurable("Ticks before the key works again; 0 makes the key a toggle");

    private final Map<PalladiumProperty<?>, Object> properties = new LinkedHashMap<>();

    static {
        // Palladium's ability that does nothing itself: its state is all there is.
        REGISTRY.register(new ResourceLocation("palladium", "dummy"), new Ability());
    }

    public Ability() {
        withProperty(COOLDOWN, 0);
    }

    public <T> Ability withProperty(PalladiumProperty<T> property, T value) {
        properties.put(property, value);
        return this;
    }

    /** The properties with their defaults, in declaration order. */
    public Map<PalladiumProperty<?>, Object> getProperties() {
        return properties;
    }

    /** Called on the tick the instance becomes enabled (enabled true). */
    public void firstTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
    }

    /** Called every tick the holder is ticked. */
    public void tick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
    }

    /** Called on the tick the instance stops being enabled (enabled false). */
    public void lastTick(LivingEntity entity, AbilityInstance entry, IPowerHolder holder, boolean enabled) {
    }

    public String getDocumentationDescription() {
        return "";
    }
}
