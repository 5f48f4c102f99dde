// Stand-in for Minecraft's Component (no registry serves Minecraft): chat text.
package net.minecraft.network.chat;

public interface Component {

    static MutableComponent literal(String text) {
        return new MutableComponent(text);
    }

    String getString();
}
