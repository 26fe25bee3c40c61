package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class E3SanctuaryTest extends E3Jobs {

    @Test void e20() { fresh(); dump(run("{A} ; {P sanctuary} ; +sanct_barrier_trigger ; w1")); dump(run("w80")); }
    @Test void e21() { fresh(); dump(run("{A} ; {P sanctuary} ; +sanct_barrier_trigger ; w1 ; {Alex} ; +sanct_mode_trigger ; w1")); dump(run("+sanct_circuit_trigger ; w1")); dump(run("+sanct_bastion_trigger ; w40")); run("leave Alex"); }
    @Test void e22() { fresh(); dump(run("{A} ; {P sanctuary} ; +sanct_barrier_trigger ; w1 ; {Z} ; /damage @u:barrier 10 minecraft:mob_attack by @Z")); }
}
