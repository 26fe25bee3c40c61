// Stand-in for Minecraft's CommandSource: where a command's feedback goes (a player's chat, the server log).
package net.minecraft.commands;

import net.minecraft.network.chat.Component;

public interface CommandSource {
    /** sendSystemMessage */
    void m_213846_(Component message);

    /** acceptsSuccess */
    default boolean m_6999_() { return true; }

    /** acceptsFailure */
    default boolean m_7028_() { return true; }

    /** shouldInformAdmins */
    default boolean m_6102_() { return false; }
}
