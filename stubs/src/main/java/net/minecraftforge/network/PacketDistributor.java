// Stand-in for Forge's PacketDistributor: only the members un_origin calls.
package net.minecraftforge.network;

import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

/** Chooses which players' clients a server message reaches. */
public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>(who -> p -> p != null && p == who.get());
    public static final PacketDistributor<Void> ALL = new PacketDistributor<>(none -> p -> p != null);

    private final Function<Supplier<T>, Predicate<ServerPlayer>> targets;

    public PacketDistributor(Function<Supplier<T>, Predicate<ServerPlayer>> targets) {
        this.targets = targets;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(targets.apply(input));
    }

    public PacketTarget noArg() {
        return new PacketTarget(targets.apply(() -> null));
    }

    /**
     * Here a target only tests server players for SimpleChannel; unlike Forge's, it holds no
     * connection and sends nothing.
     */
    public static class PacketTarget {
        private final Predicate<ServerPlayer> reaches;

        PacketTarget(Predicate<ServerPlayer> reaches) {
            this.reaches = reaches;
        }

        public boolean reaches(ServerPlayer player) {
            return reaches.test(player);
        }
    }
}
