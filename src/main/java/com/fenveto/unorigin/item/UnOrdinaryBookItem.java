/*
 * Makes reading the book a one-time event per player, decided on the server. The first use tags
 * the player, prints a short passage to chat and, when the un_origin.reputation objective exists,
 * passes 15 to the player's score entry through m_83393_. Later uses only send a short reminder.
 */
package com.fenveto.unorigin.item;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.Scoreboard;

public class UnOrdinaryBookItem extends Item {

    public UnOrdinaryBookItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level world, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // The body runs only when m_5776_ is false and the player is a ServerPlayer; on any other
        // side the stack is simply returned.
        if (!world.m_5776_() && player instanceof ServerPlayer sp) {
            // The tag marks a reader permanently, so a repeat use stops here and leaves the score
            // untouched.
            if (sp.m_19880_().contains("un_origin.book_read")) {
                sp.m_5661_(Component.m_237113_("§7The pages are worn. You already know them by heart."), true);
                return InteractionResultHolder.m_19090_(stack);
            }
            // The tag is added before the score step, so if the objective is missing now, later
            // uses still hit the early return and the 15 is never applied.
            sp.m_20049_("un_origin.book_read");
            sp.m_213846_(Component.m_237113_("§f§l== unOrdinary =="));
            sp.m_213846_(Component.m_237113_("§7A banned book from a world where nearly everyone wields an ability,"));
            sp.m_213846_(Component.m_237113_("§7and the strong rule the weak because they can."));
            sp.m_213846_(Component.m_237113_("§7Against that order it preaches one heresy: the strong exist to"));
            sp.m_213846_(Component.m_237113_("§7protect the weak, not to reign over them."));
            sp.m_213846_(Component.m_237113_("§bSomething settles in you. The weak are worth protecting."));
            Scoreboard board = sp.m_36329_();
            Objective obj = board.m_83477_("un_origin.reputation");
            if (obj != null) board.m_83471_(sp.m_6302_(), obj).m_83393_(15);
        }
        // Both paths return the same stack, and the code never shrinks it, so the book is not used
        // up.
        return InteractionResultHolder.m_19090_(stack);
    }
}
