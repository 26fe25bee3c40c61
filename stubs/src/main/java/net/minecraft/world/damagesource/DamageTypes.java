// Stand-in for Minecraft's DamageTypes: only the members un_origin calls (plain DamageTypes, not registry keys).
package net.minecraft.world.damagesource;

import java.util.Map;
import net.minecraft.tags.DamageTypeTags;

public class DamageTypes {
    public static final DamageType f_268464_ = new DamageType("player");
    public static final DamageType f_268440_ = new DamageType("thorns");
    static final DamageType GENERIC = new DamageType("generic");
    static final DamageType MAGIC = new DamageType("magic");
    static final DamageType INDIRECT_MAGIC = new DamageType("indirectMagic");
    static final DamageType MOB_ATTACK = new DamageType("mob");
    static final DamageType LIGHTNING_BOLT = new DamageType("lightningBolt");
    static final DamageType FREEZE = new DamageType("freeze");
    static final DamageType IN_WALL = new DamageType("inWall");
    static final DamageType EXPLOSION = new DamageType("explosion", DamageTypeTags.f_268415_);
    static final DamageType PLAYER_EXPLOSION = new DamageType("explosion.player", DamageTypeTags.f_268415_);
    static final DamageType FALL = new DamageType("fall", DamageTypeTags.f_268549_);
    static final DamageType IN_FIRE = new DamageType("inFire", DamageTypeTags.f_268745_);
    static final DamageType GENERIC_KILL = new DamageType("genericKill", DamageTypeTags.f_268738_);

    /** The types by their id path (minecraft:player_attack ...), for the /damage command. */
    public static final Map<String, DamageType> BY_ID = Map.ofEntries(Map.entry("player_attack", f_268464_),
            Map.entry("thorns", f_268440_), Map.entry("generic", GENERIC), Map.entry("magic", MAGIC),
            Map.entry("indirect_magic", INDIRECT_MAGIC), Map.entry("mob_attack", MOB_ATTACK),
            Map.entry("lightning_bolt", LIGHTNING_BOLT), Map.entry("freeze", FREEZE), Map.entry("in_wall", IN_WALL),
            Map.entry("explosion", EXPLOSION), Map.entry("player_explosion", PLAYER_EXPLOSION), Map.entry("fall", FALL),
            Map.entry("in_fire", IN_FIRE), Map.entry("generic_kill", GENERIC_KILL));
}
