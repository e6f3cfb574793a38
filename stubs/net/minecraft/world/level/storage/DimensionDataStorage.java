// Stand-in for Minecraft's net.minecraft.world.level.storage.DimensionDataStorage: one NBT file per SavedData.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
    };

    private final Map<String, SavedData> cache = new LinkedHashMap<>();
    private final Path dataFolder;

    public DimensionDataStorage(Path dataFolder) {
        this.dataFolder = dataFolder;
    }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        return (T) cache.computeIfAbsent(name, key -> {
            Path file = getDataFile(key);
            if (!Files.exists(file)) {
                return factory.constructor().get();
            }
            try {
                return factory.deserializer().apply(NbtIo.read(file).getCompound("data"), REGISTRIES);
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
        });
    }

    public Path getDataFile(String name) {
        return dataFolder.resolve(name + ".dat");
    }

    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) {
                return;
            }
            CompoundTag tag = new CompoundTag();
            tag.put("data", data.save(new CompoundTag(), REGISTRIES));
            try {
                Files.createDirectories(dataFolder);
                // Written uncompressed and without a data version, whereas Minecraft saves each
                // file gzip-compressed with a DataVersion tag, so files from one don't load in the
                // other.
                NbtIo.write(tag, getDataFile(name));
            } catch (IOException error) {
                throw new UncheckedIOException(error);
            }
            data.setDirty(false);
        });
    }
}
