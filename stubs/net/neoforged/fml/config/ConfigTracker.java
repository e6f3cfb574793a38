// Stand-in for FML's net.neoforged.fml.config.ConfigTracker: reads each config's TOML file when its side loads.
package net.neoforged.fml.config;

import com.electronwill.nightconfig.toml.TomlParser;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.ModContainer;

public class ConfigTracker {
    public static final ConfigTracker INSTANCE = new ConfigTracker();

    private final List<ModConfig> configs = new ArrayList<>();

    public ModConfig registerConfig(ModConfig.Type type, IConfigSpec spec, ModContainer container, String fileName) {
        ModConfig config = new ModConfig(type, spec, container, fileName);
        configs.add(config);
        return config;
    }

    public List<ModConfig> configs() {
        return configs;
    }

    public void loadConfigs(ModConfig.Type type, Path configBasePath) {
        for (ModConfig config : configs) {
            if (config.getType() != type) {
                continue;
            }
            Path file = configBasePath.resolve(config.getFileName());
            if (!Files.exists(file)) {
                // A missing file hands the spec null; FML instead writes a default file and loads
                // that.
                config.getSpec().acceptConfig(null);
                continue;
            }
            try (Reader reader = Files.newBufferedReader(file)) {
                config.getSpec().acceptConfig(new TomlParser().parse(reader));
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        }
    }
}
