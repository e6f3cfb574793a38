// Stand-in for FML's net.neoforged.fml.config.IConfigSpec.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.core.UnmodifiableConfig;

import org.jspecify.annotations.Nullable;

public interface IConfigSpec {
    void acceptConfig(@Nullable UnmodifiableConfig config);
}
