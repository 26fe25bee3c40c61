// Stand-in for the client's player input: the console's attack, use, swing, hold, look, move, sneak, sprint, key and chat lines.
package net.minecraftforge.fml.loading;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import java.util.List;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.network.chat.Component;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.threetag.palladium.power.IPowerHolder;
import net.threetag.palladium.power.PowerHolder;
import net.threetag.palladium.power.PowerManager;
import net.threetag.palladium.power.ability.AbilityInstance;

public class PlayerInput {
    static void run(Console console, String verb, String rest) {
        ServerPlayer p = console.player();
        if (p == null) throw new IllegalStateException("no player is logged in");
        String[] a = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        switch (verb) {
            case "attack" -> attack(p, target(p, rest));
            case "use" -> use(console, p, a);
            case "swing" -> swing(console, p);
            case "hold" -> hold(p, a);
            case "look" -> look(p, Float.parseFloat(a[0]), Float.parseFloat(a[1]));
            case "move" -> console.client.keys.put(p.m_20148_(), new float[] {Float.parseFloat(a[0]), Float.parseFloat(a[1])});
            case "sneak" -> p.m_20260_(a.length > 0 && a[0].equals("on"));
            case "sprint" -> p.m_6858_(a.length > 0 && a[0].equals("on"));
            case "key" -> key(p, a[0], a[1]);
            case "chat" -> chat(p, rest);
            default -> System.out.println("! unknown line: " + verb + " " + rest);
        }
    }

    /** The first entity the selector finds, as the player would run it. */
    static Entity target(ServerPlayer p, String selector) {
        try {
            List<Entity> found = EntityArgument.m_91460_().parse(new StringReader(selector)).find(p.m_20203_());
            if (found.isEmpty()) throw new IllegalArgumentException("No entity was found: " + selector);
            return found.get(0);
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    private static void attack(ServerPlayer p, Entity target) {
        p.m_5706_(target);
        p.m_6674_(InteractionHand.MAIN_HAND);
    }

    private static void swing(Console console, ServerPlayer p) {
        MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.LeftClickEmpty(console.client.mirror(p)));
        p.m_6674_(InteractionHand.MAIN_HAND);
    }

    /** Right click: on an entity, on a block (x y z, its top face) or into the air; each hand until one acts. */
    private static void use(Console console, ServerPlayer p, String[] a) {
        Entity entity = a.length == 1 ? target(p, a[0]) : null;
        BlockPos pos = a.length == 3 ? BlockPos.m_274561_(Double.parseDouble(a[0]), Double.parseDouble(a[1]), Double.parseDouble(a[2])) : null;
        for (InteractionHand hand : InteractionHand.values()) {
            if (entity != null && useOn(p, hand, entity).m_19077_()) break;
            if (pos != null && useOn(p, hand, pos).m_19077_()) break;
            ItemStack stack = p.m_21120_(hand);
            if (stack.m_41619_()) {
                MinecraftForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickEmpty(console.client.mirror(p), hand));
            } else if (useItem(p, hand).m_19077_()) {
                break;
            }
        }
        p.m_6674_(InteractionHand.MAIN_HAND);
    }

    private static InteractionResult useOn(ServerPlayer p, InteractionHand hand, Entity target) {
        PlayerInteractEvent.EntityInteract e = new PlayerInteractEvent.EntityInteract(p, hand, target);
        if (MinecraftForge.EVENT_BUS.post(e)) return e.getCancellationResult();
        return target.m_6096_(p, hand);
    }

    private static InteractionResult useOn(ServerPlayer p, InteractionHand hand, BlockPos pos) {
        PlayerInteractEvent.RightClickBlock e = new PlayerInteractEvent.RightClickBlock(p, hand, pos);
        if (MinecraftForge.EVENT_BUS.post(e)) return e.getCancellationResult();
        Level level = p.m_9236_();
        BlockState state = level.m_8055_(pos);
        // The hit is always on the block's top face, at its centre, whereas the game's client uses
        // the face and point the crosshair touches.
        BlockHitResult hit = new BlockHitResult(new Vec3(pos.m_123341_() + 0.5, pos.m_123342_() + 1, pos.m_123343_() + 0.5), Direction.UP, pos, false);
        boolean holding = !p.m_21205_().m_41619_() || !p.m_21206_().m_41619_();
        if (!(p.m_6144_() && holding)) {
            InteractionResult r = state.m_60734_().m_6227_(state, level, pos, p, hand, hit);
            if (r.m_19077_()) return r;
        }
        ItemStack stack = p.m_21120_(hand);
        if (stack.m_41720_() instanceof net.minecraftforge.common.ForgeSpawnEggItem egg) return egg.spawnOn(level, pos.m_7494_(), stack, p);
        // Only ForgeSpawnEggItem and BlockItem stacks act on a block here; any other held item
        // passes, so an item that works by being used on a block in the game does nothing through
        // this line.
        if (!(stack.m_41720_() instanceof BlockItem item)) return InteractionResult.PASS;
        BlockPos above = pos.m_7494_();
        if (!level.m_8055_(above).m_60795_()) return InteractionResult.FAIL;
        // The state is written straight into the level, so the extra steps of the game's own block
        // placement, such as its sound and placed-by callback, do not run.
        level.m_46597_(above, item.m_40614_().m_5573_(new BlockPlaceContext(level, p, hand, stack, above)));
        if (!p.m_7500_()) stack.m_41774_(1);
        return InteractionResult.SUCCESS;
    }

    private static InteractionResult useItem(ServerPlayer p, InteractionHand hand) {
        PlayerInteractEvent.RightClickItem e = new PlayerInteractEvent.RightClickItem(p, hand);
        if (MinecraftForge.EVENT_BUS.post(e)) return e.getCancellationResult();
        InteractionResultHolder<ItemStack> r = p.m_21120_(hand).m_41720_().m_7203_(p.m_9236_(), p, hand);
        p.m_21008_(hand, r.m_19095_());
        return r.m_19089_();
    }

    /** 'hold <item> [count] [offhand]': puts a new stack in the hand (minecraft:air empties it). */
    private static void hold(ServerPlayer p, String[] a) {
        ResourceLocation id = new ResourceLocation(a[0].contains(":") ? a[0] : "minecraft:" + a[0]);
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null && !id.toString().equals("minecraft:air")) throw new IllegalArgumentException("Unknown item " + id);
        int count = a.length > 1 && a[1].matches("\\d+") ? Integer.parseInt(a[1]) : 1;
        InteractionHand hand = a[a.length - 1].equals("offhand") ? InteractionHand.OFF_HAND : InteractionHand.MAIN_HAND;
        p.m_21008_(hand, item == null ? ItemStack.f_41583_ : new ItemStack(item, count));
    }

    private static void look(ServerPlayer p, float yaw, float pitch) {
        p.m_146922_(yaw);
        p.m_146926_(pitch);
        p.f_20885_ = yaw;
        p.f_20883_ = yaw;
    }

    /** 'key <power> <ability>': the ability's key is pressed for a power the player holds. */
    private static void key(ServerPlayer p, String power, String ability) {
        ResourceLocation id = new ResourceLocation(power.contains(":") ? power : "un_origin:" + power);
        IPowerHolder holder = PowerManager.getPowerHandler(p).map(h -> h.getPowerHolders().get(id)).orElse(null);
        if (!(holder instanceof PowerHolder ph)) throw new IllegalArgumentException(p.m_6302_() + " has no power " + id);
        AbilityInstance instance = ph.getAbilities().get(ability);
        if (instance == null) throw new IllegalArgumentException(id + " has no ability " + ability + " (has " + ph.getAbilities().keySet() + ")");
        instance.onKeyPressed();
    }

    /** A plain chat line: Forge's ServerChatEvent first; unless it is cancelled, everyone hears it. */
    private static void chat(ServerPlayer p, String text) {
        if (MinecraftForge.EVENT_BUS.post(new ServerChatEvent(p, Component.m_237113_(text)))) return;
        p.f_8924_.m_6846_().m_240416_(Component.m_237113_("<" + p.m_7755_().getString() + "> " + text), false);
    }
}
