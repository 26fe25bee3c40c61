// Stand-in for the client's side of the one process: the client level, local players mirroring the server's, client ticks, frames.
package net.minecraftforge.fml.loading;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ClientRunner {
    public final Minecraft mc = Minecraft.m_91087_();
    private final IntegratedServer host;
    private final Map<UUID, LocalPlayer> mirrors = new HashMap<>();
    /** The server player this client plays as. */
    public ServerPlayer player;
    /** Each player's held movement keys: forward and left impulse (-1..1). */
    public final Map<UUID, float[]> keys = new HashMap<>();

    public ClientRunner(IntegratedServer host) {
        this.host = host;
        mc.f_91073_ = new ClientLevel(host.overworld());
    }

    /** Makes the client follow this server player: Minecraft's player becomes its mirror. */
    public void follow(ServerPlayer sp) {
        player = sp;
        mc.f_91074_ = sp == null ? null : mirror(sp);
    }

    /** The local player mirroring a server player, brought up to date. */
    public LocalPlayer mirror(ServerPlayer sp) {
        // Every server player gets a LocalPlayer here, whereas Minecraft's client uses LocalPlayer
        // only for its own player and RemotePlayer for the others.
        LocalPlayer lp = mirrors.computeIfAbsent(sp.m_20148_(), id -> new LocalPlayer(mc, mc.f_91073_, sp.m_36316_()));
        lp.m_7678_(sp.m_20185_(), sp.m_20186_(), sp.m_20189_(), sp.m_146908_(), sp.m_146909_());
        lp.f_19790_ = sp.f_19790_;
        lp.f_19791_ = sp.f_19791_;
        lp.f_19792_ = sp.f_19792_;
        lp.m_20256_(sp.m_20184_());
        lp.f_19797_ = sp.f_19797_;
        lp.f_19789_ = sp.f_19789_;
        lp.f_20883_ = sp.f_20883_;
        lp.f_20885_ = sp.f_20885_;
        lp.m_20260_(sp.m_6144_());
        lp.m_6858_(sp.m_20142_());
        lp.m_6853_(sp.m_20096_());
        lp.m_6842_(sp.m_20145_());
        lp.m_19880_().clear();
        lp.m_19880_().addAll(sp.m_19880_());
        CompoundTag data = new CompoundTag();
        data.m_128365_("ForgeData", sp.getPersistentData());
        lp.m_20258_(data);
        lp.m_20242_(sp.m_20068_());
        lp.m_21051_(Attributes.f_22276_).m_22100_(sp.m_21051_(Attributes.f_22276_).m_22115_());
        lp.m_21051_(Attributes.f_22284_).m_22100_(sp.m_21133_(Attributes.f_22284_));
        lp.m_21153_(sp.m_21223_());
        for (MobEffectInstance e : new ArrayList<>(lp.m_21220_())) lp.m_21195_(e.m_19544_());
        for (MobEffectInstance e : sp.m_21220_()) lp.m_7292_(e);
        for (int i = 0; i < sp.m_150109_().f_35974_.size(); i++) lp.m_150109_().f_35974_.set(i, sp.m_150109_().f_35974_.get(i));
        lp.m_150109_().f_35977_ = sp.m_150109_().f_35977_;
        for (EquipmentSlot slot : EquipmentSlot.values()) if (slot != EquipmentSlot.MAINHAND) lp.m_8061_(slot, sp.m_6844_(slot));
        return lp;
    }

    /** One client tick: mirrors, ClientTickEvent START, movement input (sent to the server players), screen tick, END. */
    public void tick() {
        for (ServerPlayer sp : host.server.m_6846_().m_11314_()) mirror(sp);
        follow(player != null && !player.m_213877_() ? player : null);
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        for (ServerPlayer sp : new ArrayList<>(host.server.m_6846_().m_11314_())) {
            float[] held = keys.getOrDefault(sp.m_20148_(), new float[2]);
            LocalPlayer lp = mirror(sp);
            lp.f_108618_.f_108567_ = held[0];
            lp.f_108618_.f_108566_ = held[1];
            MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(lp, lp.f_108618_));
            walk(sp, lp.f_108618_.f_108567_, lp.f_108618_.f_108566_);
        }
        if (mc.f_91080_ != null) mc.f_91080_.m_86600_();
        mc.m_91106_().tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
    }

    /** Pushes the server player along its look as the movement keys would (movement speed, slower when sneaking). */
    private static void walk(ServerPlayer sp, float forward, float left) {
        double len = Math.sqrt(forward * forward + left * left);
        if (len < 1.0E-4) return;
        double speed = sp.m_21133_(Attributes.f_22279_) * (sp.m_6144_() ? 0.3 : 1.0) / Math.max(1.0, len);
        double yaw = Math.toRadians(sp.m_146908_()), sin = Math.sin(yaw), cos = Math.cos(yaw);
        // The server player is pushed directly here, whereas in Minecraft the client moves its own
        // player and sends the position to the server.
        sp.m_5997_((left * cos - forward * sin) * speed, 0, (forward * cos + left * sin) * speed);
    }

    /** One frame: every entity through its renderer (counted), the HUD overlays, then the open screen. */
    public Frame render(int width, int height) {
        Frame frame = new Frame(new GuiGraphics(width, height));
        Vec3 eye = player == null ? Vec3.f_82478_ : player.m_146892_();
        mc.f_91063_.m_109153_().position = eye;
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        for (Entity e : new ArrayList<>(mc.f_91073_.entities())) {
            Entity shown = e instanceof ServerPlayer sp ? mirror(sp) : e;
            if (drawEntity(shown, eye, buffers)) frame.entities.add(shown);
        }
        frame.vertices = buffers.vertexCount();
        if (mc.f_91074_ != null) {
            // Starts from a fixed 1.0 modifier, whereas Minecraft first computes it from walking
            // speed, flying and item use before Forge posts the event.
            ComputeFovModifierEvent fov = new ComputeFovModifierEvent(mc.f_91074_, 1.0f);
            MinecraftForge.EVENT_BUS.post(fov);
            frame.fov = fov.getNewFovModifier();
        }
        if (!mc.f_91066_.f_92062_ && mc.f_91074_ != null) {
            ForgeGui gui = new ForgeGui(mc);
            for (var id : ClientSetup.OVERLAY_ORDER) ClientSetup.OVERLAYS.get(id).render(gui, frame.graphics, mc.partialTick, width, height);
        }
        if (mc.f_91080_ != null) {
            // The mouse is fixed at -1,-1 here, where Minecraft passes the cursor position.
            mc.f_91080_.m_88315_(frame.graphics, -1, -1, mc.partialTick);
            MinecraftForge.EVENT_BUS.post(new ScreenEvent.Render.Post(mc.f_91080_, frame.graphics, -1, -1, mc.partialTick));
        }
        return frame;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private boolean drawEntity(Entity e, Vec3 eye, MultiBufferSource.BufferSource buffers) {
        EntityRenderer renderer = mc.m_91290_().m_114382_(e);
        if (renderer == null) return false;
        PoseStack pose = new PoseStack();
        pose.m_85837_(e.m_20185_() - eye.f_82479_, e.m_20186_() - eye.f_82480_, e.m_20189_() - eye.f_82481_);
        if (renderer instanceof PlayerRenderer pr && e instanceof LocalPlayer p) {
            if (MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre(p, pr))) return false;
        }
        if (renderer instanceof LivingEntityRenderer lr && e instanceof LivingEntity le) {
            if (MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Pre(le, lr, pose, buffers))) return false;
        }
        // Every entity is drawn at one fixed light value, where Minecraft uses the light at the
        // entity's position.
        renderer.m_7392_(e, e.m_146908_(), mc.partialTick, pose, buffers, 0xF000F0);
        if (renderer instanceof LivingEntityRenderer lr && e instanceof LivingEntity le) {
            MinecraftForge.EVENT_BUS.post(new RenderLivingEvent.Post(le, lr, pose, buffers));
        }
        return true;
    }

    /** What one frame drew. */
    public static class Frame {
        public final GuiGraphics graphics;
        public final List<Entity> entities = new ArrayList<>();
        public int vertices;
        /** The field-of-view multiplier the frame was drawn with. */
        public float fov = 1.0f;

        Frame(GuiGraphics graphics) {
            this.graphics = graphics;
        }
    }
}
