// Stand-in for Minecraft's net.minecraft.network.chat.MutableComponent.
package net.minecraft.network.chat;

import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

import org.jspecify.annotations.Nullable;

public class MutableComponent implements Component {
    private final @Nullable String key;
    private final @Nullable String text;
    private final Object[] args;
    private Style style = Style.EMPTY;

    MutableComponent(@Nullable String key, @Nullable String text, Object[] args) {
        this.key = key;
        this.text = text;
        this.args = args;
    }

    public @Nullable String getKey() {
        return key;
    }

    @Override
    public Style getStyle() {
        return style;
    }

    public MutableComponent withStyle(ChatFormatting format) {
        style = style.applyFormat(format);
        return this;
    }

    public MutableComponent withStyle(UnaryOperator<Style> modifier) {
        style = modifier.apply(style);
        return this;
    }

    @Override
    public String getString() {
        if (key == null) {
            return text;
        }
        // Only plain %s placeholders are filled; positional %1$s forms and %% escapes stay
        // literal, whereas Minecraft's translation handles both.
        String[] parts = Language.getInstance().getOrDefault(key).split("%s", -1);
        StringBuilder out = new StringBuilder(parts[0]);
        for (int i = 1; i < parts.length; i++) {
            Object arg = i <= args.length ? args[i - 1] : "%s";
            out.append(arg instanceof Component component ? component.getString() : arg).append(parts[i]);
        }
        return out.toString();
    }
}
