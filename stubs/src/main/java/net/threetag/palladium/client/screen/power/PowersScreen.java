// Stand-in for Palladium's PowersScreen: only the members un_origin calls.
package net.threetag.palladium.client.screen.power;

public class PowersScreen extends net.minecraft.client.gui.screens.Screen {}
