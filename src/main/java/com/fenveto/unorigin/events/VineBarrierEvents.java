/*
 * Runs the vine barrier abilities on the server, driven by tags placed on the player. A hurt
 * listener thorns back nearby attackers. An end-of-tick handler consumes one-shot trigger tags for
 * the wall, dome and burst. Wall and dome keep per-player state in two static maps keyed by UUID;
 * the tick handler advances that state, and the burst and logout handlers clear it. Every ability
 * hit calls mark, and the burst reads those marks through isMarked to choose its impale targets,
 * which is how the three abilities connect.
 */
package com.fenveto.unorigin.events;

import com.fenveto.unorigin.entity.VineEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Vine barrier ability tree (tags prefixed vb_).
 *
 * PASSIVE: while the vine barrier is active, a living attacker within 4.5
 * blocks is thorned back for 2 damage and marked.
 *
 * BARRIER:
 *  - Stone Wall: a row of tilted roots rises ahead; enemies in front are
 *    shoved forward, damaged and marked. The wall repeats for 2 more waves.
 *  - Botanical Prison: a ring of roots around you; nearby enemies are
 *    slowed, rooted, damaged, marked and wrapped by a vine. While the dome
 *    lasts, enemies near its edge are hauled inward, enemies inside take
 *    periodic damage and slow, and you are buffed while standing inside.
 *  - Thornburst: detonates any active wall/dome site and impales every
 *    marked target nearby.
 */
@Mod.EventBusSubscriber(modid = "un_origin")
public class VineBarrierEvents {

    /**
     * Each array is changed in place through the map reference, so decrementing w[6] in the tick
     * handler updates the stored state. Slot 5 holds the waves still to come and slot 6 the ticks
     * until the next one.
     */
    private static final Map<UUID,double[]> WALLS = new HashMap<>(); // cx,cz,wallYaw,fx,fz,waves,waveTimer
    /**
     * Slot 3 counts down once per tick from 100, and the dome ends when it reaches zero.
     */
    private static final Map<UUID,double[]> DOMES = new HashMap<>(); // cx,cy,cz,timeLeft

    private static final String MARK_TAG="un_origin.vb_thorned";
    /**
     * Persistent-data key holding the game tick at which the mark expires; the tag alone says
     * nothing about its age.
     */
    private static final String MARK_KEY="un_origin_vb_mark_t";

    /**
     * Adds the tag and sets the expiry to the current game time plus 300 ticks, so a mark lasts 15
     * seconds at 20 ticks per second. Marking again pushes the expiry forward instead of stacking.
     */
    private static void mark(ServerLevel lvl, LivingEntity e){
        e.m_20049_(MARK_TAG);
        e.getPersistentData().m_128356_(MARK_KEY, lvl.m_46467_()+300);
        lvl.m_8767_(ParticleTypes.f_123748_, e.m_20185_(), e.m_20186_()+e.m_20206_()*0.7, e.m_20189_(),
                3,0.25,0.3,0.25,0.02);
    }

    /**
     * A mark counts while the game time is at or before the stored expiry. Once it has passed, the
     * stale tag is removed here, so expired marks are only cleaned up when checked.
     */
    private static boolean isMarked(ServerLevel lvl, LivingEntity e){
        if(!e.m_19880_().contains(MARK_TAG)) return false;
        if(lvl.m_46467_()>e.getPersistentData().m_128454_(MARK_KEY)){
            e.m_20137_(MARK_TAG); return false;
        }
        return true;
    }

    /**
     * Places one wave of seven roots along the right vector through the wall center, then pushes
     * enemies ahead of the player. Roots use the stored center but the player's current height,
     * and the shove search is centered on the player's current box.
     */
    private static void spawnWallWave(ServerLevel lvl, ServerPlayer p,
                                      double cx, double cz, float wallYaw,
                                      Vec3 forward, Vec3 right){
        double gy=p.m_20186_();
        // row of roots across the wall line, shorter and more tilted toward the ends
        for(int r=-3;r<=3;r++){
            // r runs from -3 to 3, giving offsets from -2.7 to 2.7 blocks, 0.9 apart.
            double off=r*0.9;
            Vec3 w=new Vec3(cx,gy+0.1,cz).m_82549_(right.m_82490_(off));
            com.fenveto.unorigin.entity.SpikeEntity s=new com.fenveto.unorigin.entity.SpikeEntity(
                    com.fenveto.unorigin.init.ModEntities.SPIKE.get(), lvl);
            s.m_6034_(w.f_82479_,w.f_82480_,w.f_82481_);
            // Height is 1.2 at r=0 and falls to 0.96 at r=±3. The tilt set below grows from 16 to
            // 25 degrees toward the ends.
            float h=(float)(1.2-Math.abs(r)*0.08); // symmetric
            s.configure(p.m_20148_(),0,5.0f,h,Math.abs(r),0.55f,null,null);
            s.setTilt(16f+Math.abs(r)*3f, wallYaw);
            lvl.m_7967_(s);
        }
        // shove everything inside the wall arc ahead + mark
        for(LivingEntity e:lvl.m_6443_(LivingEntity.class,p.m_20191_().m_82400_(5.0),
                en->en!=p && en.m_6084_() && !en.m_7307_(p))){
            Vec3 to=e.m_20182_().m_82546_(p.m_20182_());
            Vec3 f=new Vec3(to.f_82479_,0,to.f_82481_);
            // Only targets whose horizontal direction from the player has a dot product of at
            // least 0.35 with forward (roughly within 69 degrees of facing) are shoved. A target
            // almost straight above or below has no usable direction and is skipped.
            if(f.m_82556_()<0.01||f.m_82541_().m_82526_(forward)<0.35) continue;
            e.m_20334_(forward.f_82479_*1.1,0.35,forward.f_82481_*1.1);
            // Flags the velocity change so it is sent to clients.
            e.f_19864_=true;
            e.m_6469_(lvl.m_269111_().m_269075_(p),2f);
            mark(lvl,e);
        }
        lvl.m_5594_(null,p.m_20183_(),SoundEvents.f_12442_,SoundSource.PLAYERS,1.0f,0.65f);
        lvl.m_5594_(null,p.m_20183_(),SoundEvents.f_144187_,SoundSource.PLAYERS,1.0f,0.7f);
    }

    /**
     * Detonates a wall or dome site. Every non-allied living entity in a box reaching rr sideways,
     * 1.5 down and 2.5 up from c takes 7 damage and is knocked away from c.
     */
    private static void thornSite(ServerLevel lvl, ServerPlayer p, Vec3 c, double rr){
        for(LivingEntity e:lvl.m_6443_(LivingEntity.class, new AABB(c.m_82520_(-rr,-1.5,-rr),c.m_82520_(rr,2.5,rr)),
                en->en!=p && en.m_6084_() && !en.m_7307_(p))){
            // Clears hurt immunity so the 7 damage lands even on a target hit a moment ago.
            e.f_19802_=0;
            e.m_6469_(lvl.m_269111_().m_269075_(p),7f);
            Vec3 kb=e.m_20182_().m_82546_(c);
            Vec3 f=new Vec3(kb.f_82479_,0,kb.f_82481_);
            // A target standing exactly over the center has no horizontal direction, so it is
            // knocked toward +Z instead.
            f=f.m_82556_()<0.01? new Vec3(0,0,1): f.m_82541_();
            e.m_20334_(f.f_82479_*0.9,0.4,f.f_82481_*0.9);
            e.f_19864_=true;
        }
        lvl.m_8767_(ParticleTypes.f_123748_, c.f_82479_,c.f_82480_+0.8,c.f_82481_,20,rr*0.5,0.8,rr*0.5,0.05);
        lvl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,Blocks.f_152544_.m_49966_()),
                c.f_82479_,c.f_82480_+0.5,c.f_82481_,24,rr*0.4,0.5,rr*0.4,0.1);
        lvl.m_5594_(null, BlockPos.m_274561_(c.f_82479_,c.f_82480_,c.f_82481_), SoundEvents.f_12630_, SoundSource.PLAYERS,1.1f,0.6f);
    }

    /** Thorned retaliation against nearby attackers while the vine barrier is active. */
    @SubscribeEvent
    public static void onThornguard(LivingHurtEvent event){
        // Runs only on the server side, and only when the hurt entity is a server player carrying
        // one of the two barrier tags.
        if(event.getEntity().m_9236_().m_5776_()) return;
        if(!(event.getEntity() instanceof ServerPlayer p)) return;
        boolean earth=p.m_19880_().contains("un_origin.active.vine_barrier")||p.m_19880_().contains("un_origin.active.vine_barrier_am");
        if(!earth) return;
        // Hits of this damage type get no retaliation.
        if(event.getSource().m_276093_(DamageTypes.f_268440_)) return;
        // The source entity must be a living, alive entity other than the player; anything else
        // gets no thorns.
        if(!(event.getSource().m_7640_() instanceof LivingEntity atk)||atk==p||!atk.m_6084_()) return;
        // Attackers more than 4.5 blocks from the player are left alone.
        if(atk.m_20270_(p)>4.5) return;
        ServerLevel lvl=p.m_284548_();
        atk.m_6469_(lvl.m_269111_().m_269374_(p),2f);
        mark(lvl,atk);
        lvl.m_8767_(ParticleTypes.f_123797_, atk.m_20185_(),atk.m_20186_()+atk.m_20206_()*0.6,atk.m_20189_(),5,0.25,0.3,0.25,0.1);
        lvl.m_5594_(null,p.m_20183_(),SoundEvents.f_12456_,SoundSource.PLAYERS,0.8f,0.8f);
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event){
        // Works once per tick, in the end phase. Each ability starts from a one-shot tag that is
        // removed as soon as it is read. Wall, dome and burst run in that order, so a burst
        // triggered in the same tick detonates a site just created.
        if(event.phase!= TickEvent.Phase.END) return;
        if(!(event.player instanceof ServerPlayer p)) return;
        ServerLevel lvl=p.m_284548_();

        // Stone Wall
        if(p.m_19880_().contains("un_origin.vb_wall_trigger")){
            p.m_20137_("un_origin.vb_wall_trigger");
            Vec3 look=p.m_20154_();
            Vec3 fwd=new Vec3(look.f_82479_,0,look.f_82481_);
            // Looking straight up or down leaves no horizontal look, so forward falls back to +Z.
            fwd=fwd.m_82556_()<0.01? new Vec3(0,0,1): fwd.m_82541_();
            // Right is forward turned a quarter turn about the vertical axis; facing +Z gives
            // right = (-1,0,0).
            Vec3 right=new Vec3(-fwd.f_82481_,0,fwd.f_82479_);
            // Yaw in degrees from atan2(x,z): facing +Z gives 0, facing +X gives 90.
            float wallYaw=(float)(Math.atan2(fwd.f_82479_,fwd.f_82481_)*(180d/Math.PI));
            // The wall center sits 2.4 blocks horizontally ahead of the player.
            double cx=p.m_20185_()+fwd.f_82479_*2.4, cz=p.m_20189_()+fwd.f_82481_*2.4;
            spawnWallWave(lvl,p,cx,cz,wallYaw,fwd,right);
            // The first wave is already spawned, so the state stores 2 more waves and a 40-tick
            // timer.
            WALLS.put(p.m_20148_(), new double[]{cx,cz,wallYaw,fwd.f_82479_,fwd.f_82481_,2,40});
            p.m_7292_(new MobEffectInstance(MobEffects.f_19617_,140,0,false,true));
        }
        double[] w=WALLS.get(p.m_20148_());
        if(w!=null){
            // The decrement also runs on the trigger tick. So the second wave comes 39 ticks after
            // the first and the third 40 ticks after that. When waves reaches 0 the entry is
            // dropped, giving three waves in all.
            w[6]-=1;
            if(w[6]<=0){
                Vec3 fwd=new Vec3(w[3],0,w[4]);
                Vec3 right=new Vec3(-fwd.f_82481_,0,fwd.f_82479_);
                spawnWallWave(lvl,p,w[0],w[1],(float)w[2],fwd,right);
                w[5]-=1; w[6]=40;
                if(w[5]<=0) WALLS.remove(p.m_20148_());
            }
        }

        // Botanical Prison
        if(p.m_19880_().contains("un_origin.vb_dome_trigger")){
            p.m_20137_("un_origin.vb_dome_trigger");
            // ring of roots around you
            for(int i=0;i<10;i++){
                // Ten roots, 36 degrees apart, on a 3-block circle, each tilted at yaw ang+180
                // degrees.
                double ang=Math.PI*2*i/10;
                Vec3 rp=p.m_20182_().m_82520_(Math.cos(ang)*3.0,0.1,Math.sin(ang)*3.0);
                com.fenveto.unorigin.entity.SpikeEntity s=new com.fenveto.unorigin.entity.SpikeEntity(
                        com.fenveto.unorigin.init.ModEntities.SPIKE.get(), lvl);
                s.m_6034_(rp.f_82479_,rp.f_82480_,rp.f_82481_);
                s.configure(p.m_20148_(),0,4.0f,1.05f,i%3,0.55f,null,null);
                s.setTilt(20f,(float)(Math.toDegrees(ang)+180));
                lvl.m_7967_(s);
            }
            // Everything within 3.6 blocks of the player's box gets two 80-tick effects, 3 damage,
            // a mark, and a vine wrap given that entity's id and 80.
            for(LivingEntity e:lvl.m_6443_(LivingEntity.class,p.m_20191_().m_82400_(3.6),
                    en->en!=p && en.m_6084_() && !en.m_7307_(p))){
                e.m_7292_(new MobEffectInstance(MobEffects.f_19597_,80,3,false,false));
                e.m_7292_(new MobEffectInstance(MobEffects.f_19603_,80,128,false,false));
                e.m_6469_(lvl.m_269111_().m_269075_(p),3f);
                mark(lvl,e);
                // creeping root wrap
                VineEntity wrap=new VineEntity(com.fenveto.unorigin.init.ModEntities.VINE.get(), lvl);
                wrap.m_6034_(e.m_20185_(),e.m_20186_(),e.m_20189_());
                wrap.setOwnerId(p.m_20148_());
                wrap.makeWrap(e.m_19879_(),80);
                lvl.m_7967_(wrap);
            }
            // The dome center is the player's position at cast time and does not move with the
            // player.
            DOMES.put(p.m_20148_(), new double[]{p.m_20185_(),p.m_20186_(),p.m_20189_(),100});
            lvl.m_5594_(null,p.m_20183_(),SoundEvents.f_144073_,SoundSource.PLAYERS,1.0f,0.6f);
        }
        double[] d=DOMES.get(p.m_20148_());
        if(d!=null){
            // Starts at 100 and reaches 99 on the cast tick. Damage pulses fire when the count is
            // a multiple of 20 (80, 60, 40, 20 and 0), five in all.
            d[3]-=1;
            Vec3 c=new Vec3(d[0],d[1],d[2]);
            // The box reaches 4.6 blocks on each horizontal axis, so its corners extend past 6
            // blocks. The distance test below splits it at 3.2 blocks into an outer pull band and
            // an inner damage zone.
            for(LivingEntity e:lvl.m_6443_(LivingEntity.class, new AABB(c.m_82520_(-4.6,-1.5,-4.6),c.m_82520_(4.6,3.0,4.6)),
                    en->en!=p && en.m_6084_() && !en.m_7307_(p))){
                Vec3 off=e.m_20182_().m_82546_(c);
                double hd=Math.sqrt(off.f_82479_*off.f_82479_+off.f_82481_*off.f_82481_);
                if(hd>3.2){ // haul inward
                    // Pulls toward the center at horizontal speed 0.5 with a small lift, every
                    // tick while beyond 3.2. Since hd exceeds 3.2 here, normalize never sees a
                    // zero vector.
                    Vec3 in=new Vec3(-off.f_82479_,0,-off.f_82481_).m_82541_().m_82490_(0.5);
                    e.m_20334_(in.f_82479_,0.1,in.f_82481_);e.f_19864_=true;
                    mark(lvl,e);
                    lvl.m_8767_(ParticleTypes.f_123748_,e.m_20185_(),e.m_20186_()+0.6,e.m_20189_(),3,0.2,0.3,0.2,0.02);
                } else if((int)d[3]%20==0){
                    e.m_6469_(lvl.m_269111_().m_269075_(p),1f);
                    e.m_7292_(new MobEffectInstance(MobEffects.f_19597_,25,1,false,false));
                    mark(lvl,e);
                }
            }
            Vec3 sOff=p.m_20182_().m_82546_(c);
            // Within 3.4 horizontal blocks of the center, the player gets a 15-tick effect renewed
            // every tick. It lapses shortly after leaving or after the dome ends.
            if(Math.sqrt(sOff.f_82479_*sOff.f_82479_+sOff.f_82481_*sOff.f_82481_)<=3.4)
                p.m_7292_(new MobEffectInstance(MobEffects.f_19606_,15,0,false,false));
            if((int)d[3]%5==0){
                for(int i=0;i<8;i++){
                    // Eight particles on a 3.1-block circle, rotating with game time, drawn every
                    // 5 ticks.
                    double a=lvl.m_46467_()*0.1+i*Math.PI/4;
                    lvl.m_8767_(ParticleTypes.f_175833_,d[0]+Math.cos(a)*3.1,d[1]+1.2,d[2]+Math.sin(a)*3.1,1,0.1,0.4,0.1,0);
                }
            }
            // Removal comes after the tick's work, so the tick at count 0 still pulses.
            if(d[3]<=0) DOMES.remove(p.m_20148_());
        }

        // Thornburst
        if(p.m_19880_().contains("un_origin.vb_burst_trigger")){
            p.m_20137_("un_origin.vb_burst_trigger");
            // Removing both entries cancels pending wall waves and ends the dome. Each site found
            // is detonated: the wall at the player's current height with radius 4, the dome at its
            // stored center with radius 4.5.
            double[] ww=WALLS.remove(p.m_20148_());
            if(ww!=null) thornSite(lvl,p,new Vec3(ww[0],p.m_20186_(),ww[1]),4.0);
            double[] dd=DOMES.remove(p.m_20148_());
            if(dd!=null) thornSite(lvl,p,new Vec3(dd[0],dd[1],dd[2]),4.5);
            int reaped=0;
            // Within 12 blocks, each still-marked enemy has its mark consumed. It gets an upright
            // root beneath it, 9 damage, and a launch of 0.65 upward while keeping 30% of its
            // horizontal speed.
            for(LivingEntity e:lvl.m_6443_(LivingEntity.class,p.m_20191_().m_82400_(12.0),
                    en->en!=p && en.m_6084_() && !en.m_7307_(p))){
                if(!isMarked(lvl,e)) continue;
                reaped++;
                e.m_20137_(MARK_TAG);
                // impaling root under each marked target
                com.fenveto.unorigin.entity.SpikeEntity s=new com.fenveto.unorigin.entity.SpikeEntity(
                        com.fenveto.unorigin.init.ModEntities.SPIKE.get(), lvl);
                s.m_6034_(e.m_20185_(),e.m_20186_()-0.2,e.m_20189_());
                s.configure(p.m_20148_(),0,4.0f,1.1f,0,0.55f,null,null);
                s.setTilt(0,0);lvl.m_7967_(s);
                // Immunity is reset again because the site detonation above may have just hit this
                // same target.
                e.f_19802_=0;
                e.m_6469_(lvl.m_269111_().m_269075_(p),9f);
                e.m_20334_(e.m_20184_().f_82479_*0.3,0.65,e.m_20184_().f_82481_*0.3);e.f_19864_=true;
                lvl.m_8767_(new BlockParticleOption(ParticleTypes.f_123794_,Blocks.f_152544_.m_49966_()),
                        e.m_20185_(),e.m_20186_()+0.4,e.m_20189_(),14,0.3,0.4,0.3,0.1);
            }
            // Applies the shared tremor shake centered on the player.
            TremorEvents.quakeShake(lvl, p.m_20182_(), 18.0, 3, p);
            lvl.m_5594_(null,p.m_20183_(),SoundEvents.f_12630_,SoundSource.PLAYERS,1.2f,0.55f);
            lvl.m_5594_(null,p.m_20183_(),SoundEvents.f_144073_,SoundSource.PLAYERS,1.2f,0.5f);
            // The count message appears only when at least one target was impaled.
            if(reaped>0) p.m_5661_(net.minecraft.network.chat.Component.m_237113_("§aThornburst! §7Impaled §a"+reaped+"§7 marked targets."),true);
        }
    }

    @SubscribeEvent
    public static void onLoggedOut(PlayerEvent.PlayerLoggedOutEvent event){
        // Drops both entries so a pending wave or dome does not resume when the player returns.
        if(event.getEntity() instanceof ServerPlayer p){UUID u=p.m_20148_();WALLS.remove(u);DOMES.remove(u);}
    }
}
