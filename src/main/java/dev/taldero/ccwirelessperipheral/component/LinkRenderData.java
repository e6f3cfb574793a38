/*
 * Describes one link endpoint as a UUID, a dimension id, a block position and a side, in a form
 * that can be saved through a Codec and sent over the network through a StreamCodec. CODEC writes
 * these as named fields, while STREAM_CODEC writes them in a fixed binary order. The compact
 * constructor rejects nulls on both paths, and from() builds an instance from a LinkedPeripheral.
 */
package dev.taldero.ccwirelessperipheral.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import dev.taldero.ccwirelessperipheral.link.LinkedPeripheral;

import java.util.Objects;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.resources.ResourceLocation;

public record LinkRenderData(UUID id, ResourceLocation dimension, BlockPos pos, Direction side) {
    /**
     * Stores the UUID as a map of two longs named "most" and "least"; decoding passes them back to
     * the UUID(long, long) constructor in the same order.
     */
    private static final Codec<UUID> UUID_CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.LONG.fieldOf("most").forGetter(UUID::getMostSignificantBits),
            Codec.LONG.fieldOf("least").forGetter(UUID::getLeastSignificantBits)
    ).apply(instance, UUID::new));

    /**
     * Packs the position into one long with asLong, and BlockPos.of unpacks it.
     */
    private static final Codec<BlockPos> BLOCK_POS_CODEC = Codec.LONG.xmap(BlockPos::of, BlockPos::asLong);
    private static final Codec<Direction> DIRECTION_CODEC = Codec.INT.xmap(
            Direction::from3DDataValue,
            Direction::get3DDataValue
    );

    public static final Codec<LinkRenderData> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            UUID_CODEC.fieldOf("id").forGetter(LinkRenderData::id),
            ResourceLocation.CODEC.fieldOf("dimension").forGetter(LinkRenderData::dimension),
            BLOCK_POS_CODEC.fieldOf("pos").forGetter(LinkRenderData::pos),
            DIRECTION_CODEC.fieldOf("side").forGetter(LinkRenderData::side)
    ).apply(instance, LinkRenderData::new));

    /**
     * Field order on the wire is two UUID longs, the dimension, the packed position long, then one
     * side byte, and the decoder reads in exactly that order. Java evaluates constructor arguments
     * left to right, so the first readLong becomes the most significant bits.
     */
    public static final StreamCodec<FriendlyByteBuf, LinkRenderData> STREAM_CODEC = StreamCodec.of(
            (buffer, value) -> {
                buffer.writeLong(value.id.getMostSignificantBits());
                buffer.writeLong(value.id.getLeastSignificantBits());
                ResourceLocation.STREAM_CODEC.encode(buffer, value.dimension);
                buffer.writeLong(value.pos.asLong());
                // A direction's 3D data value fits in a byte, and it is read back with
                // readUnsignedByte.
                buffer.writeByte(value.side.get3DDataValue());
            },
            buffer -> new LinkRenderData(
                    new UUID(buffer.readLong(), buffer.readLong()),
                    ResourceLocation.STREAM_CODEC.decode(buffer),
                    BlockPos.of(buffer.readLong()),
                    Direction.from3DDataValue(buffer.readUnsignedByte())
            )
    );

    public LinkRenderData {
        id = Objects.requireNonNull(id, "id");
        dimension = Objects.requireNonNull(dimension, "dimension");
        // immutable() keeps a mutable BlockPos passed in from changing the stored position
        // afterwards.
        pos = Objects.requireNonNull(pos, "pos").immutable();
        side = Objects.requireNonNull(side, "side");
    }

    public static LinkRenderData from(LinkedPeripheral link) {
        // Stores only the location of the link's dimension, because the record keeps the dimension
        // as a ResourceLocation.
        return new LinkRenderData(link.id(), link.dimension().location(), link.pos(), link.side());
    }
}
