// Stand-in for Minecraft's TicketType: only the members un_origin calls.
package net.minecraft.server.level;

public class TicketType<T> {}
