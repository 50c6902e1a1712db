// Stand-in for the Minecraft server's chat component, as far as plain text names go.
package net.minecraft.network.chat;

/**
 * A text component holding plain text.
 */
public final class Component {

    private final String text;

    private Component(String text) {
        this.text = text;
    }

    public static Component literal(String text) {
        return new Component(text);
    }

    @Override
    public String toString() {
        return '"' + text + '"';
    }
}
