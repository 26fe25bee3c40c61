// Stand-in for Palladium's AbilityInstance: only the members un_origin calls.
package net.threetag.palladium.power.ability;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.util.property.PalladiumProperty;

/** One ability of a held power: enabled/unlocked state, cooldown, enabled ticks, property values. */
public class AbilityInstance {
    private final AbilityConfiguration configuration;
    private final Map<PalladiumProperty<?>, Object> values = new HashMap<>();
    private boolean unlocked = true;
    private boolean enabled;
    private boolean wasEnabled;
    private int enabledTicks;
    public int cooldown;
    public boolean keyPressed;
    /** How often the state was synced to the player's client. */
    public int syncs;

    public AbilityInstance(AbilityConfiguration configuration) {
        this.configuration = configuration;
    }

    public AbilityConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isUnlocked() {
        return unlocked;
    }

    public void setUnlocked(boolean unlocked) {
        this.unlocked = unlocked;
        if (!unlocked) enabled = keyPressed = false;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * The ability's key was pressed. Without a cooldown the key is a toggle (keyPressed on/off, and
     * enabled follows it each tick). With one, it fires: enabled for one tick, then the cooldown runs.
     */
    public void onKeyPressed() {
        if (!unlocked) return;
        int max = getProperty(Ability.COOLDOWN);
        if (max <= 0) {
            keyPressed = !keyPressed;
        } else if (cooldown <= 0) {
            keyPressed = true;
            enabled = true;
            cooldown = max;
        }
    }

    public int getEnabledTicks() {
        return enabledTicks;
    }

    /** The instance's own value if set, else the power's configured value. */
    @SuppressWarnings("unchecked")
    public <T> T getProperty(PalladiumProperty<T> property) {
        return values.containsKey(property) ? (T) values.get(property) : configuration.getProperty(property);
    }

    public <T> void setProperty(PalladiumProperty<T> property, T value) {
        values.put(property, value);
    }

    public void syncState(Player player) {
        syncs++;
    }

    /** One tick: cooldown counts down; firstTick/lastTick on enable changes; tick every time. */
    public void tick(LivingEntity entity, IPowerHolder holder) {
        Ability ability = configuration.getAbility();
        boolean toggle = getProperty(Ability.COOLDOWN) <= 0;
        if (cooldown > 0) cooldown--;
        if (toggle) enabled = keyPressed && unlocked;
        if (enabled && !wasEnabled) {
            enabledTicks = 0;
            ability.firstTick(entity, this, holder, true);
        } else if (!enabled && wasEnabled) {
            ability.lastTick(entity, this, holder, false);
        }
        enabledTicks = enabled ? enabledTicks + 1 : 0;
        wasEnabled = enabled;
        ability.tick(entity, this, holder, enabled);
        if (!toggle && enabled) enabled = keyPressed = false;
    }
}
