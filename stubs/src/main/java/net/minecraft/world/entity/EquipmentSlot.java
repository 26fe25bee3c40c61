// Stand-in for Minecraft's EquipmentSlot: only the members un_origin calls.
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
