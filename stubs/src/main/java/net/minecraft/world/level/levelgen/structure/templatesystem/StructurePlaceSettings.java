// Stand-in for Minecraft's StructurePlaceSettings: only the members un_origin calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;

public class StructurePlaceSettings {
    private final List<StructureProcessor> processors = new ArrayList<>();

    public StructurePlaceSettings m_74383_(StructureProcessor p) { processors.add(p); return this; }
    public List<StructureProcessor> m_74411_() { return processors; }
}
