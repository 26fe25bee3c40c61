// Stand-in for Palladium's PowerManager: only the members un_origin calls.
package net.threetag.palladium.power;

public class PowerManager {}
