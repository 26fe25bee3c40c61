package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class E3SpeedTest extends E3Jobs {

    @Test void e25() { fresh(); run("/unorigin potential speed 10 ; {PL 100} ; {Z}"); for (int i = 0; i < 30; i++) { player("Dev").m_21153_(20f); player("Dev").f_19802_ = 0; System.out.println("XX hp " + run("{H 2}").replace("\n"," | ") + player("Dev").m_21223_()); } }
    @Test void e26() { fresh(); dump(run("+speed_blitz_dash ; w1")); dump(run("+active.speed_rush ; w10")); }
}
