// Stand-in for Brigadier's IntegerArgumentType: only the members un_origin calls.
package com.mojang.brigadier.arguments;

public class IntegerArgumentType implements ArgumentType<Integer> {}
