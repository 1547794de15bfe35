package dev.beltatix.conicArena;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Base64;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.io.BukkitObjectInputStream;
import org.bukkit.util.io.BukkitObjectOutputStream;

/**
 * Turns an inventory's slots into one Base64 string and back; the two methods share one stream
 * layout.
 */
public class ContainerSerializer {

    /**
     * Writes the slot count, then every slot's item (null for an empty slot), all Base64-encoded.
     * deserializeInventory must read them in exactly this order. Returns null on an I/O failure.
     */
    public static String serializeInventory(Inventory inventory) {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            BukkitObjectOutputStream dataOutput = new BukkitObjectOutputStream(outputStream);
            ItemStack[] contents = inventory.getContents();
            // The count lets the reader size its array: a 27-slot chest writes 27, then 27
            // objects.
            dataOutput.writeInt(contents.length);
            for (ItemStack item : contents) {
                dataOutput.writeObject(item);
            }
            // Closing flushes the object stream's buffer; calling toByteArray before this could
            // miss the last bytes.
            dataOutput.close();

            return Base64.getEncoder().encodeToString(outputStream.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads the slots in the same order serializeInventory writes them. Returns null on bad data
     * or an unknown class.
     */
    public static ItemStack[] deserializeInventory(String data) {
        try {
            ByteArrayInputStream inputStream = new ByteArrayInputStream(Base64.getDecoder().decode(data));
            BukkitObjectInputStream dataInput = new BukkitObjectInputStream(inputStream);
            ItemStack[] items = new ItemStack[dataInput.readInt()];
            for (int i = 0; i < items.length; i++) {
                // An empty slot comes back as null, so each item keeps its slot position.
                items[i] = (ItemStack) dataInput.readObject();
            }
            dataInput.close();

            return items;
        } catch (IOException | ClassNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }
}
