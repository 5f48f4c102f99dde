// Stand-in for Minecraft's CommonListenerCookie (no registry serves Minecraft): nothing the mod reads.
package net.minecraft.server.network;

public class CommonListenerCookie {}
