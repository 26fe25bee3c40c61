/*
 * Draws a phantom hand entity on the client as translucent, full-bright boxes tinted from the
 * owner's cached settings and turned to face its motion or aim, then draws a wavy ribbon tether
 * back to the owner's hand. The render method first picks a base and a tip color and writes the
 * static edge color that face() reads for its last two corners. It then calls box() for each hand
 * part, and box() sends six quads through face(). The tether calls seg() once per segment, and
 * each call emits two quads. The class subscribes to the mod event bus so the renderer is bound to
 * the entity type at startup.
 */
package com.fenveto.unorigin.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.fenveto.unorigin.entity.PhantomHandEntity;
import com.fenveto.unorigin.init.ModEntities;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

@Mod.EventBusSubscriber(modid="un_origin",bus=Mod.EventBusSubscriber.Bus.MOD,value=Dist.CLIENT)
public class PhantomHandRenderer extends EntityRenderer<PhantomHandEntity>{
    // Edge color cached for use in face()
    private static int edgeR=255, edgeG=255, edgeB=255;
    /**
     * One texture serves both the hand boxes and the tether ribbon, and it is also what the
     * texture getter returns.
     */
    private static final ResourceLocation TEX=new ResourceLocation("un_origin","textures/models/phantom_hand.png");
    public PhantomHandRenderer(EntityRendererProvider.Context ctx){super(ctx);}
    @Override public ResourceLocation m_5478_(PhantomHandEntity e){return TEX;}

    @Override
    public void m_7392_(PhantomHandEntity e,float yaw,float tick,PoseStack ps,MultiBufferSource buf,int light){
        super.m_7392_(e,yaw,tick,ps,buf,light);

        // ── Resolve color ─────────────────────────────────────────────────────
        int base =0x59A8E8, tip=-1;
        // Without an owner the hand keeps the default blue and the tip color is derived from it.
        // The shared edge color is then set from that derived tip color.
        UUID owner=e.getOwnerId();
        // With an owner, the base color comes from the cached custom color, falling back to the
        // hue chosen by isAM and otherwise to the default blue.
        if(owner!=null){
            int c=ClientSettingsCache.getColor(owner);
            // -1 is the cache's "no custom color" value, so a real color always replaces the
            // default.
            if(c!=-1) base=c;
            else if(ClientSettingsCache.isAM(owner)) base=0x2E2422;
            tip=ClientSettingsCache.getEyeColor(owner);
            // An eye color of 0 is treated as unset and becomes white, so the edges never render
            // black.
            if(tip==0) tip=0xFFFFFF;
            edgeR=(tip>>16)&255; edgeG=(tip>>8)&255; edgeB=tip&255;
        }
        if(tip==-1){
            // lighter tone derived from the base color
            int r=Math.min(255,((base>>16)&255)+90);
            int g=Math.min(255,((base>>8)&255)+90);
            int b=Math.min(255,(base&255)+90);
            tip=(r<<16)|(g<<8)|b;
        }
        if(owner==null){ edgeR=(tip>>16)&255; edgeG=(tip>>8)&255; edgeB=tip&255; }
        // The hand bodies use the tip color, while the base color is used only by the tether
        // further down.
        int cR=(tip>>16)&255, cG=(tip>>8)&255, cB=tip&255;
        // The hand size scales every box centre and half-extent below, so the whole hand grows
        // uniformly.
        float sz=e.getHandSize();

        // ── Orient hand to face direction ─────────────────────────────────────
        ps.m_85836_();
        Vec3 vel=e.m_20184_();
        // Velocity is used when its squared length exceeds 0.01 (speed above 0.1 blocks per tick);
        // otherwise the aim direction is used, and +Z if there is none.
        Vec3 lookDir=vel.m_82556_()>0.01 ? vel
                : (e.getAimDir()!=null ? e.getAimDir() : new Vec3(0,0,1));
        // Yaw in degrees from atan2(x, z); a look direction of (1,0,0) gives 90°.
        float yRot=(float)(Mth.m_14136_(lookDir.f_82479_,lookDir.f_82481_)*(180.0/Math.PI));
        // Pitch in degrees from atan2(y, horizontal length); straight up (0,1,0) gives 90°.
        float xRot=(float)(Mth.m_14136_(lookDir.f_82480_,Math.sqrt(lookDir.f_82479_*lookDir.f_82479_+lookDir.f_82481_*lookDir.f_82481_))*(180.0/Math.PI));
        // Yaw about Y is applied first, then the negated pitch about the already-turned X axis.
        ps.m_252781_(Axis.f_252436_.m_252977_(yRot));
        ps.m_252781_(Axis.f_252529_.m_252977_(-xRot));

        // ── Draw the floating hand ────────────────────────────────────────────
        VertexConsumer vc=buf.m_6299_(RenderType.m_110473_(TEX));
        // The matrix is taken after the rotations, so every vertex written by box() inherits the
        // orientation.
        Matrix4f mat=ps.m_85850_().m_252922_();

        if(e.getStyle()==0){
            // Palm block
            box(vc,mat,0,0,0.05f*sz,0.42f*sz,0.50f*sz,0.13f*sz,cR,cG,cB,175);
            // 4 fingers
            for(int k=0;k<4;k++){
                // Finger centres sit at -0.30, -0.10, 0.10 and 0.30, each times size, 0.20 apart
                // across the palm.
                float fx=(-0.30f+0.20f*k)*sz;
                float fz=0.16f*sz;
                // finger body
                box(vc,mat,fx,0.62f*sz,fz,0.075f*sz,0.24f*sz,0.075f*sz,cR,cG,cB,175);
            }
            // thumb
            box(vc,mat,0.50f*sz,0.05f*sz,0.12f*sz,0.08f*sz,0.20f*sz,0.08f*sz,cR,cG,cB,175);
        } else {
            // Classic floating glove
            box(vc,mat,0,0,0,0.45f*sz,0.40f*sz,0.32f*sz,cR,cG,cB,185);
            for(int k=0;k<4;k++){
                float fx=(-0.30f+0.20f*k)*sz;
                float fz=0.28f*sz;
                box(vc,mat,fx,0.28f*sz,fz,0.085f*sz,0.11f*sz,0.10f*sz,cR,cG,cB,200);
            }
        }
        // The pose is popped before the tether so that the tether is built in unrotated,
        // entity-relative space.
        ps.m_85849_();

        // ── Energy tether from the owner's hand to the phantom hand ───────────
        if(owner!=null && e.getMode()!=1
                && Minecraft.m_91087_().f_91073_!=null){
            var lvl=Minecraft.m_91087_().f_91073_;
            Player op=lvl.m_46003_(owner);
            if(op!=null){
                // The tether takes its color from the base color, not from the tip color.
                int mR=(base>>16)&255,mG2=(base>>8)&255,mBl=base&255;
                // a is the interpolated entity position, and every tether point is expressed
                // relative to it.
                Vec3 a=e.m_20318_(tick);
                // The anchor is the owner's eye position moved 0.5 along the look vector and
                // lowered by 0.35.
                Vec3 b2=op.m_20299_(tick).m_82549_(
                        op.m_20154_().m_82490_(0.5)).m_82520_(0,-0.35,0);
                // tether start relative to the entity's position
                Vec3 start=b2.m_82546_(a);
                // dv runs from the owner anchor back to the entity origin, so start + dv lands on
                // the hand.
                Vec3 dv=start.m_82490_(-1);
                Vec3 dir=dv.m_82556_()>0.01 ? dv.m_82541_() : new Vec3(0,0,1);
                Vec3 side=dir.m_82537_(new Vec3(0,1,0));
                // When dir is nearly vertical, its cross product with world up is tiny, so the X
                // axis is used instead to keep side well defined.
                if(side.m_82553_()<0.1) side=dir.m_82537_(new Vec3(1,0,0));
                side=side.m_82541_();
                // side, up and dir form an orthonormal frame for the wave offsets.
                Vec3 up=side.m_82537_(dir).m_82541_();
                // Animation time in ticks, including the partial tick, so the wave moves smoothly
                // between ticks.
                float t=e.f_19797_+tick;

                ps.m_85836_();
                Matrix4f m4=ps.m_85850_().m_252922_();
                VertexConsumer vTox=buf.m_6299_(RenderType.m_110473_(TEX));
                int SEG=16;
                // camera-facing width: billboard each segment perpendicular to the tether
                Vec3 camP=Minecraft.m_91087_().f_91063_.m_109153_().m_90583_().m_82546_(a);
                Vec3 mC=start;
                for(int i=1;i<=SEG;i++){
                    double f=(double)i/SEG;
                    // w = sin(f·π) is 0 at both ends and 1 in the middle (f=0.5), so the wave and
                    // the extra width taper to nothing at the anchor and at the hand.
                    double w=Math.sin(f*Math.PI);
                    // Each point lies at fraction f along dv, pushed sideways up to 0.14 and
                    // upward up to 0.08 by time-phased sine and cosine terms scaled by w.
                    Vec3 pt=start.m_82549_(dv.m_82490_(f))
                            .m_82549_(side.m_82490_(Math.sin(t*0.3+i*0.8)*0.14*w))
                            .m_82549_(up.m_82490_(Math.cos(t*0.25+i*0.6)*0.08*w));
                    // view-facing normal at this segment = dir x toCamera
                    Vec3 segDir=pt.m_82546_(mC);
                    Vec3 toCam=camP.m_82546_(mC);
                    Vec3 right=segDir.m_82537_(toCam);
                    // segDir × toCam vanishes when the segment points at the camera, so side is
                    // used instead to avoid normalizing a zero vector.
                    if(right.m_82556_()<1.0e-5) right=side; // fallback if degenerate
                    // The half-width runs from 0.040 at the ends to 0.095 at the middle.
                    right=right.m_82541_().m_82490_(0.040+0.055*w);
                    seg(vTox,m4,mC,pt,right,mR,mG2,mBl);
                    // Each segment starts where the previous one ended, so the ribbon is
                    // continuous from start to the hand.
                    mC=pt;
                }
                ps.m_85849_();
            }
        }
    }

    // Full 6-face box centered on (cx,cy,cz) with half-extents hx,hy,hz
    private void box(VertexConsumer vc,Matrix4f m,
                     float cx,float cy,float cz,float hx,float hy,float hz,
                     int r,int g,int b,int a){
        // Corner coordinates of the box, built from the centre plus or minus the half-extents.
        float x0=cx-hx,x1=cx+hx,y0=cy-hy,y1=cy+hy,z0=cz-hz,z1=cz+hz;
        face(vc,m,x0,y0,z1,x1,y0,z1,x1,y1,z1,x0,y1,z1,r,g,b,a); // front
        face(vc,m,x1,y0,z0,x0,y0,z0,x0,y1,z0,x1,y1,z0,r,g,b,a); // back
        face(vc,m,x1,y0,z1,x1,y0,z0,x1,y1,z0,x1,y1,z1,r,g,b,a); // right
        face(vc,m,x0,y0,z0,x0,y0,z1,x0,y1,z1,x0,y1,z0,r,g,b,a); // left
        face(vc,m,x0,y1,z1,x1,y1,z1,x1,y1,z0,x0,y1,z0,r,g,b,a); // top
        face(vc,m,x0,y0,z0,x1,y0,z0,x1,y0,z1,x0,y0,z1,r,g,b,a); // bottom
    }

    // Single quad — normal up, UV full, full-bright light (glowing effect);
    // the last two corners use the cached edge color
    private void face(VertexConsumer vc,Matrix4f m,
                      float ax,float ay,float az,float bx,float by,float bz,
                      float cx,float cy,float cz,float dx,float dy,float dz,
                      int r,int g,int b,int a){
        // Vertices a and b take the body color with bottom UVs, and c and d take the static edge
        // color with top UVs, so each quad fades from body to edge.
        vc.m_252986_(m,ax,ay,az).m_6122_(r,g,b,a).m_7421_(0,1).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0,1,0).m_5752_();
        vc.m_252986_(m,bx,by,bz).m_6122_(r,g,b,a).m_7421_(1,1).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0,1,0).m_5752_();
        vc.m_252986_(m,cx,cy,cz).m_6122_(edgeR,edgeG,edgeB,a).m_7421_(1,0).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0,1,0).m_5752_();
        vc.m_252986_(m,dx,dy,dz).m_6122_(edgeR,edgeG,edgeB,a).m_7421_(0,0).m_86008_(OverlayTexture.f_118083_).m_85969_(0xF000F0).m_5601_(0,1,0).m_5752_();
    }

    // One double-sided ribbon segment from a to b, offset to width w
    private void seg(VertexConsumer vc,Matrix4f m,Vec3 a,Vec3 b,Vec3 w,int cR,int cG,int cB){
        // w1/w2 are the ribbon edges at a and w3/w4 are the ribbon edges at b.
        Vec3 w1=a.m_82549_(w),w2=a.m_82546_(w),w3=b.m_82549_(w),w4=b.m_82546_(w);
        face(vc,m,(float)w1.f_82479_,(float)w1.f_82480_,(float)w1.f_82481_,(float)w2.f_82479_,(float)w2.f_82480_,(float)w2.f_82481_,(float)w4.f_82479_,(float)w4.f_82480_,(float)w4.f_82481_,(float)w3.f_82479_,(float)w3.f_82480_,(float)w3.f_82481_,cR,cG,cB,190);
        // The same corners with reversed winding, so the segment stays visible from either side.
        face(vc,m,(float)w2.f_82479_,(float)w2.f_82480_,(float)w2.f_82481_,(float)w1.f_82479_,(float)w1.f_82480_,(float)w1.f_82481_,(float)w3.f_82479_,(float)w3.f_82480_,(float)w3.f_82481_,(float)w4.f_82479_,(float)w4.f_82480_,(float)w4.f_82481_,cR,cG,cB,190);
    }

    // Always render, never frustum-culled
    @Override public boolean m_5523_(PhantomHandEntity e,Frustum f,double x,double y,double z){return true;}

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers e){
        // Binds the constructor to the phantom hand entity type when the renderers event fires.
        e.registerEntityRenderer(ModEntities.PHANTOM_HAND.get(),PhantomHandRenderer::new);
    }
}
