// Stand-in for Palladium's IIcon: only the members un_origin calls.
package net.threetag.palladium.util.icon;

public interface IIcon {
}
