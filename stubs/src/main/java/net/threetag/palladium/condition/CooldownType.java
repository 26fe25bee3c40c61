// Stand-in for Palladium's CooldownType: only the members un_origin calls.
package net.threetag.palladium.condition;

public enum CooldownType {
    STATIC, DYNAMIC
}
