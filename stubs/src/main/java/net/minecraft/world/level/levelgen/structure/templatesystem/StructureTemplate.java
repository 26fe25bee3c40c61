// Stand-in for Minecraft's StructureTemplate: only the members un_origin calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public class StructureTemplate {}
