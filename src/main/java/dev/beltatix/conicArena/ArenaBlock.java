/*
 * Holds one captured block as plain values (coordinates, material, block data string, optional
 * skull owner UUID and skin URL, and Base64 item frame records) and builds such a record from a
 * live block. fromBlock reads the block state and the item frames in its cell, each part gated by
 * its own config switch. serializeItemFrame turns each frame into a Base64 string, and
 * deserializeItemFrame reads those strings back into ItemFrameData in the same field order.
 */
package dev.beltatix.conicArena;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.Skull;
import org.bukkit.entity.Entity;
import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.ItemStack;
import org.bukkit.profile.PlayerProfile;
import org.bukkit.profile.PlayerTextures;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class ArenaBlock {
    private final int x;
    private final int y;
    private final int z;
    private final Material material;
    private final String blockData;
    private final String skullOwner;
    private final String skullTexture;
    private final List<String> itemFramesData;

    public ArenaBlock(int x, int y, int z, Material material, String blockData, String skullOwner, String skullTexture, List<String> itemFramesData) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.material = material;
        this.blockData = blockData;
        this.skullOwner = skullOwner;
        this.skullTexture = skullTexture;
        // A null frame list becomes an empty one, so getItemFramesData never returns null.
        this.itemFramesData = itemFramesData != null ? itemFramesData : new ArrayList<>();
    }

    /**
     * The shorter forms leave the skull fields null and the frame list empty, as for blocks read
     * back from an arena file.
     */
    public ArenaBlock(int x, int y, int z, Material material, String blockData) {
        this(x, y, z, material, blockData, null, null, new ArrayList<>());
    }

    public ArenaBlock(int x, int y, int z, Material material, String blockData, String skullOwner, String skullTexture) {
        this(x, y, z, material, blockData, skullOwner, skullTexture, new ArrayList<>());
    }

    public static ArenaBlock fromBlock(Block block, ConfigManager config) {
        String skullOwner = null;
        String skullTexture = null;
        List<String> itemFramesData = new ArrayList<>();

        if (block.getState() instanceof Skull) {
            Skull skull = (Skull) block.getState();
            
            // The owner is kept as its UUID string, and only when the skull-owner switch is on.
            if (config.isSkullOwnerEnabled() && skull.getOwningPlayer() != null) {
                skullOwner = skull.getOwningPlayer().getUniqueId().toString();
            }
            
            if (config.isSkullTextureEnabled() && skull.getOwnerProfile() != null) {
                PlayerProfile profile = skull.getOwnerProfile();
                PlayerTextures textures = profile.getTextures();
                // The skin is kept as its URL text, which applyBlockData turns back into a URL on
                // reset.
                if (textures.getSkin() != null) {
                    skullTexture = textures.getSkin().toString();
                }
            }
        }

        if (config.isItemFrameSavingEnabled()) {
            // The query box is centred on the block's middle with half-size 0.5, so it covers the
            // block's own cell; each item frame whose box meets that cell is recorded, and frames
            // that fail to serialize are dropped.
            for (Entity entity : block.getWorld().getNearbyEntities(block.getLocation().add(0.5, 0.5, 0.5), 0.5, 0.5, 0.5)) {
                if (entity instanceof ItemFrame itemFrame) {
                    String serialized = serializeItemFrame(itemFrame);
                    if (serialized != null) {
                        itemFramesData.add(serialized);
                    }
                }
            }
        }

        return new ArenaBlock(
                block.getX(),
                block.getY(),
                block.getZ(),
                block.getType(),
                block.getBlockData().getAsString(),
                skullOwner,
                skullTexture,
                itemFramesData
        );
    }

    private static String serializeItemFrame(ItemFrame itemFrame) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);

            // The field order here (visible, fixed, glowing, item, facing) is the exact order
            // deserializeItemFrame reads; changing one side alone misreads every stored frame.
            dataOutput.writeBoolean(itemFrame.isVisible());
            dataOutput.writeBoolean(itemFrame.isFixed());
            dataOutput.writeBoolean(itemFrame.isGlowing());
            dataOutput.writeObject(itemFrame.getItem());
            // Facing is stored as the enum constant name, e.g. "NORTH".
            dataOutput.writeUTF(itemFrame.getFacing().name());

            dataOutput.close();
            // Closing first flushes the object stream into the byte buffer; Base64 turns the bytes
            // into text so each record fits in the string list.
            return Base64.getEncoder().encodeToString(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            // Null tells fromBlock to skip this frame.
            return null;
        }
    }

    public static ItemFrameData deserializeItemFrame(String data) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64.getDecoder().decode(data));
            BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream);

            boolean visible = dataInput.readBoolean();
            boolean fixed = dataInput.readBoolean();
            boolean glowing = dataInput.readBoolean();
            // The item comes back through Bukkit's object stream, which restores ItemStack through
            // Bukkit's own serialization.
            ItemStack item = (ItemStack) dataInput.readObject();
            String facing = dataInput.readUTF();

            dataInput.close();
            return new ItemFrameData(visible, fixed, glowing, item, facing);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            // Null on a read or class failure, so callers must check the result.
            return null;
        }
    }

    public int getX() { return x; }
    public int getY() { return y; }
    public int getZ() { return z; }
    public Material getMaterial() { return material; }
    public String getBlockData() { return blockData; }
    public String getSkullOwner() { return skullOwner; }
    public String getSkullTexture() { return skullTexture; }
    public List<String> getItemFramesData() { return itemFramesData; }
    /**
     * True when either skull field was saved; applyBlockData checks it before touching the skull
     * state.
     */
    public boolean hasSkullData() { return skullOwner != null || skullTexture != null; }
    public boolean hasItemFrames() { return itemFramesData != null && !itemFramesData.isEmpty(); }

    /**
     * Decoded view of one frame record; facing stays the stored name for the caller to convert.
     */
    public static class ItemFrameData {
        private final boolean visible;
        private final boolean fixed;
        private final boolean glowing;
        private final ItemStack item;
        private final String facing;

        public ItemFrameData(boolean visible, boolean fixed, boolean glowing, ItemStack item, String facing) {
            this.visible = visible;
            this.fixed = fixed;
            this.glowing = glowing;
            this.item = item;
            this.facing = facing;
        }

        public boolean isVisible() { return visible; }
        public boolean isFixed() { return fixed; }
        public boolean isGlowing() { return glowing; }
        public ItemStack getItem() { return item; }
        public String getFacing() { return facing; }
    }
}
