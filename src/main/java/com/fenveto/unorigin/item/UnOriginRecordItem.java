/*
 * Jukebox record item that takes its length in seconds and converts it to ticks at 20 per second;
 * for example, 180 seconds becomes 3600.
 */
package com.fenveto.unorigin.item;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.RecordItem;

public class UnOriginRecordItem extends RecordItem {

    private final int lengthSeconds;

    public UnOriginRecordItem(int comparatorOutput,
                               Supplier<SoundEvent> soundSupplier,
                               Properties props, int lengthSeconds) {
        // The superclass receives the length in ticks, while the field keeps seconds for
        // getLengthSeconds.
        super(comparatorOutput, soundSupplier, props, lengthSeconds * 20);
        this.lengthSeconds = lengthSeconds;
    }

    public int getLengthSeconds() { return lengthSeconds; }

    /**
     * Recomputed from the stored seconds, so it equals the tick count passed to the constructor.
     */
    @Override
    public int m_43036_() { return lengthSeconds * 20; }
}
