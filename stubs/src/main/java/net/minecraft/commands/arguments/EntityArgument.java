// Stand-in for Minecraft's EntityArgument: only the members un_origin calls.
package net.minecraft.commands.arguments;

public class EntityArgument implements com.mojang.brigadier.arguments.ArgumentType<Object> {}
