// Stand-in for Minecraft's net.minecraft.network.chat.Style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

import org.jspecify.annotations.Nullable;

public final class Style {
    public static final Style EMPTY = new Style(null, false, null, null, null);

    private final @Nullable ChatFormatting color;
    private final boolean underlined;
    private final @Nullable ClickEvent clickEvent;
    private final @Nullable HoverEvent hoverEvent;
    private final @Nullable String insertion;

    private Style(@Nullable ChatFormatting color, boolean underlined, @Nullable ClickEvent clickEvent,
            @Nullable HoverEvent hoverEvent, @Nullable String insertion) {
        this.color = color;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
        this.insertion = insertion;
    }

    public Style withClickEvent(@Nullable ClickEvent event) {
        return new Style(color, underlined, event, hoverEvent, insertion);
    }

    public Style withHoverEvent(@Nullable HoverEvent event) {
        return new Style(color, underlined, clickEvent, event, insertion);
    }

    public Style withInsertion(@Nullable String text) {
        return new Style(color, underlined, clickEvent, hoverEvent, text);
    }

    /**
     * Every format but UNDERLINE becomes the colour, even BOLD or RESET; Minecraft sets flags,
     * RESET gives EMPTY.
     */
    public Style applyFormat(ChatFormatting format) {
        return format == ChatFormatting.UNDERLINE ? new Style(color, true, clickEvent, hoverEvent, insertion)
                : new Style(format, underlined, clickEvent, hoverEvent, insertion);
    }
}
