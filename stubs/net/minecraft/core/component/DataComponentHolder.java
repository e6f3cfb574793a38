// Stand-in for Minecraft's net.minecraft.core.component.DataComponentHolder.
package net.minecraft.core.component;

import org.jspecify.annotations.Nullable;

public interface DataComponentHolder {
    @Nullable <T> T get(DataComponentType<? extends T> type);
}
