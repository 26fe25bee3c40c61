// Stand-in for Minecraft's StructureTemplateManager: only the members un_origin calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.zip.GZIPInputStream;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Templates by id, read once from data/<ns>/structures/<name>.nbt (gzip'd NBT) on the classpath; else absent. */
public class StructureTemplateManager {
    private final Map<ResourceLocation, StructureTemplate> templates = new HashMap<>();

    public Optional<StructureTemplate> m_230407_(ResourceLocation id) {
        // A null from load stores no entry, so a missing template is read again on every call,
        // while Minecraft caches the empty result.
        return Optional.ofNullable(templates.computeIfAbsent(id, StructureTemplateManager::load));
    }

    // size, palette (Name only) and blocks (pos, state) of Minecraft's structure file.
    @SuppressWarnings("unchecked")
    private static StructureTemplate load(ResourceLocation id) {
        String path = "data/" + id.m_135827_() + "/structures/" + id.m_135815_() + ".nbt";
        try (InputStream raw = StructureTemplateManager.class.getClassLoader().getResourceAsStream(path)) {
            if (raw == null) return null;
            DataInputStream in = new DataInputStream(new GZIPInputStream(raw));
            in.readByte();
            in.readUTF();
            // No DataVersion upgrade is run, whereas Minecraft updates older structure files
            // before reading them.
            Map<String, Object> root = (Map<String, Object>) read(in, 10);
            StructureTemplate t = new StructureTemplate();
            List<Object> size = (List<Object>) root.get("size");
            for (int i = 0; i < 3; i++) t.size[i] = (Integer) size.get(i);
            // Only one palette list is read, while Minecraft also accepts a palettes list and
            // reads block nbt and entities.
            List<Object> palette = (List<Object>) root.getOrDefault("palette", List.of());
            for (Object b : (List<Object>) root.getOrDefault("blocks", List.of())) {
                Map<String, Object> m = (Map<String, Object>) b;
                List<Object> pos = (List<Object>) m.get("pos");
                String name = (String) ((Map<String, Object>) palette.get((Integer) m.get("state"))).get("Name");
                Block block = BuiltInRegistries.f_256975_.m_7745_(new ResourceLocation(name));
                if (block != null) t.blocks.put(new BlockPos((Integer) pos.get(0), (Integer) pos.get(1), (Integer) pos.get(2)), block.m_49966_());
            }
            return t;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    // One NBT payload of the given type as plain Java values (Map, List, Number, String, arrays).
    private static Object read(DataInputStream in, int type) throws IOException {
        switch (type) {
            case 1: return in.readByte();
            case 2: return in.readShort();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 5: return in.readFloat();
            case 6: return in.readDouble();
            case 7: { byte[] a = new byte[in.readInt()]; in.readFully(a); return a; }
            case 8: return in.readUTF();
            case 9: {
                int t = in.readByte(), n = in.readInt();
                List<Object> l = new ArrayList<>();
                for (int i = 0; i < n; i++) l.add(read(in, t));
                return l;
            }
            case 10: {
                Map<String, Object> m = new HashMap<>();
                for (int t; (t = in.readByte()) != 0; ) { String k = in.readUTF(); m.put(k, read(in, t)); }
                return m;
            }
            case 11: { int[] a = new int[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readInt(); return a; }
            case 12: { long[] a = new long[in.readInt()]; for (int i = 0; i < a.length; i++) a[i] = in.readLong(); return a; }
            default: throw new IOException("NBT type " + type);
        }
    }
    public void put(ResourceLocation id, StructureTemplate t) { templates.put(id, t); }
}
