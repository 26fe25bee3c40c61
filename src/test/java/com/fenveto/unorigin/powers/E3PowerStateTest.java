package com.fenveto.unorigin.powers;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class E3PowerStateTest extends E3Jobs {

    @Test void e9() { dump(run("join Alex ; /tag Alex add un_origin.active.speed ; /tag Alex add un_origin.tk.orbit ; leave Alex ; join Alex ; /tag Alex list")); run("leave Alex"); }
    @Test void e10() { fresh(); System.out.println("XX armor " + player("Dev").m_21230_() + " spd " + player("Dev").m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_)); run("/unorigin potential defense 10 ; /unorigin potential speed 10 ; {PL 100} ; w10"); System.out.println("XX armor " + player("Dev").m_21230_() + " spd " + player("Dev").m_21133_(net.minecraft.world.entity.ai.attributes.Attributes.f_22279_)); }
    @Test void e11() { fresh(); dump(run("+active.tremor ; +tm_quake_on ; w20")); dump(run("{S tremor} ; +active.tremor ; +tm_quake_on ; w20")); run("/superpower remove un_origin:tremor Dev"); }
    @Test void e18() { fresh(); dump(run("/unorigin potential recovery 10 ; {PL 100} ; /damage Dev 10 ; /effect give Dev minecraft:poison 20 ; w80")); }
}
