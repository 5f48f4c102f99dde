// Stand-in for Fabric Loader's DedicatedServerModInitializer (no registry serves Fabric Loader).
package net.fabricmc.api;

@FunctionalInterface
public interface DedicatedServerModInitializer {
    void onInitializeServer();
}
