// Stand-in for Minecraft's StructureProcessor: only the members un_origin calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public abstract class StructureProcessor {}
