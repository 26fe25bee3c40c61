package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class E3ClawFlameTest extends E3Jobs {

    @Test void e23() { fresh(); dump(run("{A} ; {Z} ; {C sf 40}")); dump(run("w10")); }
    @Test void e24() { fresh(); dump(run("{A} ; {P spectral_claw} ; {Z} ; +sc_grip_trigger ; w40")); dump(run("+sc_throw_trigger ; w10")); }
}
