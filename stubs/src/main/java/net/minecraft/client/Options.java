// Stand-in for Minecraft's Options: only the members un_origin calls.
package net.minecraft.client;

public class Options {
    public boolean f_92062_; // hideGui
    public boolean f_92063_; // renderDebug
    public CameraType cameraType = CameraType.FIRST_PERSON;

    /** getCameraType */
    public CameraType m_92176_() { return cameraType; }
}
