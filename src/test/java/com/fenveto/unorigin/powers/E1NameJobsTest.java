package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** JOBS.md E1-6 (AliasNameEvents): the name and tab name decorated after Dev enrols at Wellston. */
class E1NameJobsTest extends E1Jobs {

    @Test
    void e6EnrolledKingGetsADecoratedName() {
        fresh();
        String out = run("{W} ; w20");
        String name = player("Dev").m_5446_().getString();
        assertTrue(name.endsWith("Dev"), out + "\nname: " + name + " tags " + player("Dev").m_19880_());
        assertTrue(name.contains("[Wellston King]"), out + "\nname: " + name + " tags " + player("Dev").m_19880_());
    }
}
