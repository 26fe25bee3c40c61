// Stand-in for Palladium's IPowerHolder: only the members un_origin calls.
package net.threetag.palladium.power;

public interface IPowerHolder {}
