// Stand-in for a chunk of a world: 16 by 16 blocks that the server loads and unloads.
package org.bukkit;

public class Chunk {

	private final int x, z;
	private boolean forceLoaded;

	public Chunk(int x, int z) {
		this.x = x;
		this.z = z;
	}

	public boolean isForceLoaded() {
		return forceLoaded;
	}

	/**
	 * Only stores and logs; Bukkit keeps the chunk loaded.
	 */
	public void setForceLoaded(boolean forced) {
		forceLoaded = forced;
		Server.log(this + " force-loaded: " + forced);
	}

	@Override
	public String toString() {
		return "chunk " + x + "," + z;
	}
}
