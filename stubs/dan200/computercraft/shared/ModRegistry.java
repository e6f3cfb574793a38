// Stand-in for CC:Tweaked's dan200.computercraft.shared.ModRegistry: the normal computer and chest peripherals.
package dan200.computercraft.shared;

import dan200.computercraft.api.peripheral.PeripheralCapability;
import dan200.computercraft.shared.computer.blocks.ComputerBlock;
import dan200.computercraft.shared.peripheral.generic.GenericPeripheral;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;

public final class ModRegistry {
    public static final Block COMPUTER_NORMAL = Registry.register(
            BuiltInRegistries.BLOCK, ResourceLocation.fromNamespaceAndPath("computercraft", "computer_normal"), new ComputerBlock());

    private ModRegistry() {
    }

    public static void register() {
        // Only chests get a peripheral in this stub; CC:Tweaked gives generic peripherals to other
        // inventory blocks too.
        PeripheralCapability.get().registerBlock(
                (level, pos, state, blockEntity, side) -> blockEntity instanceof ChestBlockEntity chest ? new GenericPeripheral(chest) : null,
                Blocks.CHEST);
    }
}
