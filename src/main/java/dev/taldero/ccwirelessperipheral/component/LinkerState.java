/*
 * Holds a snapshot of one computer's links: its id, its source dimension and position, a total
 * link count, and a list of LinkRenderData. The total may be larger than the list, since at most
 * MAX_SYNCED_LINKS entries are carried. CODEC handles saved data and STREAM_CODEC handles network
 * data. Both end in the compact constructor, which checks ranges and fills in a missing total.
 */
package dev.taldero.ccwirelessperipheral.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public record LinkerState(
        int computerId,
        ResourceLocation sourceDimension,
        BlockPos sourcePos,
        int totalLinkCount,
        List<LinkRenderData> links
) {
    /**
     * Limits the number of list entries; the constructor checks it and so does the stream decoder,
     * before it allocates.
     */
    public static final int MAX_SYNCED_LINKS = 4096;

    private static final Codec<BlockPos> BLOCK_POS_CODEC = Codec.LONG.xmap(BlockPos::of, BlockPos::asLong);

    /**
     * "total_link_count" may be absent. It then decodes as -1, which the constructor turns into
     * links.size().
     */
    public static final Codec<LinkerState> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.INT.fieldOf("computer_id").forGetter(LinkerState::computerId),
            ResourceLocation.CODEC.fieldOf("source_dimension").forGetter(LinkerState::sourceDimension),
            BLOCK_POS_CODEC.fieldOf("source_pos").forGetter(LinkerState::sourcePos),
            Codec.INT.optionalFieldOf("total_link_count", -1).forGetter(LinkerState::totalLinkCount),
            LinkRenderData.CODEC.listOf().fieldOf("links").forGetter(LinkerState::links)
    ).apply(instance, LinkerState::new));

    /**
     * Writes a varint computer id, the dimension, the packed source position, a varint total, a
     * varint list size, then each link; the decoder reads in the same order.
     */
    public static final StreamCodec<FriendlyByteBuf, LinkerState> STREAM_CODEC = StreamCodec.of(
            (buffer, value) -> {
                buffer.writeVarInt(value.computerId);
                ResourceLocation.STREAM_CODEC.encode(buffer, value.sourceDimension);
                buffer.writeLong(value.sourcePos.asLong());
                buffer.writeVarInt(value.totalLinkCount);
                buffer.writeVarInt(value.links.size());
                for (LinkRenderData link : value.links) {
                    LinkRenderData.STREAM_CODEC.encode(buffer, link);
                }
            },
            buffer -> {
                int computerId = buffer.readVarInt();
                ResourceLocation sourceDimension = ResourceLocation.STREAM_CODEC.decode(buffer);
                BlockPos sourcePos = BlockPos.of(buffer.readLong());
                int totalLinkCount = buffer.readVarInt();
                // The encoder always writes the constructor's non-negative total, so a negative
                // value here is rejected rather than being replaced by the list size as the
                // constructor would.
                if (totalLinkCount < 0) {
                    throw new IllegalArgumentException("Invalid wireless linker total link count: " + totalLinkCount);
                }
                int syncedLinkCount = buffer.readVarInt();
                // Checked before new ArrayList(syncedLinkCount), so an oversized count such as
                // 5000 fails at once instead of reserving capacity for it.
                if (syncedLinkCount < 0 || syncedLinkCount > MAX_SYNCED_LINKS) {
                    throw new IllegalArgumentException("Invalid wireless linker synced link count: " + syncedLinkCount);
                }
                List<LinkRenderData> links = new ArrayList<>(syncedLinkCount);
                for (int i = 0; i < syncedLinkCount; i++) {
                    links.add(LinkRenderData.STREAM_CODEC.decode(buffer));
                }
                return new LinkerState(computerId, sourceDimension, sourcePos, totalLinkCount, links);
            }
    );

    public LinkerState {
        // Applies to both codecs, since every decode goes through this constructor.
        if (computerId < 0) {
            throw new IllegalArgumentException("computerId must be non-negative");
        }
        sourceDimension = Objects.requireNonNull(sourceDimension, "sourceDimension");
        sourcePos = Objects.requireNonNull(sourcePos, "sourcePos").immutable();
        // List.copyOf makes an unmodifiable copy, so later changes to the caller's list don't
        // reach the record, and it throws on null elements.
        links = List.copyOf(Objects.requireNonNull(links, "links"));
        if (links.size() > MAX_SYNCED_LINKS) {
            throw new IllegalArgumentException("Too many wireless links to sync: " + links.size());
        }
        // A negative total means none was stored; fall back to the synced count.
        if (totalLinkCount < 0) {
            totalLinkCount = links.size();
        }
        // For example, a total of 10 with 5 synced links is accepted, meaning 5 links were left
        // out, while a total of 3 with 5 links is rejected.
        if (totalLinkCount < links.size()) {
            throw new IllegalArgumentException("totalLinkCount must be at least the synced link count");
        }
    }
}
