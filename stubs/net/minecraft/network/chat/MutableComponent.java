package net.minecraft.network.chat;

import java.util.Arrays;
import java.util.IllegalFormatException;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

/** Stand-in for Minecraft 26.1's MutableComponent; styles are not drawn here. */
public final class MutableComponent implements Component {
    private final String text;
    private final Object[] args;

    /** With args it is a translation key, filled in from the loaded language. */
    MutableComponent(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    @Override
    public String getString() {
        if (args == null) return text;
        String pattern = Language.getInstance().getOrDefault(text);
        try {
            return String.format(pattern, Arrays.stream(args)
                    .map(arg -> arg instanceof Component component ? component.getString() : arg).toArray());
        } catch (IllegalFormatException e) {
            return pattern;
        }
    }

    @Override
    public MutableComponent copy() { return new MutableComponent(text, args); }

    public MutableComponent withStyle(ChatFormatting... formats) { return this; }
}
