// Stand-in for the game's AbstractSliderButton: a click sets the value from where the mouse is.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

public abstract class AbstractSliderButton extends AbstractWidget {
    /** The handle is 8 pixels wide, so the value spans the width less 8. */
    private static final int HANDLE_WIDTH = 8;
    protected double value;

    protected AbstractSliderButton(int x, int y, int width, int height, Component message, double value) {
        super(x, y, width, height, message);
        this.value = value;
    }

    protected abstract void updateMessage();

    protected abstract void applyValue();

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        double newValue = Math.max(0.0D, Math.min(1.0D, (event.x() - (getX() + HANDLE_WIDTH / 2.0D)) / (width - HANDLE_WIDTH)));
        if (newValue != value) {
            value = newValue;
            applyValue();
        }
        updateMessage();
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The game draws the slider from sprites; this stub records two plain fills and the label.
        graphics.fill(getX(), getY(), getX() + width, getY() + height, 0xFF202020);
        int handleX = getX() + (int) (value * (width - HANDLE_WIDTH));
        graphics.fill(handleX, getY(), handleX + HANDLE_WIDTH, getY() + height, 0xFFC0C0C0);
        graphics.centeredText(Minecraft.getInstance().font, getMessage(), getX() + width / 2, getY() + (height - 8) / 2, 0xFFFFFFFF);
    }
}
