/*
 * Builds a NeoForge server config spec with three link settings and exposes read-only getters for
 * them. The static block builds SPEC once, when the class loads. Each getter reads the current
 * value on every call.
 */
package dev.taldero.ccwirelessperipheral.config;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.ModConfigSpec;

public final class ServerConfig {
    public static final String DEFAULT_LINK_COST_ITEM = "create:transmitter";

    public static final ModConfigSpec SPEC;

    private static final ModConfigSpec.BooleanValue CONSUME_ITEM_PER_LINK;
    private static final ModConfigSpec.ConfigValue<String> LINK_COST_ITEM;
    private static final ModConfigSpec.IntValue MAX_LINKS_PER_COMPUTER;

    static {
        ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

        // push and pop place the three keys under a "links" section, and pop must come before
        // build.
        builder.push("links");
        CONSUME_ITEM_PER_LINK = builder
                .comment(
                        "Whether creating a link consumes one configured item from the player's inventory.",
                        "Creative-mode players never consume an item and their links do not refund one."
                )
                .translation("config.cc_wireless_peripheral_sable.consume_item_per_link")
                .define("consumeItemPerLink", true);
        // The validator isValidItemId accepts only strings that ResourceLocation.tryParse can
        // read, which matches the parse done in linkCostItemId.
        LINK_COST_ITEM = builder
                .comment(
                        "Registry id of the item consumed for each new link when consumeItemPerLink is enabled.",
                        "Every paid link remembers the exact item it consumed, so changing this value does not alter existing refunds."
                )
                .translation("config.cc_wireless_peripheral_sable.link_cost_item")
                .define("linkCostItem", DEFAULT_LINK_COST_ITEM, ServerConfig::isValidItemId);
        // The range runs from 0 to Integer.MAX_VALUE, and the default of 0 means unlimited, as the
        // comment text states.
        MAX_LINKS_PER_COMPUTER = builder
                .comment("Maximum number of links stored by one computer. Set to 0 for unlimited links.")
                .translation("config.cc_wireless_peripheral_sable.max_links_per_computer")
                .defineInRange("maxLinksPerComputer", 0, 0, Integer.MAX_VALUE);
        builder.pop();

        SPEC = builder.build();
    }

    private ServerConfig() {
    }

    public static boolean consumeItemPerLink() {
        return CONSUME_ITEM_PER_LINK.get();
    }

    public static ResourceLocation linkCostItemId() {
        // Parses the string on every call rather than caching it, so the result follows the
        // current config value.
        return ResourceLocation.parse(LINK_COST_ITEM.get());
    }

    public static int maxLinksPerComputer() {
        return MAX_LINKS_PER_COMPUTER.get();
    }

    private static boolean isValidItemId(final Object value) {
        // The instanceof pattern also rejects values that are not Strings, such as a number.
        return value instanceof String id && ResourceLocation.tryParse(id) != null;
    }
}
