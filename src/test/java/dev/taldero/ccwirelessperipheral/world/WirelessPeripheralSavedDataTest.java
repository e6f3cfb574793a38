/*
 * Builds saved data for one computer, with its source and one link in the nether that records a
 * cost item. It saves that to a tag, loads a copy, saves again and requires both tags to be equal,
 * so every field must survive a round trip through NBT.
 */
package dev.taldero.ccwirelessperipheral.world;

import static org.junit.jupiter.api.Assertions.assertEquals;

import dev.taldero.ccwirelessperipheral.link.ComputerEndpoint;
import dev.taldero.ccwirelessperipheral.link.ComputerLinks;
import dev.taldero.ccwirelessperipheral.link.LinkedPeripheral;

import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

class WirelessPeripheralSavedDataTest {
    @Test
    void saveLoadSaveGivesTheSameTag() {
        WirelessPeripheralSavedData data = new WirelessPeripheralSavedData();
        ComputerLinks links = data.getOrCreate(4);
        links.updateSource(new ComputerEndpoint(4, Level.OVERWORLD, new BlockPos(0, 64, 0), "computercraft:computer_normal"));
        links.put(new LinkedPeripheral(UUID.randomUUID(), Level.NETHER, new BlockPos(5, 70, -2), Direction.UP,
                "minecraft:chest_0", "minecraft:chest", "minecraft:chest", Set.of("inventory"),
                Optional.of(ResourceLocation.parse("create:transmitter"))));

        // The test passes null for the save and load's second argument.
        CompoundTag saved = data.save(new CompoundTag(), null);
        // Loading a copy keeps the first tag from being changed by the load it is compared
        // against.
        CompoundTag again = WirelessPeripheralSavedData.load(saved.copy(), null).save(new CompoundTag(), null);
        assertEquals(saved, again);
    }
}
