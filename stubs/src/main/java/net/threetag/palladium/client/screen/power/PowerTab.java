// Stand-in for Palladium's PowerTab: only the members un_origin calls.
package net.threetag.palladium.client.screen.power;

public abstract class PowerTab {}
