package org.bukkit.block;

/**
 * Stand-in for Bukkit's BlockState (not the real one): a snapshot of one block.
 */
public class BlockState {
    protected final Block block;

    BlockState(Block block) {
        this.block = block;
    }

    /**
     * Writes the snapshot back; a plain block has nothing beyond the data its block keeps.
     */
    public boolean update(boolean force, boolean applyPhysics) {
        // Always true in this stub, unlike Bukkit, which returns false when the block's type
        // changed and force is false.
        return true;
    }
}
