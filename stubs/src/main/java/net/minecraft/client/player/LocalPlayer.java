// Stand-in for Minecraft's LocalPlayer: only the members un_origin calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/** The player this client controls, with its movement input. */
public class LocalPlayer extends AbstractClientPlayer {
    protected final Minecraft f_108619_; // minecraft
    public Input f_108618_ = new Input(); // input

    public LocalPlayer(Minecraft minecraft, ClientLevel level, GameProfile profile) {
        super(level, profile);
        this.f_108619_ = minecraft;
    }
}
