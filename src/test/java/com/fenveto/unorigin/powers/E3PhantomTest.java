package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class E3PhantomTest extends E3Jobs {

    @Test void e5() { fresh(); dump(run("{A} ; {S phantom_fist} ; {Z} ; {C pf 40}")); run("/kill @e[type=minecraft:zombie] ; {Z}"); dump(run("+pf_double_trigger ; w1")); dump(run("w10")); }
    @Test void e6() { fresh(); dump(run("{A} ; {P phantom_fist} ; {Z} ; +pf_meteor_trigger ; w1")); dump(run("w60")); run("/kill @e[type=minecraft:zombie] ; {Z} ; /tp Dev 0 64 0"); dump(run("+pf_barrage_trigger ; w60")); }
    @Test void e7() { fresh(); dump(run("{A} ; {S phantom_push} ; {Z} ; {C pp 40}")); run("/kill @e[type=minecraft:zombie] ; {Z}"); dump(run("+pp_volley_trigger ; w20")); }
    @Test void e8() { fresh(); dump(run("{A} ; {P phantom_push} ; {Z} ; +pp_palm_trigger ; w40")); dump(run("+pp_wave_trigger ; w1")); }
}
