// Stand-in for Minecraft's JukeboxBlock: a record put in plays (its sound is recorded) and sets the comparator output.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.RecordItem;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

public class JukeboxBlock extends Block {
    /** The record each jukebox plays, by position. */
    public final Map<BlockPos, RecordItem> playing = new HashMap<>();

    public JukeboxBlock(Properties p) { super(p); }

    /** use: a record in hand goes in and plays; with a record inside, it comes out. */
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        RecordItem inside = playing.remove(pos);
        if (inside != null) {
            player.m_150109_().m_36054_(new ItemStack(inside));
            return InteractionResult.SUCCESS;
        }
        ItemStack held = player.m_21120_(hand);
        if (!(held.m_41720_() instanceof RecordItem rec)) return InteractionResult.PASS;
        playing.put(pos, rec);
        level.m_5594_(null, pos, rec.m_43051_(), SoundSource.RECORDS, 4.0F, 1.0F);
        if (!player.m_7500_()) held.m_41774_(1);
        return InteractionResult.SUCCESS;
    }

    /** getAnalogOutputSignal: the playing record's comparator output, else 0. */
    public int m_6782_(BlockState state, Level level, BlockPos pos) {
        RecordItem rec = playing.get(pos);
        return rec == null ? 0 : rec.m_43049_();
    }
}
