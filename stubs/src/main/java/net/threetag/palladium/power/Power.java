// Stand-in for Palladium's Power: only the members un_origin calls.
package net.threetag.palladium.power;

public class Power {}
