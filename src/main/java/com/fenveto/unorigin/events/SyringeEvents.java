/*
 * Handles syringe use on the server through three Forge event hooks. A held-item use fills an
 * empty syringe from an off-hand vial or, while crouching, injects a filled one into the user. An
 * entity interaction draws a blood syringe from the target or injects it. Each player tick runs
 * the amp and comedown timers. State lives in entity tags and in per-player scoreboard objectives,
 * read and written through score and setScore. applyEffect starts the timers, and onPlayerTick
 * counts them down and rewrites the five mult_ scores from them, so the multipliers always follow
 * the current timers and the power_disabled tag.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.block.ConversionMachineBlock;
import com.fenveto.unorigin.init.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SyringeEvents {

    /**
     * At the standard 20 ticks per second, 6,000 ticks is five minutes and 12,000 is ten. FIVE_MIN
     * is the amp and dampen length, and TEN_MIN is the comedown started when an amp runs out.
     */
    private static final int FIVE_MIN = 6_000;   // ticks
    private static final int TEN_MIN  = 12_000;

    /** Stat multipliers (percent). Set to 150 while amplified, 50 while dampened, 1 while disabled. */
    private static final String[] STATS = { "power", "speed", "trick", "recovery", "defense" };

    // ── Right-click (use) — empty syringe in main hand fills from a vial in the off hand
    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // Guards run in order: the level check, then main hand only so one use acts once, then
        // server players only. A failing guard leaves the event untouched.
        if (event.getLevel().m_5776_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack main = player.m_21205_();
        ItemStack off  = player.m_21206_();
        if (main.m_150930_(ModItems.SYRINGE.get())) {
            Item filled = filledFor(off.m_41720_());
            if (filled == null) return;           // only compatible vials react
            // One empty syringe and one vial are spent for one filled syringe, whatever the stack
            // sizes.
            main.m_41774_(1);
            off.m_41774_(1);
            giveOrDrop(player, new ItemStack(filled));
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    SoundEvents.f_11772_, SoundSource.PLAYERS, 0.7F, 1.4F);
            event.setCanceled(true);
            return;
        }
        // Crouch-use injects a filled syringe into yourself.
        if (!player.m_6144_()) return;
        // Only the three filled syringe items map to a type; any other main-hand item returns
        // without cancelling.
        String type = injectType(main.m_41720_());
        if (type == null) return;
        if (applyEffect(player, type)) {
            main.m_41774_(1);
            injectFx(player);
        }
        // The event is cancelled even when applyEffect refused, so the syringe stays in hand and
        // its normal use is still blocked.
        event.setCanceled(true);
    }

    // ── Entity interact — draw blood with an empty syringe, or inject a filled one
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (event.getLevel().m_5776_()) return;
        if (event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        ItemStack mh = player.m_21205_();
        // ── Empty syringe on an entity => blood syringe (explain failure)
        if (mh.m_150930_(ModItems.SYRINGE.get())) {
            // A non-living target ends the draw without cancelling.
            if (!(event.getTarget() instanceof LivingEntity bt)) return;
            String blood = bloodShortOf(bt);
            if (blood == null) {
                // Only explain the failure for powered mobs and players.
                if (bt.m_19880_().contains("un_origin.has_power") || bt instanceof ServerPlayer) {
                    player.m_5661_(
                            Component.m_237113_("§7No compatible ability in their blood."), true);
                    event.setCanceled(true);
                    event.setCancellationResult(InteractionResult.SUCCESS);
                }
                // Other targets with no drawable ability leave the event uncancelled and get no
                // message.
                return;
            }
            // Drawing blood deals a point of player-attack damage to the donor.
            bt.m_6469_(player.m_9236_().m_269111_().m_269075_(player), 1.0F);
            mh.m_41774_(1);
            ItemStack out = new ItemStack(ModItems.SYRINGE_BLOOD.get());
            // The drawn short name, for example lightning, is stored in the stack's tag under
            // un_origin_blood.
            out.m_41784_().m_128359_("un_origin_blood", blood);
            // Amplified syringe when the donor was amped at the moment of draw.
            boolean amped = bt.m_19880_().contains("un_origin.amplified")
                    || bt.m_21023_(MobEffects.f_19600_);
            // Player donors can also count as amped through a positive amp_timer score; a missing
            // objective leaves amped false.
            if (!amped && bt instanceof ServerPlayer tp) {
                var sbd = tp.f_8924_.m_129896_();
                var ao  = sbd.m_83477_("un_origin.amp_timer");
                if (ao != null && sbd.m_83471_(
                        tp.m_7755_().getString(), ao).m_83400_() > 0) amped = true;
            }
            // Amplified draws get the un_origin_amplified flag plus their own name and colour.
            // Both names wrap ConversionMachineBlock.display of the short name.
            if (amped) {
                out.m_41784_().m_128379_("un_origin_amplified", true);
                out.m_41714_(Component.m_237113_("Amplified Syringe [" + ConversionMachineBlock.display(blood) + "]")
                        .m_130938_(s -> s.m_131148_(TextColor.m_131266_(0xF0C846)).m_131155_(false)));
            } else {
                out.m_41714_(Component.m_237113_("Syringe [" + ConversionMachineBlock.display(blood) + "]")
                        .m_130938_(s -> s.m_131148_(TextColor.m_131266_(0xB3122E)).m_131155_(false)));
            }
            giveOrDrop(player, out);
            player.m_9236_().m_6263_(null, bt.m_20185_(), bt.m_20186_(), bt.m_20189_(),
                    SoundEvents.f_11770_, SoundSource.PLAYERS, 0.9F, 0.8F);
            event.setCanceled(true);
            event.setCancellationResult(InteractionResult.SUCCESS);
            return;
        }
        // Reached only when the main hand is not an empty syringe, so a filled syringe here is
        // injected into the clicked entity.
        String type = injectType(mh.m_41720_());
        if (type == null) return;
        if (!(event.getTarget() instanceof LivingEntity target)) return;
        // One item is taken from the main hand only when applyEffect reports success.
        if (applyEffect(target, type)) {
            player.m_21205_().m_41774_(1);
            injectFx(target);
            // SpectreQuests.onDisabled is told only of successful disables.
            if (type.equals("disable")) SpectreQuests.onDisabled(player, target);
        }
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
    }

    // ── Helpers ────────────────────────────────────────────────────────────

    private static Item filledFor(Item vial) {
        if (vial == ModItems.AMPLIFIER.get())   return ModItems.SYRINGE_AMPLIFIER.get();
        if (vial == ModItems.DEAMPLIFIER.get()) return ModItems.SYRINGE_DEAMPLIFIER.get();
        if (vial == ModItems.DISABLER.get())    return ModItems.SYRINGE_DISABLER.get();
        return null;
    }

    /** Short ability a syringe could take from this entity, or null. Players are
     *  read from their has./syn. tags, other entities from their power tags. */
    private static String bloodShortOf(LivingEntity t) {
        // Pool order is priority and the first match wins, so a player with has.speed and
        // has.lightning yields speed.
        String[] pool = { "speed", "regeneration", "flame_claw", "lightning" };
        if (t instanceof ServerPlayer tp) {
            if (tp.m_19880_().contains("un_origin.has.aura_manipulation")) return null; // protected
            // A has. tag is skipped when the matching syn. tag is also present. For example,
            // has.speed with syn.speed, plus has.lightning, returns lightning.
            for (String s : pool) if (tp.m_19880_().contains("un_origin.has." + s)
                    && !tp.m_19880_().contains("un_origin.syn." + s)) return s;
            return null;
        }
        // Non-players are read only from un_origin.power. tags.
        for (String s : pool) if (t.m_19880_().contains("un_origin.power." + s)) return s;
        return null;
    }

    private static String injectType(Item filled) {
        if (filled == ModItems.SYRINGE_AMPLIFIER.get())   return "amp";
        if (filled == ModItems.SYRINGE_DEAMPLIFIER.get()) return "deamp";
        if (filled == ModItems.SYRINGE_DISABLER.get())    return "disable";
        return null;
    }

    /**
     * Returns false only for an amp into a player whose deamp_timer is positive. Every other path
     * returns true, so on a non-player the syringe is spent even when a disable finds no
     * un_origin.has_power tag.
     */
    private static boolean applyEffect(LivingEntity target, String type) {
        if (target instanceof ServerPlayer p) {
            if (type.equals("amp") && score(p, "un_origin.deamp_timer") > 0) {
                p.m_5661_(Component.m_237113_(
                        "§c✖ Comedown in effect §7- another Amplifier would be wasted."), true);
                return false;   // no consume — save it for after the dampen
            }
            if (type.equals("amp")) {
                // Amp and dampen cancel each other: each sets its own timer to FIVE_MIN and zeroes
                // the other, so onPlayerTick sees at most one running.
                setScore(p, "un_origin.amp_timer", FIVE_MIN);
                setScore(p, "un_origin.deamp_timer", 0);
                p.m_5661_(Component.m_237113_("§a↑ Amplified §f(+50%, 5:00)"), true);
            } else if (type.equals("deamp")) {
                setScore(p, "un_origin.deamp_timer", FIVE_MIN);
                setScore(p, "un_origin.amp_timer", 0);
                p.m_5661_(Component.m_237113_("§c↓ Dampened §f(-50%, 5:00)"), true);
            } else if (type.equals("disable")) {
                // The power_disabled tag makes onPlayerTick pin every multiplier at 1 and the aura
                // at 0 for as long as the tag stays.
                p.m_20049_("un_origin.power_disabled");
                p.m_20137_("un_origin.scaling_applied");
                p.m_213846_(Component.m_237113_(
                        "§4✖ Power Disabled §f- until cured by a Recovery Machine."));
            }
            return true;
        } else {
            // Non-player targets keep their state as the un_origin.amplified tag and mob effects
            // instead of scores. A deamp removes the same effect that an amp adds.
            if (type.equals("disable")) {
                if (target.m_19880_().contains("un_origin.has_power")) {
                    target.m_20049_("un_origin.power_disabled");
                    target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, FIVE_MIN, 1, false, true));
                }
            } else if (type.equals("amp")) {
                target.m_20049_("un_origin.amplified");
                target.m_7292_(new MobEffectInstance(MobEffects.f_19600_, FIVE_MIN, 1, false, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19619_, 200, 0, false, false));
            } else if (type.equals("deamp")) {
                target.m_20137_("un_origin.amplified");
                target.m_21195_(MobEffects.f_19600_);
                target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, FIVE_MIN, 0, false, true));
            }
            return true;
        }
    }

    /**
     * Data-driven scaling. Reseeds the mult_* scores from the active effect
     * each tick, so spamming actions can never stack or break it.
     *   amplified: 150   dampened: 50   disabled: 1   normal: 0
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        // Both timers are read before the countdown, and these old values, not the new ones, pick
        // the multiplier.
        int deamp = score(player, "un_origin.deamp_timer");
        int amp   = score(player, "un_origin.amp_timer");

        /* When the amp timer runs out, the 10-minute comedown (deamp timer)
           starts on the same tick. */
        int grace = score(player, "un_origin.spectre_grace");
        // spectre_grace only counts down to zero here; nothing else in this method reads it.
        if (grace > 0) setScore(player, "un_origin.spectre_grace", grace - 1);

        // Amp counts down first, and the comedown runs only once amp is zero. For example,
        // amp_timer 1 becomes 0 and deamp_timer is set to 12000. This tick still gives 150 from
        // the old amp, and the next tick reads deamp 12000 and gives 50.
        if (amp > 0) {
            int n = amp - 1;
            setScore(player, "un_origin.amp_timer", n);
            if (n <= 0) setScore(player, "un_origin.deamp_timer", TEN_MIN);
        } else if (deamp > 0) {
            setScore(player, "un_origin.deamp_timer", deamp - 1);
        }

        boolean nowDisabled = player.m_19880_().contains("un_origin.power_disabled");
        int desired;
        // Priority is disabled, then dampened, then amplified, then normal.
        if      (nowDisabled) desired = 1;     // powers fully off
        else if (deamp > 0)   desired = 50;    // dampened: all stats halved
        else if (amp > 0)     desired = 150;   // amplified: all stats +50%
        else                  desired = 0;     // normal: unchanged
        boolean changed = false;
        for (String s : STATS) {
            String obj = "un_origin.mult_" + s;
            // Scores are written only when they differ, so changed is true only on a tick that
            // actually moves a multiplier.
            if (score(player, obj) != desired) {
                setScore(player, obj, desired);
                changed = true;
            }
        }
        // A moved multiplier removes scaling_applied, the same tag a disable removes in
        // applyEffect.
        if (changed) player.m_20137_("un_origin.scaling_applied");
        // While powers are disabled, the aura is held at zero.
        if (nowDisabled) setScore(player, "un_origin.aura", 0);
    }

    private static void giveOrDrop(ServerPlayer p, ItemStack st) {
        // When the first call returns false, the stack is passed to the second call instead.
        if (!p.m_150109_().m_36054_(st)) p.m_36176_(st, false);
    }

    private static void injectFx(LivingEntity e) {
        e.m_9236_().m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(),
                SoundEvents.f_11968_, SoundSource.PLAYERS, 0.6F, 1.6F);
    }

    /**
     * A missing objective or any exception reads as 0, so an absent timer behaves as not running.
     */
    private static int score(ServerPlayer p, String obj) {
        try {
            var s = p.f_8924_.m_129896_(); var o = s.m_83477_(obj);
            return o == null ? 0 : s.m_83471_(p.m_7755_().getString(), o).m_83400_();
        } catch (Exception e) { return 0; }
    }
    /**
     * A missing objective is never created here; the write is skipped and exceptions are ignored,
     * so timers and multipliers change only once their objectives exist.
     */
    private static void setScore(ServerPlayer p, String obj, int val) {
        try {
            var s = p.f_8924_.m_129896_(); var o = s.m_83477_(obj);
            if (o == null) return;
            s.m_83471_(p.m_7755_().getString(), o).m_83402_(val);
        } catch (Exception ignored) {}
    }
}
