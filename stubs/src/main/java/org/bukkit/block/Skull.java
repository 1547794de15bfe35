package org.bukkit.block;

import org.bukkit.OfflinePlayer;
import org.bukkit.profile.PlayerProfile;

/**
 * Stand-in for Bukkit's Skull state (not the real one): a head's owner and profile, written back
 * by update.
 */
public class Skull extends BlockState {
    private OfflinePlayer owner;
    private PlayerProfile profile;

    Skull(Block block) {
        super(block);
        owner = block.skullOwner;
        profile = block.skullProfile;
    }

    public OfflinePlayer getOwningPlayer() {
        return owner;
    }

    public void setOwningPlayer(OfflinePlayer owner) {
        this.owner = owner;
    }

    public PlayerProfile getOwnerProfile() {
        return profile;
    }

    public void setOwnerProfile(PlayerProfile profile) {
        this.profile = profile;
    }

    @Override
    public boolean update(boolean force, boolean applyPhysics) {
        block.skullOwner = owner;
        block.skullProfile = profile;
        return true;
    }
}
