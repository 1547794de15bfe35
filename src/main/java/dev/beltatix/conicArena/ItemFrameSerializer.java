/*
 * Turns an item frame's visible, fixed and glowing flags, its held item and its facing into a
 * Base64 string, and reads such a string back into an ItemFrameData value. Both methods use one
 * fixed field order, so changing it in one place means changing it in the other, and strings saved
 * under the old order would no longer read. On an I/O failure, either method prints the stack
 * trace and returns null, so callers must check for null.
 */
package dev.beltatix.conicArena;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.entity.ItemFrame;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

public class ItemFrameSerializer {

    public static String serializeItemFrame(ItemFrame itemFrame) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);
            // The write order is the stored format: three booleans, then the item, then the facing
            // name.
            dataOutput.writeBoolean(itemFrame.isVisible());
            dataOutput.writeBoolean(itemFrame.isFixed());
            dataOutput.writeBoolean(itemFrame.isGlowing());
            dataOutput.writeObject(itemFrame.getItem());
            // Facing is stored as its enum constant name rather than as an object.
            dataOutput.writeUTF(itemFrame.getFacing().name());
            dataOutput.close();
            
            // Base64 turns the bytes into plain text that can be kept as a string.
            return Base64.getEncoder().encodeToString(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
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
            // The item comes back as an object and is cast, matching the writeObject call when
            // serializing. A ClassNotFoundException is caught below.
            ItemStack item = (ItemStack) dataInput.readObject();
            String facing = dataInput.readUTF();
            dataInput.close();
            
            return new ItemFrameData(visible, fixed, glowing, item, facing);
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * Immutable holder for the decoded values. Facing stays a string for the caller to convert.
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
