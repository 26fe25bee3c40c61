package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class E3NightmareTest extends E3Jobs {

    @Test void e3() { fresh(); dump(run("{P nightmare} ; {Z} ; +nightmare_field ; w40")); }
    @Test void e4() { fresh(); dump(run("{P nightmare} ; {Z} ; +nightmare_hallucinate ; w1")); dump(run("+nightmare_panic ; w1")); }
}
