// Stand-in for Palladium's PowerHandler: only the members un_origin calls.
package net.threetag.palladium.power;

public class PowerHandler {}
