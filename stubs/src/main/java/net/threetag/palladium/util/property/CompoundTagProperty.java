// Stand-in for Palladium's CompoundTagProperty: only the members un_origin calls.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import java.util.Map;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NumericTag;
import net.minecraft.nbt.StringTag;

public class CompoundTagProperty extends PalladiumProperty<CompoundTag> {
    public CompoundTagProperty(String key) {
        super(key);
    }

    /** Reads a JSON object: strings, booleans, whole numbers (int), other numbers (double), nested objects, and lists
     *  (such as "Tags": ["a"]) of strings, numbers (double) and objects. */
    @Override
    public CompoundTag fromJSON(JsonElement json) {
        CompoundTag tag = new CompoundTag();
        for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) {
                tag.m_128365_(e.getKey(), fromJSON(v));
            } else if (v.isJsonArray()) {
                ListTag list = new ListTag();
                for (JsonElement x : v.getAsJsonArray()) list.add(x.isJsonObject() ? fromJSON(x)
                        : x.getAsJsonPrimitive().isString() ? StringTag.m_129297_(x.getAsString()) : new NumericTag(x.getAsDouble()));
                tag.m_128365_(e.getKey(), list);
            } else if (v.isJsonPrimitive()) {
                JsonPrimitive p = v.getAsJsonPrimitive();
                if (p.isBoolean()) tag.m_128379_(e.getKey(), p.getAsBoolean());
                else if (p.isString()) tag.m_128359_(e.getKey(), p.getAsString());
                else if (p.getAsDouble() == (int) p.getAsDouble()) tag.m_128405_(e.getKey(), p.getAsInt());
                else tag.m_128347_(e.getKey(), p.getAsDouble());
            }
        }
        return tag;
    }
}
