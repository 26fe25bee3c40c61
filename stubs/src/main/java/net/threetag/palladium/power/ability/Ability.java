// Stand-in for Palladium's Ability: only the members un_origin calls.
package net.threetag.palladium.power.ability;

public class Ability {}
