// Stand-in for Palladium's ListPowerTab: only the members un_origin calls.
package net.threetag.palladium.client.screen.power;

public class ListPowerTab extends PowerTab {}
