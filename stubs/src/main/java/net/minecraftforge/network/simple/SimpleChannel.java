// Stand-in for Forge's SimpleChannel: only the members un_origin calls.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

/** In-process channel: a message is encoded into a buffer and decoded again before its handler runs. */
public class SimpleChannel {
    /** The server-side player of this process's client; the console points it at the current player. */
    public static Supplier<ServerPlayer> clientPlayer = () -> null;
    /** Server messages (encoded) for players the client does not play as now, handled once it does. */
    private static final Map<UUID, List<Runnable>> PENDING = new HashMap<>();
    /** Client messages (encoded) the server has not taken yet. */
    private static final List<Runnable> TO_SERVER = new ArrayList<>();

    record Codec<M>(int id, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
                    BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Codec<?>> codecs = new HashMap<>();
    /** Messages delivered so far. */
    public int delivered;

    public SimpleChannel(ResourceLocation name) {
        this.name = name;
    }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
                                    Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        codecs.put(type, new Codec<>(index, encoder, decoder, handler));
    }

    /** Client to server: kept, with the client's player as sender, until the server takes it (handleSent). */
    public <M> void sendToServer(M message) {
        Codec<M> codec = codec(message);
        FriendlyByteBuf buf = encode(message);
        ServerPlayer sender = clientPlayer.get();
        TO_SERVER.add(() -> handle(codec, buf, sender));
    }

    /** Handles, in order, the client messages sent so far: as over a connection, after the sending call has returned. */
    public static void handleSent() {
        while (!TO_SERVER.isEmpty()) TO_SERVER.remove(0).run();
    }

    /** Server to clients: handled now when the target includes the client's player, kept for the other players it reaches. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        ServerPlayer own = clientPlayer.get();
        if (target.reaches(own)) deliver(message, null);
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            if (p == own || !target.reaches(p)) continue;
            FriendlyByteBuf buf = encode(message);
            Codec<M> codec = codec(message);
            PENDING.computeIfAbsent(p.m_20148_(), id -> new ArrayList<>()).add(() -> handle(codec, buf, null));
        }
    }

    /** Handles, in order, the messages kept for this player (the console calls it when the client plays as them). */
    public static void deliverPending(ServerPlayer player) {
        List<Runnable> queued = player == null ? null : PENDING.remove(player.m_20148_());
        if (queued != null) queued.forEach(Runnable::run);
    }

    private <M> void deliver(M message, ServerPlayer sender) {
        handle(codec(message), encode(message), sender);
    }

    @SuppressWarnings("unchecked")
    private <M> Codec<M> codec(M message) {
        Codec<M> codec = (Codec<M>) codecs.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("unregistered message " + message.getClass() + " on " + name);
        return codec;
    }

    private <M> FriendlyByteBuf encode(M message) {
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec(message).encoder().accept(message, buf);
        return buf;
    }

    private <M> void handle(Codec<M> codec, FriendlyByteBuf buf, ServerPlayer sender) {
        M copy = codec.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        codec.handler().accept(copy, () -> context);
        delivered++;
    }
}
