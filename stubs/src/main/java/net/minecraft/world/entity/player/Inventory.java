// Stand-in for the game's player Inventory: 36 main slots, the first 9 being the hotbar.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.item.ItemStack;

public final class Inventory {
    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(36, ItemStack.EMPTY));
    private int selectedSlot;

    public static int getSelectionSize() {
        return 9;
    }

    public List<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public ItemStack getItem(int slot) {
        return items.get(slot);
    }

    public int getSelectedSlot() {
        return selectedSlot;
    }

    public void setSelectedSlot(int slot) {
        selectedSlot = slot;
    }

    /** Puts the stack in the first empty slot; false when every slot is taken. */
    public boolean add(ItemStack stack) {
        int free = items.indexOf(ItemStack.EMPTY);
        if (free < 0) {
            return false;
        }
        items.set(free, stack);
        return true;
    }
}
