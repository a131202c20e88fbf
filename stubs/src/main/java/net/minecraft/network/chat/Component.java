// Stand-in for Minecraft's chat Component: literal text with appended parts; styles are accepted and not shown.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public class Component {
    private final StringBuilder text;

    private Component(String text) {
        this.text = new StringBuilder(text);
    }

    public static Component m_237113_(String text) {
        return new Component(text);
    }

    public Component m_7220_(Component sibling) {
        text.append(sibling.getString());
        return this;
    }

    public Component m_130940_(ChatFormatting format) {
        return this;
    }

    public Component m_130944_(ChatFormatting... formats) {
        return this;
    }

    public String getString() {
        return text.toString();
    }
}
