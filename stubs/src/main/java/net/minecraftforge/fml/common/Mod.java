// Stand-in for Forge's Mod: only the members un_origin calls.
package net.minecraftforge.fml.common;

import java.lang.annotation.*;

@Retention(RetentionPolicy.RUNTIME)
public @interface Mod {
    Class<?> value() default Object.class;
}
