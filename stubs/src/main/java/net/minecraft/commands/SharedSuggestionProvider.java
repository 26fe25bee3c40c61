// Stand-in for Minecraft's SharedSuggestionProvider: only the members un_origin calls.
package net.minecraft.commands;

public interface SharedSuggestionProvider {}
