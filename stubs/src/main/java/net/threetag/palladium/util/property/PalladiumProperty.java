// Stand-in for Palladium's PalladiumProperty: only the members un_origin calls.
package net.threetag.palladium.util.property;

import com.google.gson.JsonElement;

public abstract class PalladiumProperty<T> {
    private final String key;
    private String description;

    public PalladiumProperty(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public String getDescription() {
        return description;
    }

    /** Marks the property as settable from a power's JSON, with its documentation text. */
    public PalladiumProperty<T> configurable(String description) {
        this.description = description;
        return this;
    }

    public boolean isConfigurable() {
        return description != null;
    }

    public abstract T fromJSON(JsonElement json);
}
