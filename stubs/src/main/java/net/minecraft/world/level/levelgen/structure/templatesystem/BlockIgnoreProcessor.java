// Stand-in for Minecraft's BlockIgnoreProcessor: only the members un_origin calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class BlockIgnoreProcessor extends StructureProcessor {}
