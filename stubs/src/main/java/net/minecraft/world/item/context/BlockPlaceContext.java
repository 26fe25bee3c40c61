// Stand-in for Minecraft's BlockPlaceContext: only the members un_origin calls.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class BlockPlaceContext {
    private final Level level;
    private final Player player;
    private final InteractionHand hand;
    private final ItemStack stack;
    private final BlockPos pos;

    /**
     * The position is kept as given, so m_8083_ returns it without the face offset or replace
     * check that Minecraft's hit-result-based context applies.
     */
    public BlockPlaceContext(Level level, Player player, InteractionHand hand, ItemStack stack, BlockPos pos) {
        this.level = level;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.pos = pos;
    }

    /** getLevel */
    public Level m_43725_() { return level; }
    /** getPlayer */
    public Player m_43723_() { return player; }
    /** getHand */
    public InteractionHand m_43724_() { return hand; }
    /** getItemInHand */
    public ItemStack m_43722_() { return stack; }
    /** getClickedPos */
    public BlockPos m_8083_() { return pos; }
    /** getHorizontalDirection: the way the placer faces (north without one). */
    public Direction m_8125_() { return player == null ? Direction.NORTH : player.m_6350_(); }
}
