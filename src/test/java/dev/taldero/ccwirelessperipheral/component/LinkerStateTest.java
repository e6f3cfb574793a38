/*
 * Checks the two codecs of LinkerState. The NBT codec must round-trip a full state and fall back
 * to a total of 1 when the total key is missing. The network stream codec must round-trip the same
 * state and throw IllegalArgumentException for a negative total, or for a synced count above the
 * limit, using buffers built by hand.
 */
package dev.taldero.ccwirelessperipheral.component;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

import org.junit.jupiter.api.Test;

class LinkerStateTest {
    private static final ResourceLocation OVERWORLD = ResourceLocation.parse("minecraft:overworld");

    private static LinkerState state() {
        // The link lies in another dimension, at coordinates near the world's limits and at the
        // lowest y, so the packed position must keep large negative and positive values.
        LinkRenderData link = new LinkRenderData(UUID.randomUUID(), ResourceLocation.parse("minecraft:the_nether"),
                new BlockPos(-30_000, -64, 29_999), Direction.WEST);
        // The fields are the selected computer id 7, its dimension and position, a total link
        // count of 5, and one synced link.
        return new LinkerState(7, OVERWORLD, new BlockPos(1, 2, 3), 5, List.of(link));
    }

    @Test
    void codecRoundTripsAndDefaultsAMissingTotal() {
        LinkerState state = state();
        CompoundTag tag = (CompoundTag) LinkerState.CODEC.encodeStart(NbtOps.INSTANCE, state).getOrThrow();
        assertEquals(state, LinkerState.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow());

        // With the total removed, parsing yields 1, which here matches the single synced link.
        tag.remove("total_link_count");
        assertEquals(1, LinkerState.CODEC.parse(NbtOps.INSTANCE, tag).getOrThrow().totalLinkCount());
    }

    @Test
    void streamCodecRoundTripsAndRefusesBadCounts() {
        LinkerState state = state();
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        LinkerState.STREAM_CODEC.encode(buffer, state);
        assertEquals(state, LinkerState.STREAM_CODEC.decode(buffer));

        assertThrows(IllegalArgumentException.class, () -> LinkerState.STREAM_CODEC.decode(header(-1, 0)));
        // A total of 5000 with a synced count of 4097 is refused. The first case refuses a
        // negative total of -1.
        assertThrows(IllegalArgumentException.class, () -> LinkerState.STREAM_CODEC.decode(header(5000, 4097)));
    }

    /**
     * Writes only the leading fields, in the order the stream codec reads them: computer id 3,
     * dimension, packed position, total, synced count. No link entries follow, so decoding must
     * fail on the counts alone.
     */
    private static FriendlyByteBuf header(int total, int synced) {
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        buffer.writeVarInt(3);
        ResourceLocation.STREAM_CODEC.encode(buffer, OVERWORLD);
        buffer.writeLong(BlockPos.of(0L).asLong());
        buffer.writeVarInt(total);
        buffer.writeVarInt(synced);
        return buffer;
    }
}
