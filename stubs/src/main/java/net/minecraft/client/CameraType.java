// Stand-in for Minecraft's CameraType: only the members un_origin calls.
package net.minecraft.client;

public enum CameraType {}
