package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class E3PredatorTest extends E3Jobs {

    @Test void e12() { fresh(); dump(run("{P predator} ; {Z} ; +do_predator_lock ; w1")); dump(run("+do_predator_rush ; w10")); }
    @Test void e13() { fresh(); dump(run("{P predator} ; {Z} ; +do_ground_breaker ; w40")); dump(run("+predator_focus ; w20")); dump(run("+predator_trans ; w1")); }
}
