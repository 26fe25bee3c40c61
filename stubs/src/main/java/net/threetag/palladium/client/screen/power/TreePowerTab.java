// Stand-in for Palladium's TreePowerTab: only the members un_origin calls.
package net.threetag.palladium.client.screen.power;

public class TreePowerTab extends PowerTab {}
