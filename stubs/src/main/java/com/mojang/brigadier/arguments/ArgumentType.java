// Stand-in for Brigadier's ArgumentType: only the members un_origin calls.
package com.mojang.brigadier.arguments;

public interface ArgumentType<T> {}
