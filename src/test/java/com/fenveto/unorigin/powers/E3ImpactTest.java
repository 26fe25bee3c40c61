package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class E3ImpactTest extends E3Jobs {

    @Test void e14() { fresh(); dump(run("{A} ; {P arachnid} ; +ar_guard_on ; /summon minecraft:arrow 0 65 3 {Motion:[0.0,0.0,-1.0]}")); dump(run("w1")); dump(run("w5")); }
    @Test void e15() { fresh(); dump(run("{Z} ; /summon minecraft:snowball 0 65 1 {Tags:[\"un_origin_ice_lance\"],Motion:[0.0,0.0,1.0]}")); dump(run("w3")); }
}
