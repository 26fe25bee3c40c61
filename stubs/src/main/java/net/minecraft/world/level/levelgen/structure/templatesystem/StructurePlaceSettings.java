// Stand-in for Minecraft's StructurePlaceSettings: only the members un_origin calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructurePlaceSettings {}
