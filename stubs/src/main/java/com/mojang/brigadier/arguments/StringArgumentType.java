// Stand-in for Brigadier's StringArgumentType: only the members un_origin calls.
package com.mojang.brigadier.arguments;

public class StringArgumentType implements ArgumentType<String> {}
