// Stand-in for Palladium's AbilityUtil: only the members un_origin calls.
package net.threetag.palladium.power.ability;

public class AbilityUtil {}
