// Stand-in for the game's ObjectSelectionList: rows of entries that scroll with the wheel and take clicks.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    /** Rows start 4 pixels below the list's top. */
    private static final int TOP_PADDING = 4;
    private final int itemHeight;
    private final List<E> entries = new ArrayList<>();
    private E selected;
    private double scrollAmount;

    protected ObjectSelectionList(Minecraft minecraft, int width, int height, int top, int itemHeight) {
        super(0, top, width, height, Component.literal(""));
        this.itemHeight = itemHeight;
    }

    protected int addEntry(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    protected void clearEntries() {
        entries.clear();
        selected = null;
        scrollAmount = 0;
    }

    public E getSelected() {
        return selected;
    }

    public void setSelected(E entry) {
        selected = entry;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return getX() + width / 2 - getRowWidth() / 2;
    }

    public int getRowRight() {
        return getRowLeft() + getRowWidth();
    }

    protected int scrollBarX() {
        return getRowRight() + 6;
    }

    private int maxScroll() {
        return Math.max(0, entries.size() * itemHeight + TOP_PADDING - height);
    }

    private int rowTop(int index) {
        return getY() + TOP_PADDING + index * itemHeight - (int) scrollAmount;
    }

    private E entryAt(double mouseX, double mouseY) {
        if (mouseX < getRowLeft() || mouseX >= getRowRight() || !isMouseOver(mouseX, mouseY)) {
            return null;
        }
        int index = (int) Math.floor((mouseY - getY() - TOP_PADDING + scrollAmount) / itemHeight);
        return index >= 0 && index < entries.size() ? entries.get(index) : null;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        E entry = entryAt(event.x(), event.y());
        return entry != null && entry.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        if (maxScroll() == 0) {
            return false;
        }
        scrollAmount = Math.max(0, Math.min(maxScroll(), scrollAmount - scrollY * itemHeight / 2.0D));
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The game draws a textured list background; here one translucent fill is recorded.
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0x80000000);
        E hovered = entryAt(mouseX, mouseY);
        for (int index = 0; index < entries.size(); index++) {
            int top = rowTop(index);
            if (top + itemHeight <= getY() || top >= getY() + height) {
                continue;
            }
            E entry = entries.get(index);
            entry.place(getRowLeft(), top, getRowRight() - getRowLeft());
            if (entry == selected) {
                graphics.outline(getRowLeft(), top - 2, getRowRight() - getRowLeft(), itemHeight, 0xFFFFFFFF);
            }
            entry.extractContent(graphics, mouseX, mouseY, entry == hovered, partialTick);
        }
        if (maxScroll() > 0) {
            int thumbTop = getY() + (int) (scrollAmount * (height - 16) / maxScroll());
            graphics.fill(scrollBarX(), thumbTop, scrollBarX() + 6, thumbTop + 16, 0xFF808080);
        }
    }

    public abstract static class Entry<E extends Entry<E>> {
        private int contentX;
        private int contentY;
        private int contentWidth;

        void place(int x, int y, int width) {
            contentX = x;
            contentY = y;
            contentWidth = width;
        }

        public int getContentX() {
            return contentX;
        }

        public int getContentY() {
            return contentY;
        }

        public int getContentRight() {
            return contentX + contentWidth;
        }

        public abstract Component getNarration();

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick);

        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            return false;
        }
    }
}
