// Stand-in for Palladium's AbilityInstance: only the members un_origin calls.
package net.threetag.palladium.power.ability;

public class AbilityInstance {}
