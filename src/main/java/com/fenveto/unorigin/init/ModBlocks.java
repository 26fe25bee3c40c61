/*
 * Declares the mod's five blocks in a deferred block register and, on the client, gives both
 * barrier blocks a render layer during setup. Each registration wraps construction in a supplier,
 * so no block object exists until Forge fires the register. The client handler later reads two of
 * these registry objects, which are populated by the time client setup runs.
 */
package com.fenveto.unorigin.init;

import com.fenveto.unorigin.block.BarrierBlock;
import com.fenveto.unorigin.block.ConversionMachineBlock;
import com.fenveto.unorigin.block.RecoveryMachineBlock;
import com.fenveto.unorigin.block.SuppressionFieldBlock;

import net.minecraft.client.renderer.ItemBlockRenderTypes;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModBlocks {

    public static final DeferredRegister<Block> BLOCKS = DeferredRegister.create(ForgeRegistries.BLOCKS, "un_origin");

    /**
     * Barrier block built from a property chain whose four predicate lambdas ignore their
     * arguments and return false for every state, level and position.
     */
    public static final RegistryObject<Block> BARRIER_BLOCK = BLOCKS.register("barrier_block",
            () -> new BarrierBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283832_)
                    .m_60913_(-1.0f, 3600000.0f)
                    .m_222994_()
                    .m_60918_(SoundType.f_56744_)
                    .m_60955_()
                    .m_60922_((s, l, p, e) -> false)
                    .m_60924_((s, l, p) -> false)
                    .m_60960_((s, l, p) -> false)
                    .m_60971_((s, l, p) -> false)));

    /**
     * Same property chain as BARRIER_BLOCK except the MapColor constant; the chain is written out
     * twice, so an edit to one barrier's properties does not reach the other.
     */
    public static final RegistryObject<Block> BARRIER_BLOCK_AM = BLOCKS.register("barrier_block_am",
            () -> new BarrierBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283927_)
                    .m_60913_(-1.0f, 3600000.0f)
                    .m_222994_()
                    .m_60918_(SoundType.f_56744_)
                    .m_60955_()
                    .m_60922_((s, l, p, e) -> false)
                    .m_60924_((s, l, p) -> false)
                    .m_60960_((s, l, p) -> false)
                    .m_60971_((s, l, p) -> false)));

    /**
     * The conversion and recovery machines pass the same numbers and sound, differing only in
     * block class and MapColor.
     */
    public static final RegistryObject<Block> CONVERSION_MACHINE = BLOCKS.register("conversion_machine",
            () -> new ConversionMachineBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283743_)
                    .m_60913_(3.5f, 12.0f)
                    .m_60999_()
                    .m_60918_(SoundType.f_56743_)));

    /**
     * Computes a per-state value from SuppressionFieldBlock.LIT, 7 when true and 0 when false;
     * reading LIT from the state requires every state of this block to carry that property.
     */
    public static final RegistryObject<Block> SUPPRESSION_FIELD = BLOCKS.register("suppression_field",
            () -> new SuppressionFieldBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283818_)
                    .m_60913_(3.5f, 12.0f)
                    .m_60999_()
                    .m_60918_(SoundType.f_56743_)
                    .m_60953_(s -> s.m_61143_(SuppressionFieldBlock.LIT) ? 7 : 0)));

    public static final RegistryObject<Block> RECOVERY_MACHINE = BLOCKS.register("recovery_machine",
            () -> new RecoveryMachineBlock(BlockBehaviour.Properties.m_284310_()
                    .m_284180_(MapColor.f_283906_)
                    .m_60913_(3.5f, 12.0f)
                    .m_60999_()
                    .m_60918_(SoundType.f_56743_)));

    /**
     * Subscribed on the mod bus for the client distribution only, so these calls into client
     * renderer classes are not made on a dedicated server.
     */
    @Mod.EventBusSubscriber(modid = "un_origin", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ClientEvents {
        @SubscribeEvent
        public static void onClientSetup(FMLClientSetupEvent event) {
            // enqueueWork runs the body on the main thread rather than inside the parallel setup
            // handler.
            event.enqueueWork(() -> {
                ItemBlockRenderTypes.setRenderLayer(BARRIER_BLOCK.get(), RenderType.m_110466_());
                ItemBlockRenderTypes.setRenderLayer(BARRIER_BLOCK_AM.get(), RenderType.m_110466_());
            });
        }
    }
}
