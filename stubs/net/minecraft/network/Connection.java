// Stand-in for Minecraft's Connection (no registry serves Minecraft): the stand-in server's players have no network.
package net.minecraft.network;

public class Connection {}
