package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class E3MissilesTest extends E3Jobs {

    @Test void e1() { fresh(); dump(run("{A} ; {S missiles} ; {Z} ; {C ms 40}")); dump(run("+ms_charging ; w1")); run("w60 ; /kill @e[type=minecraft:zombie]"); dump(run("{Z} ; {C ms_heavy 60}")); dump(run("+ms_charging ; w5 ; {H 2}")); }
    @Test void e2() { fresh(); dump(run("{A} ; {S missiles} ; {Z} ; +ms_twin_trigger ; w1")); dump(run("w20")); dump(run("+ms_barrage_on ; w40 ; -ms_barrage_on")); }
}
