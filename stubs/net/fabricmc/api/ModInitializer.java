// Stand-in for the host (Fabric loader and API): plain in-process behaviour.
package net.fabricmc.api;

public interface ModInitializer {
    void onInitialize();
}
