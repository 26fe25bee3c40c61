// Stand-in for Brigadier's CommandDispatcher: only the members un_origin calls.
package com.mojang.brigadier;

public class CommandDispatcher<S> {}
