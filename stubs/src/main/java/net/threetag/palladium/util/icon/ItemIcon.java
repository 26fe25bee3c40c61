// Stand-in for Palladium's ItemIcon: only the members un_origin calls.
package net.threetag.palladium.util.icon;

public class ItemIcon implements IIcon {}
