/*
 * Stores king and jack identities (id, name and the king's logout time) as world saved data under
 * one name. get loads the record from storage, or creates an empty one, while load and m_7176_
 * convert it to and from NBT.
 */
package com.fenveto.unorigin.events;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public class RoyaltyData extends SavedData {
    public UUID kingId = null;
    public String kingName = "";
    public long kingLogoutTime = -1;
    public UUID jackId = null;
    public String jackName = "";

    public static RoyaltyData get(MinecraftServer server) {
        return server.m_129783_().m_8895_()
            .m_164861_(RoyaltyData::load, RoyaltyData::new, "un_origin_royalty");
    }

    public static RoyaltyData load(CompoundTag tag) {
        RoyaltyData data = new RoyaltyData();
        // Ids are written only when set, and read only when present, so an unset id stays null
        // across a save and reload.
        if (tag.m_128403_("King")) data.kingId = tag.m_128342_("King");
        data.kingName = tag.m_128461_("KingName");
        data.kingLogoutTime = tag.m_128454_("KingLogoutTime");
        if (tag.m_128403_("Jack")) data.jackId = tag.m_128342_("Jack");
        data.jackName = tag.m_128461_("JackName");
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        if (kingId != null) tag.m_128362_("King", kingId);
        tag.m_128359_("KingName", kingName);
        tag.m_128356_("KingLogoutTime", kingLogoutTime);
        if (jackId != null) tag.m_128362_("Jack", jackId);
        tag.m_128359_("JackName", jackName);
        return tag;
    }
}
