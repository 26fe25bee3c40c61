package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class E3RockArmTest extends E3Jobs {

    @Test void e19() { fresh(); dump(run("{P rock_arm} ; {Z} ; attack @Z")); dump(run("+rock_arm_guarding ; /damage Dev 10")); dump(run("+rock_arm_smash ; w1")); }
}
