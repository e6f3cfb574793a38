// Stand-in for Minecraft's net.minecraft.core.component.DataComponentType.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

import org.jspecify.annotations.Nullable;

public interface DataComponentType<T> {
    @Nullable Codec<T> codec();

    @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

    static <T> Builder<T> builder() {
        return new Builder<>();
    }

    class Builder<T> {
        private @Nullable Codec<T> codec;
        private @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

        public Builder<T> persistent(Codec<T> codec) {
            this.codec = codec;
            return this;
        }

        public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> codec) {
            this.streamCodec = codec;
            return this;
        }

        /**
         * A missing stream codec stays null here, while Minecraft derives one from the persistent
         * codec and throws when both are missing.
         */
        public DataComponentType<T> build() {
            Codec<T> persistentCodec = codec;
            StreamCodec<? super RegistryFriendlyByteBuf, T> networkCodec = streamCodec;
            return new DataComponentType<>() {
                @Override
                public @Nullable Codec<T> codec() {
                    return persistentCodec;
                }

                @Override
                public @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
                    return networkCodec;
                }
            };
        }
    }
}
