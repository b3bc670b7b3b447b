// Stand-in for the event of a chunk about to unload.
package org.bukkit.event.world;

import org.bukkit.Chunk;

public class ChunkUnloadEvent {

	private final Chunk chunk;

	public ChunkUnloadEvent(Chunk chunk) {
		this.chunk = chunk;
	}

	public Chunk getChunk() {
		return chunk;
	}
}
