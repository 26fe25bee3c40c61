// Stand-in for Minecraft's RecordItem (Forge's Supplier constructor): only the members un_origin calls.
package net.minecraft.world.item;

import java.util.function.Supplier;
import net.minecraft.sounds.SoundEvent;

public class RecordItem extends Item {
    private final int analogOutput;
    private final Supplier<SoundEvent> sound;
    private final int lengthInTicks;

    public RecordItem(int analogOutput, Supplier<SoundEvent> sound, Properties properties, int lengthInTicks) {
        super(properties);
        this.analogOutput = analogOutput;
        this.sound = sound;
        this.lengthInTicks = lengthInTicks;
    }

    /** getAnalogOutput */
    public int m_43049_() { return analogOutput; }
    /** getSound */
    public SoundEvent m_43051_() { return sound.get(); }
    /** getLengthInTicks */
    public int m_43036_() { return lengthInTicks; }
}
