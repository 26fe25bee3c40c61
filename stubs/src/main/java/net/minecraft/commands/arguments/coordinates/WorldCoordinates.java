// Stand-in for Minecraft's WorldCoordinates: n numbers, each absolute or relative (~, ~n) to the source's own.
package net.minecraft.commands.arguments.coordinates;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class WorldCoordinates {
    private final double[] values;
    private final boolean[] relative;

    private WorldCoordinates(double[] values, boolean[] relative) {
        this.values = values;
        this.relative = relative;
    }

    /** Reads n space-separated coordinates. */
    public static WorldCoordinates parse(StringReader reader, int n) throws CommandSyntaxException {
        double[] values = new double[n];
        boolean[] relative = new boolean[n];
        for (int i = 0; i < n; i++) {
            if (i > 0) {
                if (!reader.canRead() || reader.peek() != ' ') throw new CommandSyntaxException("Incomplete (expected " + n + " coordinates)", reader);
                reader.skip();
            }
            // Only ~ is recognised in this stub. Minecraft also accepts ^ local coordinates.
            relative[i] = reader.canRead() && reader.peek() == '~';
            if (relative[i]) reader.skip();
            if (!relative[i] || (reader.canRead() && reader.peek() != ' ')) values[i] = reader.readDouble();
        }
        return new WorldCoordinates(values, relative);
    }

    /** The coordinates, taking relative ones from base. */
    public double[] resolve(double... base) {
        double[] out = new double[values.length];
        for (int i = 0; i < out.length; i++) out[i] = relative[i] ? base[i] + values[i] : values[i];
        return out;
    }
}
