package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class E3QuickStrikeTest extends E3Jobs {

    @Test void e16() { fresh(); dump(run("{A} ; {P quick_strike} ; +qs_stance_trigger ; w20")); }
    @Test void e17() { fresh(); dump(run("{A} ; {P quick_strike} ; {Z} ; +qs_blitz_trigger ; w10")); dump(run("+qs_combo_trigger ; w30")); dump(run("+qs_pursuit_trigger ; w20")); }
}
