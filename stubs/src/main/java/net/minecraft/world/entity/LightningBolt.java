// Stand-in for Minecraft's LightningBolt: only the members un_origin calls.
package net.minecraft.world.entity;

public class LightningBolt extends Entity {}
