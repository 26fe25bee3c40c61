// Stand-in for Minecraft's CommandSourceStack: only the members un_origin calls.
package net.minecraft.commands;

public class CommandSourceStack implements SharedSuggestionProvider {}
