// Stand-in for Forge's SimpleChannel: only the members un_origin calls.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

/** In-process channel: a message is encoded into a buffer and decoded again before its handler runs. */
public class SimpleChannel {
    /** The server-side player of this process's client; the console points it at the current player. */
    public static Supplier<ServerPlayer> clientPlayer = () -> null;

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

    /** Client to server: the handler runs with the client's player as sender. */
    public <M> void sendToServer(M message) {
        deliver(message, clientPlayer.get());
    }

    /** Server to clients: reaches this process's client when the target includes its player. */
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.reaches(clientPlayer.get())) deliver(message, null);
    }

    @SuppressWarnings("unchecked")
    private <M> void deliver(M message, ServerPlayer sender) {
        Codec<M> codec = (Codec<M>) codecs.get(message.getClass());
        if (codec == null) throw new IllegalArgumentException("unregistered message " + message.getClass() + " on " + name);
        FriendlyByteBuf buf = new FriendlyByteBuf();
        codec.encoder().accept(message, buf);
        M copy = codec.decoder().apply(buf);
        NetworkEvent.Context context = new NetworkEvent.Context(sender);
        codec.handler().accept(copy, () -> context);
        delivered++;
    }
}
