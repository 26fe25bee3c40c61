// Stand-in for Forge's EntityJoinLevelEvent: only the members un_origin calls.
package net.minecraftforge.event.entity;

public class EntityJoinLevelEvent extends EntityEvent {}
