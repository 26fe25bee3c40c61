// Stand-in for Mojang's Axis: only the members un_origin calls.
package com.mojang.math;

public interface Axis {}
