// Stand-in for Palladium's ArmTypeProperty: only the members un_origin calls.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;
import java.util.Locale;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

public class ArmTypeProperty extends PalladiumProperty<ArmTypeProperty.ArmType> {
    public ArmTypeProperty(String key) {
        super(key);
    }

    @Override
    public ArmType fromJSON(JsonElement json) {
        return ArmType.valueOf(json.getAsString().toUpperCase(Locale.ROOT));
    }

    public enum ArmType {
        NONE, MAIN_ARM, OFF_ARM, BOTH;

        /** The hands that swing for this arm type. */
        public InteractionHand[] getHand(LivingEntity entity) {
            return switch (this) {
                case NONE -> new InteractionHand[0];
                case MAIN_ARM -> new InteractionHand[]{InteractionHand.MAIN_HAND};
                case OFF_ARM -> new InteractionHand[]{InteractionHand.OFF_HAND};
                case BOTH -> new InteractionHand[]{InteractionHand.MAIN_HAND, InteractionHand.OFF_HAND};
            };
        }
    }
}
