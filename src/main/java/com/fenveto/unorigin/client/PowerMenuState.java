package com.fenveto.unorigin.client;

import com.fenveto.unorigin.network.TrainingActionPacket;
import com.fenveto.unorigin.network.UnOriginNetwork;

import net.minecraft.client.Minecraft;

/**
 * Central state holder for the power-menu redesign.
 * Controls whether the redesign is active and the currently selected tab.
 */
public class PowerMenuState {
    /** When true, the PowersScreen renders the redesigned layout. */
    public static boolean redesign=true;
    /** 0 = Info, 1 = Style, 2 = Stats. */
    public static int tab=0;
    /** Selected style sub-tab. */
    public static int styleTab=0;

    /** Design size of the redesigned panel. */
    public static final int PANEL_W=420;
    public static final int PANEL_H=340;
    /** Margin from the right screen edge to the panel's right edge. */
    public static final int EDGE_MARGIN=16;

    /** Returns the x-offset (pixels, in unscaled coordinates) needed to shift the
     *  screen-anchored widgets so the panel sits near the right edge. */
    public static float offsetX(int sWidth){
        // With the redesign off, there is no shift. Example at width 1280: 1264 - 210 - 640 = 414
        // px to the right.
        if(!redesign)return 0;
        int panelRight=sWidth-EDGE_MARGIN;
        return panelRight-PANEL_W/2f-sWidth/2f;
    }

    /** Sends a training action with its argument to the server. */
    public static void sendTraining(int action, int arg){
        UnOriginNetwork.CHANNEL.sendToServer(new TrainingActionPacket(action,arg));
    }

    /** Requests the skill-tree state sync from the server. */
    public static void requestSync(){
        // Action 0 with argument 0 is the sync request. The buttons send actions 1 to 3.
        UnOriginNetwork.CHANNEL.sendToServer(new TrainingActionPacket(0,0));
    }

    /** Opens the customization screen. */
    public static void openCustomization(){
        Minecraft.m_91087_().m_91152_(new CustomizationScreen());
    }
}
