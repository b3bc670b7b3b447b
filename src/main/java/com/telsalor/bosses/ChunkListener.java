/*
 * When a chunk unloads, any tracked boss whose entity is in that chunk has the chunk marked
 * force-loaded, keeping the boss's area loaded afterwards.
 */
package com.telsalor.bosses;

import org.bukkit.Chunk;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.world.ChunkUnloadEvent;

public class ChunkListener implements Listener {

    @EventHandler
    public void onChunkUnload(ChunkUnloadEvent event) {
        if (Main.bosses.isEmpty()) return;
        for (int i = 0; i < Main.bosses.size(); i++) {
            Chunk c = Main.bosses.get(i).getEntity().getLocation().getChunk();
            if (event.getChunk() == c) {
                event.getChunk().setForceLoaded(true);
            }
        }
    }
}
