// Stand-in for Minecraft's EntitySelector: a player name or a bare @s/@p/@a/@e, resolved against the source.
package net.minecraft.commands.arguments.selector;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

public class EntitySelector {
    private final String token;

    public EntitySelector(String token) { this.token = token; }

    public String getToken() { return token; }

    /** The entities the selector names, for this source. */
    public List<Entity> find(CommandSourceStack source) {
        List<Entity> found = new ArrayList<>();
        List<ServerPlayer> players = source.m_81377_().m_6846_().m_11314_();
        switch (token) {
            case "@s" -> { if (source.m_81373_() != null) found.add(source.m_81373_()); }
            case "@p" -> {
                ServerPlayer nearest = null;
                for (ServerPlayer p : players) {
                    if (nearest == null || p.m_20238_(source.m_81371_()) < nearest.m_20238_(source.m_81371_())) nearest = p;
                }
                if (nearest != null) found.add(nearest);
            }
            case "@a" -> found.addAll(players);
            case "@e" -> source.m_81372_().m_8583_().forEach(found::add);
            default -> {
                for (ServerPlayer p : players) if (p.m_7755_().getString().equals(token)) found.add(p);
            }
        }
        return found;
    }
}
