/*
 * Shows a client screen where the player picks a schematic file, previews the blocks it needs, and
 * loads it as a hologram at the player's block position. The left panel is a selectable list
 * filled from the core. Clicking an entry selects it, enables Load and replaces the material panel
 * with that file's requirements, and a double click loads it. The right panel lists those
 * requirements as rows or tiles, each with a count of matching items held by the player,
 * recomputed every INVENTORY_REFRESH_INTERVAL_TICKS ticks. Below the panels, an opacity slider and
 * checkboxes write each change back through the core's render config.
 */
package com.fendeto.neoforge;

import com.fendeto.core.client.AvailableSchematic;
import com.fendeto.core.client.FendeToClientCore;
import com.fendeto.core.client.HoloRenderConfig;
import com.fendeto.core.client.OperationResult;
import com.fendeto.core.io.HoloFormatException;
import com.fendeto.core.model.BlockPos3;
import com.fendeto.core.model.MaterialRequirement;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Checkbox;
import net.minecraft.client.gui.components.ObjectSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.ShulkerBoxBlock;

import org.jspecify.annotations.Nullable;

public final class FendeToNeoForgeSchematicScreen extends Screen {
    /**
     * The slider maps its 0..1 range onto MIN_OPACITY..MAX_OPACITY, so the lowest slider position
     * still leaves the hologram at 5% opacity.
     */
    private static final float MIN_OPACITY = 0.05F;
    private static final float MAX_OPACITY = 1.0F;
    /**
     * Pixels at the top of the material panel kept for the heading, the view toggles and the
     * schematic name; drawing, hit testing and content height all subtract it.
     */
    private static final int MATERIAL_HEADER_HEIGHT = 38;
    /**
     * Row pitch in list mode; the hover area uses two pixels less, leaving a gap between rows.
     */
    private static final int MATERIAL_LIST_ROW_HEIGHT = 34;
    /**
     * Tile pitch in grid mode; drawn cells are narrowed by eight pixels so neighbouring tiles do
     * not touch.
     */
    private static final int MATERIAL_GRID_TILE_WIDTH = 86;
    private static final int MATERIAL_GRID_TILE_HEIGHT = 58;
    /**
     * At the game's usual 20 ticks per second, inventory counts are recomputed about once a second
     * while the screen is open.
     */
    private static final int INVENTORY_REFRESH_INTERVAL_TICKS = 20;

    /**
     * Supplies the schematic list, loading, material requirements and the render config that every
     * control reads and writes.
     */
    private final FendeToClientCore core;
    /**
     * Screen restored on close and after a successful load.
     */
    private final @Nullable Screen parent;
    private SchematicList schematicList;
    private Button loadButton;
    private String status = "";
    /**
     * Requirements of the file shown in the material panel; replaced as a whole by
     * loadActiveMaterials and loadMaterialPreview, never edited in place.
     */
    private List<MaterialRequirement> materialRequirements = List.of();
    /**
     * Availability keyed by block id, rebuilt from materialRequirements on each refresh.
     */
    private Map<String, MaterialAvailability> materialAvailability = Map.of();
    /**
     * Block ids the player ticked by hand; cleared whenever a different requirement list is
     * loaded.
     */
    private final Set<String> checkedMaterialIds = new LinkedHashSet<>();
    /**
     * Placeholder until init calls loadActiveMaterials.
     */
    private String materialTitle = "Schematic actif";
    /**
     * When not blank, the panel shows this message instead of rows or tiles, and scrolling and row
     * clicks are ignored.
     */
    private String materialStatus = "";
    private MaterialViewMode materialViewMode = MaterialViewMode.LIST;
    /**
     * Counted in list entries in list mode and in tile rows in grid mode, so it is reset to zero
     * whenever the mode changes.
     */
    private int materialScrollOffset;
    /**
     * Panel geometry below is computed in init and shared by drawing and hit testing.
     */
    private int materialLeft;
    private int materialTop;
    private int materialWidth;
    private int materialHeight;
    private int schematicLeft;
    private int schematicWidth;
    private int materialListToggleLeft;
    private int materialGridToggleLeft;
    private int materialToggleTop;
    /**
     * Ticks since the last availability refresh; every refresh sets it back to zero.
     */
    private int inventoryRefreshTicks;
    /**
     * Cached at each refresh and read by calculateAvailability, so it must be set before the
     * counts are built.
     */
    private boolean creativeInventoryMode;

    public FendeToNeoForgeSchematicScreen(FendeToClientCore core, @Nullable Screen parent) {
        super(Component.literal("FendeTo Schematics"));
        this.core = core;
        this.parent = parent;
    }

    /**
     * Lays out the two panels side by side over most of the width, then the control block under
     * them. For a width of 854: totalExpandedWidth 814, panelLeft 20, schematicWidth min(280, 802
     * / 3) = 267 and materialWidth 535. For a width of 300 the first split gives 130 and 118, so
     * the fallback sets schematicWidth to max(120, 248 * 2 / 5) = 120 and materialWidth to 128.
     */
    @Override
    protected void init() {
        // Keeps 110 pixels at the bottom for the slider, two checkbox rows and the button row,
        // placed at offsets 0, 24, 50 and 78 with 20-pixel heights.
        int buttonY = this.height - 110;
        int listTop = 42;
        int listHeight = Math.max(60, buttonY - listTop - 8);

        int panelGap = 12;
        int outerMargin = 10;
        int totalExpandedWidth = Math.max(260, this.width - 40);
        int panelLeft = Math.max(outerMargin, (this.width - totalExpandedWidth) / 2);
        this.schematicWidth = Math.max(130, Math.min(280, (totalExpandedWidth - panelGap) / 3));
        this.materialWidth = totalExpandedWidth - this.schematicWidth - panelGap;
        // Keeps the material panel wider than the schematic list on narrow screens by moving the
        // list to a two-fifths share.
        if (this.materialWidth <= this.schematicWidth) {
            this.schematicWidth = Math.max(120, (totalExpandedWidth - panelGap) * 2 / 5);
            this.materialWidth = totalExpandedWidth - this.schematicWidth - panelGap;
        }
        this.schematicLeft = panelLeft;
        this.materialLeft = this.schematicLeft + this.schematicWidth + panelGap;
        this.materialTop = listTop;
        this.materialHeight = listHeight;
        // The toggles sit at the panel's top right; their widths of 54 and 58 are repeated as
        // literals in drawMaterialPanel and handleMaterialClick and must stay in step.
        this.materialToggleTop = this.materialTop + 7;
        this.materialGridToggleLeft = this.materialLeft + this.materialWidth - 66;
        this.materialListToggleLeft = this.materialGridToggleLeft - 60;

        // The list must exist and be filled before loadActiveMaterials, which reads its selection
        // to choose the panel title.
        this.schematicList = new SchematicList(this.minecraft, this.schematicLeft, this.schematicWidth, listHeight, listTop, 24);
        this.loadEntries();
        this.loadActiveMaterials();
        this.addRenderableWidget(this.schematicList);

        // The control block is centered on its own width, between 260 and 480, independent of the
        // panels above.
        int controlWidth = Math.max(260, Math.min(480, this.width - 40));
        int controlLeft = Math.max(outerMargin, (this.width - controlWidth) / 2);
        int gap = 10;
        int halfWidth = (controlWidth - gap) / 2;
        int actionWidth = (controlWidth - gap * 2) / 3;
        this.addRenderableWidget(new OpacitySlider(controlLeft, buttonY, controlWidth, 20, this.core.renderConfig().opacity()));

        // Used only for the initial checkbox states; each callback reads the current config again
        // so a change made by another control is not overwritten with this snapshot.
        HoloRenderConfig config = this.core.renderConfig();
        this.addRenderableWidget(Checkbox.builder(Component.literal("Show correct"), this.font)
                .pos(controlLeft, buttonY + 24)
                .maxWidth(halfWidth)
                .selected(config.showCorrectBlocks())
                .onValueChange((checkbox, selected) -> this.saveConfig(this.core.renderConfig().withShowCorrectBlocks(selected)))
                .build());
        this.addRenderableWidget(Checkbox.builder(Component.literal("Contours"), this.font)
                .pos(controlLeft + halfWidth + gap, buttonY + 24)
                .maxWidth(halfWidth)
                .selected(config.renderOutlines())
                .onValueChange((checkbox, selected) -> this.saveConfig(this.core.renderConfig().withRenderOutlines(selected)))
                .build());
        this.addRenderableWidget(Checkbox.builder(Component.literal("Show missing"), this.font)
                .pos(controlLeft, buttonY + 50)
                .maxWidth(halfWidth)
                .selected(config.showMissingBlocks())
                .onValueChange((checkbox, selected) -> this.saveConfig(this.core.renderConfig().withShowMissingBlocks(selected)))
                .build());
        this.addRenderableWidget(Checkbox.builder(Component.literal("Show incorrect"), this.font)
                .pos(controlLeft + halfWidth + gap, buttonY + 50)
                .maxWidth(halfWidth)
                .selected(config.showIncorrectBlocks())
                .onValueChange((checkbox, selected) -> this.saveConfig(this.core.renderConfig().withShowIncorrectBlocks(selected)))
                .build());

        // Three equal buttons share the width, with actionWidth leaving two gaps.
        this.addRenderableWidget(Button.builder(Component.literal("Folder"), button -> this.openSchematicsFolder())
                .bounds(controlLeft, buttonY + 78, actionWidth, 20)
                .build());
        this.loadButton = this.addRenderableWidget(Button.builder(Component.literal("Load"), button -> this.loadSelected())
                .bounds(controlLeft + actionWidth + gap, buttonY + 78, actionWidth, 20)
                .build());
        this.addRenderableWidget(Button.builder(Component.literal("Cancel"), button -> this.onClose())
                .bounds(controlLeft + (actionWidth + gap) * 2, buttonY + 78, actionWidth, 20)
                .build());
        // Load starts disabled unless loadEntries selected the entry of the active file.
        this.updateLoadButton();
    }

    /**
     * Counts ticks and recomputes availability once the interval is reached; the counter restarts
     * inside refreshMaterialAvailability.
     */
    @Override
    public void tick() {
        super.tick();
        this.inventoryRefreshTicks++;
        if (this.inventoryRefreshTicks >= INVENTORY_REFRESH_INTERVAL_TICKS) {
            this.refreshMaterialAvailability();
        }
    }

    /**
     * The superclass draws the widgets first, so the heading, status line and material panel are
     * drawn over them.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(this.font, this.title, this.width / 2, 12, 0xFFFFFFFF);
        if (!this.status.isBlank()) {
            graphics.centeredText(this.font, Component.literal(this.status), this.width / 2, 24, 0xFFB0B0B0);
        }
        // Uses materialTop because both panels share the same top edge.
        graphics.text(this.font, Component.literal("Schematics"), this.schematicLeft + 8, this.materialTop - 12, 0xFFE0E0E0);
        this.drawMaterialPanel(graphics, mouseX, mouseY);
    }

    /**
     * The material panel sees a click first; when it handles the click, the list and buttons do
     * not receive it.
     */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        return this.handleMaterialClick(event) || super.mouseClicked(event, doubleClick);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling applies only while the list or grid is showing, meaning no status message is
        // set. It moves exactly one row per notch, whatever the wheel delta, and not at all when
        // the vertical delta is zero. When nothing can scroll, the event is passed on.
        if (this.materialStatus.isBlank() && contains((int) mouseX, (int) mouseY, this.materialLeft, this.materialTop, this.materialWidth, this.materialHeight)) {
            int maxScroll = this.maxMaterialScroll();
            if (maxScroll <= 0) {
                return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
            }
            int delta = scrollY > 0.0D ? -1 : scrollY < 0.0D ? 1 : 0;
            this.materialScrollOffset = clamp(this.materialScrollOffset + delta, 0, maxScroll);
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    /**
     * Rebuilds the schematic list from the core and preselects the entry whose file is the active
     * structure. On an IOException the list stays empty and the error text becomes the status
     * line.
     */
    private void loadEntries() {
        this.schematicList.clearSchematics();
        try {
            List<AvailableSchematic> schematics = this.core.listSchematics();
            Path activePath = normalizedPath(this.core.structureFile());
            SchematicEntry activeEntry = null;
            for (AvailableSchematic schematic : schematics) {
                SchematicEntry entry = this.schematicList.addSchematic(schematic);
                // Both sides are made absolute and normalized, so two different spellings of the
                // same file still match.
                if (activePath != null && activePath.equals(normalizedPath(schematic.path()))) {
                    activeEntry = entry;
                }
            }
            if (activeEntry != null) {
                this.schematicList.setSelected(activeEntry);
            }
            this.status = schematics.isEmpty() ? "No compatible files in fendeto/schematics" : schematics.size() + " file(s) available";
        } catch (IOException exception) {
            this.status = "Unable to read fendeto/schematics: " + exception.getMessage();
        }
    }

    /**
     * Loads the selected schematic at the player's block position. On success it shows the message
     * as an overlay and returns to the parent screen; on failure the message goes to the status
     * line and the screen stays open. Does nothing when no entry is selected.
     */
    private void loadSelected() {
        SchematicEntry entry = this.schematicList.getSelected();
        if (entry == null) {
            return;
        }
        OperationResult result = this.core.loadSchematic(entry.schematic, this.placementNearPlayer());
        this.core.log(result);
        if (result.success()) {
            if (this.minecraft.gui != null) {
                this.minecraft.gui.hud.setOverlayMessage(Component.literal("[FendeTo] " + result.message()), false);
            }
            this.minecraft.gui.setScreen(this.parent);
            return;
        }
        this.status = result.message();
    }

    /**
     * Shows the requirements of the schematic the core currently holds. The title prefers the
     * selected entry's display name when that entry points at the active file, and otherwise falls
     * back to the bare file name. The status is blank only when a file is active and has at least
     * one requirement, which is what lets the rows or tiles be drawn.
     */
    private void loadActiveMaterials() {
        this.materialRequirements = this.core.activeMaterialRequirements();
        this.checkedMaterialIds.clear();
        this.materialScrollOffset = 0;
        Path activePath = this.core.structureFile();
        SchematicEntry selected = this.schematicList.getSelected();
        this.materialTitle = selected != null && samePath(selected.schematic.path(), activePath)
                ? selected.schematic.displayName()
                : activePath == null ? "No active schematic" : activePath.getFileName().toString();
        this.materialStatus = activePath == null
                ? "No schematic loaded"
                : this.materialRequirements.isEmpty() ? "No non-air blocks" : "";
        this.refreshMaterialAvailability();
    }

    /**
     * Gives false when either path is null, including when both are.
     */
    private static boolean samePath(Path first, Path second) {
        Path normalizedFirst = normalizedPath(first);
        Path normalizedSecond = normalizedPath(second);
        return normalizedFirst != null && normalizedFirst.equals(normalizedSecond);
    }

    private static Path normalizedPath(Path path) {
        return path == null ? null : path.toAbsolutePath().normalize();
    }

    /**
     * Previews a clicked entry's requirements without loading it into the core. If the file cannot
     * be read, the panel is emptied, its message becomes "Unable to read blocks", and the
     * exception text goes to the top status line.
     */
    private void loadMaterialPreview(AvailableSchematic schematic) {
        try {
            this.materialRequirements = this.core.materialRequirements(schematic);
            this.checkedMaterialIds.clear();
            this.materialScrollOffset = 0;
            this.materialTitle = schematic.displayName();
            this.materialStatus = this.materialRequirements.isEmpty() ? "No non-air blocks" : "";
            this.refreshMaterialAvailability();
        } catch (HoloFormatException | IllegalArgumentException | IOException exception) {
            this.materialRequirements = List.of();
            this.materialAvailability = Map.of();
            this.checkedMaterialIds.clear();
            this.materialScrollOffset = 0;
            this.materialTitle = schematic.displayName();
            this.materialStatus = "Unable to read blocks";
            this.status = "Unable to read " + schematic.displayName() + ": " + exception.getMessage();
        }
    }

    /**
     * Draws the panel frame, heading, toggles and fitted title, then either the status message or
     * the content for the current mode.
     */
    private void drawMaterialPanel(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        int right = this.materialLeft + this.materialWidth;
        int bottom = this.materialTop + this.materialHeight;
        graphics.fill(this.materialLeft, this.materialTop, right, bottom, 0xAA101010);
        graphics.outline(this.materialLeft, this.materialTop, this.materialWidth, this.materialHeight, 0xFF505050);
        graphics.text(this.font, Component.literal("Materials Needed"), this.materialLeft + 8, this.materialTop + 8, 0xFFFFFFFF);
        this.drawViewToggle(graphics, this.materialListToggleLeft, this.materialToggleTop, 54, "List", this.materialViewMode == MaterialViewMode.LIST);
        this.drawViewToggle(graphics, this.materialGridToggleLeft, this.materialToggleTop, 58, "Grid", this.materialViewMode == MaterialViewMode.GRID);
        graphics.text(this.font, Component.literal(this.fitText(this.materialTitle, this.materialWidth - 16)), this.materialLeft + 8, this.materialTop + 21, 0xFFB0B0B0);

        int contentTop = this.materialTop + MATERIAL_HEADER_HEIGHT;
        if (!this.materialStatus.isBlank()) {
            graphics.text(this.font, Component.literal(this.materialStatus), this.materialLeft + 8, contentTop, 0xFF909090);
            return;
        }

        // Clamped on every frame because the largest offset depends on the panel size and the
        // mode, and init can change the size while the offset is kept.
        this.clampMaterialScroll();
        if (this.materialViewMode == MaterialViewMode.GRID) {
            this.drawMaterialGrid(graphics, mouseX, mouseY, contentTop);
        } else {
            this.drawMaterialList(graphics, mouseX, mouseY, contentTop);
        }
    }

    /**
     * Draws one row per requirement, starting at the scroll offset. With 10 requirements, offset 7
     * and 5 visible rows, visibleEntries is min(3, 5) = 3, so rows for indices 7 to 9 are drawn.
     */
    private void drawMaterialList(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int contentTop) {
        int right = this.materialLeft + this.materialWidth;
        int visibleRows = this.visibleListRows();
        int visibleEntries = Math.min(this.materialRequirements.size() - this.materialScrollOffset, visibleRows);
        for (int visibleIndex = 0; visibleIndex < visibleEntries; visibleIndex++) {
            int requirementIndex = this.materialScrollOffset + visibleIndex;
            MaterialRequirement requirement = this.materialRequirements.get(requirementIndex);
            MaterialAvailability availability = this.availabilityFor(requirement);
            int rowTop = contentTop + visibleIndex * MATERIAL_LIST_ROW_HEIGHT;
            boolean hovered = contains(mouseX, mouseY, this.materialLeft + 6, rowTop, this.materialWidth - 12, MATERIAL_LIST_ROW_HEIGHT - 2);
            if (hovered) {
                graphics.fill(this.materialLeft + 4, rowTop - 1, right - 4, rowTop + MATERIAL_LIST_ROW_HEIGHT - 1, 0x553A3A3A);
            }

            ItemStack displayStack = availability.displayStack();
            if (!displayStack.isEmpty()) {
                graphics.item(displayStack, this.materialLeft + 8, rowTop + 3);
            }
            if (hovered) {
                graphics.setComponentTooltipForNextFrame(this.font, this.tooltipFor(requirement, availability), mouseX, mouseY);
            }

            // Besides the 22 pixels for the status marker, 58 pixels go to the icon column on the
            // left and the manual check and margins on the right.
            int statusMarkerSpace = 22;
            int textWidth = Math.max(24, this.materialWidth - 58 - statusMarkerSpace);
            String idText = this.fitText(displayBlockId(requirement.blockId()), textWidth);
            graphics.text(this.font, Component.literal(idText), this.materialLeft + 30, rowTop + 3, 0xFFE0E0E0);

            String metrics = metricsText(requirement, availability);
            String fittedMetrics = this.fitText(metrics, Math.max(30, this.materialWidth - 58 - statusMarkerSpace));
            graphics.text(this.font, Component.literal(fittedMetrics), this.materialLeft + 30, rowTop + 17, availability.status().color());
            // The status symbol sits 22 pixels from the right edge and the manual check 12 pixels
            // left of it, so a ticked row shows both marks side by side.
            this.drawStatusMarker(graphics, availability, right - 22, rowTop + 9);
            this.drawManualCheck(graphics, requirement, right - 34, rowTop + 2);
        }
        this.drawMaterialScrollBar(graphics, contentTop, this.materialRequirements.size(), visibleRows, this.materialScrollOffset);
    }

    /**
     * Lays tiles out left to right, wrapping after gridColumns, with the offset counted in whole
     * tile rows. With 3 columns, offset 2 and 2 visible rows, firstIndex is 6 and up to 6 tiles
     * are drawn, covering indices 6 to 11.
     */
    private void drawMaterialGrid(GuiGraphicsExtractor graphics, int mouseX, int mouseY, int contentTop) {
        int columns = this.gridColumns();
        int visibleRows = this.visibleGridRows();
        int firstIndex = this.materialScrollOffset * columns;
        int visibleEntries = Math.min(this.materialRequirements.size() - firstIndex, columns * visibleRows);
        for (int visibleIndex = 0; visibleIndex < visibleEntries; visibleIndex++) {
            int requirementIndex = firstIndex + visibleIndex;
            MaterialRequirement requirement = this.materialRequirements.get(requirementIndex);
            MaterialAvailability availability = this.availabilityFor(requirement);
            int column = visibleIndex % columns;
            int row = visibleIndex / columns;
            int cellLeft = this.materialLeft + 8 + column * MATERIAL_GRID_TILE_WIDTH;
            int cellTop = contentTop + row * MATERIAL_GRID_TILE_HEIGHT;
            // Narrows the last cell so it ends 8 pixels before the panel's right edge.
            int cellWidth = Math.min(MATERIAL_GRID_TILE_WIDTH - 8, this.materialLeft + this.materialWidth - 8 - cellLeft);
            boolean hovered = contains(mouseX, mouseY, cellLeft, cellTop, cellWidth, MATERIAL_GRID_TILE_HEIGHT - 4);

            // Centres the 16-pixel item icon in the cell.
            int iconLeft = cellLeft + cellWidth / 2 - 8;
            ItemStack displayStack = availability.displayStack();
            if (!displayStack.isEmpty()) {
                graphics.item(displayStack, iconLeft, cellTop + 3);
            }
            if (hovered) {
                graphics.setComponentTooltipForNextFrame(this.font, this.tooltipFor(requirement, availability), mouseX, mouseY);
            }
            String line1 = this.fitText("Req " + formatCompactCount(requirement.count()), Math.max(20, cellWidth));
            graphics.centeredText(this.font, Component.literal(line1), cellLeft + cellWidth / 2, cellTop + 22, 0xFFE0E0E0);
            String line2 = this.fitText(availability.creative() ? "Creative" : "Tot " + formatCompactCount(availability.available()), Math.max(20, cellWidth));
            graphics.centeredText(this.font, Component.literal(line2), cellLeft + cellWidth / 2, cellTop + 34, availability.status().color());
            // Creative mode has nothing missing, so the third line is left out.
            if (!availability.creative()) {
                String line3 = this.fitText("Miss " + formatCompactCount(availability.missing()), Math.max(20, cellWidth));
                graphics.centeredText(this.font, Component.literal(line3), cellLeft + cellWidth / 2, cellTop + 46, availability.status().color());
            }
            this.drawStatusMarker(graphics, availability, iconLeft + 13, cellTop + 1);
            this.drawManualCheck(graphics, requirement, iconLeft - 4, cellTop + 1);
        }
        // The scroll bar is measured in tile rows, matching the offset in this mode.
        this.drawMaterialScrollBar(graphics, contentTop, this.totalGridRows(columns), visibleRows, this.materialScrollOffset);
    }

    /**
     * Draws one toggle 16 pixels high, using a separate fill, outline and label color when it is
     * the active mode.
     */
    private void drawViewToggle(GuiGraphicsExtractor graphics, int left, int top, int width, String label, boolean selected) {
        graphics.fill(left, top, left + width, top + 16, selected ? 0xAA2F5F36 : 0xAA202020);
        graphics.outline(left, top, width, 16, selected ? 0xFF73D680 : 0xFF505050);
        graphics.centeredText(this.font, Component.literal(label), left + width / 2, top + 4, selected ? 0xFFFFFFFF : 0xFFC8C8C8);
    }

    /**
     * Draws the manual tick only; it is kept apart from the inventory-based status marker.
     */
    private void drawManualCheck(GuiGraphicsExtractor graphics, MaterialRequirement requirement, int x, int y) {
        if (this.isChecked(requirement)) {
            graphics.text(this.font, Component.literal("✓"), x, y, 0xFF55FF66);
        }
    }

    private void drawStatusMarker(GuiGraphicsExtractor graphics, MaterialAvailability availability, int x, int y) {
        graphics.text(this.font, Component.literal(availability.status().symbol()), x, y, availability.status().color());
    }

    /**
     * Handles left clicks only. The toggles switch the mode and reset the offset even when the
     * panel is showing a message. A click on a row or tile adds or removes its block id in the
     * checked set, since remove returns false when the id was not present.
     */
    private boolean handleMaterialClick(MouseButtonEvent event) {
        if (event.button() != 0) {
            return false;
        }
        int mouseX = (int) event.x();
        int mouseY = (int) event.y();
        if (contains(mouseX, mouseY, this.materialListToggleLeft, this.materialToggleTop, 54, 16)) {
            this.materialViewMode = MaterialViewMode.LIST;
            this.materialScrollOffset = 0;
            return true;
        }
        if (contains(mouseX, mouseY, this.materialGridToggleLeft, this.materialToggleTop, 58, 16)) {
            this.materialViewMode = MaterialViewMode.GRID;
            this.materialScrollOffset = 0;
            return true;
        }
        int index = this.materialIndexAt(mouseX, mouseY);
        if (index >= 0 && index < this.materialRequirements.size()) {
            MaterialRequirement requirement = this.materialRequirements.get(index);
            if (!this.checkedMaterialIds.remove(requirement.blockId())) {
                this.checkedMaterialIds.add(requirement.blockId());
            }
            return true;
        }
        return false;
    }

    /**
     * Maps a point to a requirement index, or -1 when the panel shows a message, the point is
     * outside the panel or in its header, or no requirement is there. In grid mode the whole 86 by
     * 58 pitch counts, gaps included: with the panel at x 300, a click at x 400 gives localX 92
     * and column 1.
     */
    private int materialIndexAt(int mouseX, int mouseY) {
        if (!this.materialStatus.isBlank() || !contains(mouseX, mouseY, this.materialLeft, this.materialTop, this.materialWidth, this.materialHeight)) {
            return -1;
        }
        int contentTop = this.materialTop + MATERIAL_HEADER_HEIGHT;
        if (mouseY < contentTop) {
            return -1;
        }
        if (this.materialViewMode == MaterialViewMode.GRID) {
            int columns = this.gridColumns();
            int localX = mouseX - (this.materialLeft + 8);
            int localY = mouseY - contentTop;
            if (localX < 0 || localY < 0) {
                return -1;
            }
            int column = localX / MATERIAL_GRID_TILE_WIDTH;
            int row = localY / MATERIAL_GRID_TILE_HEIGHT;
            if (column < 0 || column >= columns || row < 0 || row >= this.visibleGridRows()) {
                return -1;
            }
            int requirementIndex = (this.materialScrollOffset + row) * columns + column;
            return requirementIndex < this.materialRequirements.size() ? requirementIndex : -1;
        }

        // Rows past the visible count or past the end of the list return -1, so the bottom margin
        // and empty space below short lists select nothing.
        int row = (mouseY - contentTop) / MATERIAL_LIST_ROW_HEIGHT;
        if (row < 0 || row >= this.visibleListRows() || this.materialScrollOffset + row >= this.materialRequirements.size()) {
            return -1;
        }
        return this.materialScrollOffset + row;
    }

    /**
     * Drawn only when there are more rows than fit. The thumb's share of the track follows
     * visibleRows / totalRows, with a minimum of 14 pixels. With a 200-pixel track, 5 visible rows
     * and 20 in total, the thumb is 50 pixels, the largest offset is 15, and at offset 15 the
     * thumb top is 150, so its bottom meets the track's end.
     */
    private void drawMaterialScrollBar(GuiGraphicsExtractor graphics, int contentTop, int totalRows, int visibleRows, int scrollOffset) {
        if (totalRows <= visibleRows) {
            return;
        }
        int trackHeight = this.materialContentHeight();
        int trackLeft = this.materialLeft + this.materialWidth - 5;
        graphics.fill(trackLeft, contentTop, trackLeft + 2, contentTop + trackHeight, 0x55303030);
        int thumbHeight = Math.max(14, trackHeight * visibleRows / totalRows);
        int maxScroll = Math.max(1, totalRows - visibleRows);
        int thumbTop = contentTop + (trackHeight - thumbHeight) * scrollOffset / maxScroll;
        graphics.fill(trackLeft, thumbTop, trackLeft + 2, thumbTop + thumbHeight, 0xFF9A9A9A);
    }

    /**
     * The largest valid offset in the current mode's units; zero when everything fits.
     */
    private int maxMaterialScroll() {
        return this.materialViewMode == MaterialViewMode.GRID
                ? Math.max(0, this.totalGridRows(this.gridColumns()) - this.visibleGridRows())
                : Math.max(0, this.materialRequirements.size() - this.visibleListRows());
    }

    private void clampMaterialScroll() {
        this.materialScrollOffset = clamp(this.materialScrollOffset, 0, this.maxMaterialScroll());
    }

    /**
     * For a 300-pixel panel the content height is 252, giving 7 list rows or 4 tile rows; at least
     * one row is always reported.
     */
    private int visibleListRows() {
        return Math.max(1, this.materialContentHeight() / MATERIAL_LIST_ROW_HEIGHT);
    }

    private int visibleGridRows() {
        return Math.max(1, this.materialContentHeight() / MATERIAL_GRID_TILE_HEIGHT);
    }

    /**
     * For a 535-pixel panel this gives (535 - 16) / 86 = 6 columns, and never fewer than one, so
     * later divisions by columns are safe.
     */
    private int gridColumns() {
        return Math.max(1, (this.materialWidth - 16) / MATERIAL_GRID_TILE_WIDTH);
    }

    /**
     * Rounds up, so 7 requirements in 3 columns need 3 rows, and an empty list needs 0.
     */
    private int totalGridRows(int columns) {
        return (this.materialRequirements.size() + columns - 1) / columns;
    }

    /**
     * Leaves a 10-pixel bottom margin below the header-trimmed area and never returns less than 1.
     */
    private int materialContentHeight() {
        return Math.max(1, this.materialHeight - MATERIAL_HEADER_HEIGHT - 10);
    }

    private boolean isChecked(MaterialRequirement requirement) {
        return this.checkedMaterialIds.contains(requirement.blockId());
    }

    /**
     * Reads the game mode first because calculateAvailability depends on it, then builds a fresh
     * map and swaps it in, so drawing never sees a half-filled map.
     */
    private void refreshMaterialAvailability() {
        this.creativeInventoryMode = this.minecraft != null && this.minecraft.player != null && this.minecraft.player.isCreative();
        Map<String, MaterialAvailability> refreshed = new HashMap<>();
        for (MaterialRequirement requirement : this.materialRequirements) {
            refreshed.put(requirement.blockId(), this.calculateAvailability(requirement));
        }
        this.materialAvailability = refreshed;
        this.inventoryRefreshTicks = 0;
    }

    /**
     * Computes directly for any requirement whose id is missing from the cached map.
     */
    private MaterialAvailability availabilityFor(MaterialRequirement requirement) {
        MaterialAvailability availability = this.materialAvailability.get(requirement.blockId());
        return availability == null ? this.calculateAvailability(requirement) : availability;
    }

    /**
     * Creative mode wins, then a total at least equal to the requirement is AVAILABLE, any nonzero
     * total is PARTIAL, and nothing held is MISSING. Requiring 100 while holding 64 gives PARTIAL.
     * A block without an item form has an empty icon and zero counts, so it is MISSING unless the
     * game is in creative mode or it requires zero.
     */
    private MaterialAvailability calculateAvailability(MaterialRequirement requirement) {
        ItemStack displayStack = stackFor(requirement.blockId());
        InventoryCounts counts = displayStack.isEmpty() ? InventoryCounts.EMPTY : this.countInventoryItems(displayStack.getItem());
        MaterialStatus status = this.creativeInventoryMode
                ? MaterialStatus.CREATIVE
                : counts.total() >= requirement.count()
                ? MaterialStatus.AVAILABLE
                : counts.total() > 0 ? MaterialStatus.PARTIAL : MaterialStatus.MISSING;
        return new MaterialAvailability(
                displayStack.isEmpty() ? ItemStack.EMPTY : displayStack.copyWithCount(1),
                requirement.count(),
                counts.direct(),
                counts.shulkerBoxes(),
                counts.pouches(),
                this.creativeInventoryMode,
                status
        );
    }

    /**
     * Scans the non-equipment inventory slots and the offhand; equipped armour slots are not
     * counted. With no player, or an air target, all counts are zero.
     */
    private InventoryCounts countInventoryItems(Item target) {
        if (target == Items.AIR || this.minecraft == null || this.minecraft.player == null) {
            return InventoryCounts.EMPTY;
        }
        InventoryCounts.Mutable counts = new InventoryCounts.Mutable();
        Inventory inventory = this.minecraft.player.getInventory();
        for (ItemStack stack : inventory.getNonEquipmentItems()) {
            // Each stack is counted directly if it matches, then looked into one level deep;
            // containers found inside a container are not opened.
            countStackAndPortableContents(stack, target, counts);
        }
        ItemStack offhand = this.minecraft.player.getOffhandItem();
        countStackAndPortableContents(offhand, target, counts);
        return counts.toCounts();
    }

    /**
     * Empty stacks add nothing and are not looked into.
     */
    private static void countStackAndPortableContents(ItemStack stack, Item target, InventoryCounts.Mutable counts) {
        if (stack.isEmpty()) {
            return;
        }
        if (stack.getItem() == target) {
            counts.direct += stack.getCount();
        }
        countShulkerContents(stack, target, counts);
        countPouchContents(stack, target, counts);
    }

    /**
     * Counts matching items in the container contents of shulker box block items only; any other
     * item is left to countPouchContents.
     */
    private static void countShulkerContents(ItemStack stack, Item target, InventoryCounts.Mutable counts) {
        if (!(stack.getItem() instanceof BlockItem blockItem)
                || !(blockItem.getBlock() instanceof ShulkerBoxBlock)) {
            return;
        }
        ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
        if (contents == null) {
            return;
        }
        // The stream is closed by try-with-resources, and only stacks of exactly the target item
        // add to the shulker total.
        try (Stream<ItemStack> stream = contents.nonEmptyItemCopyStream()) {
            stream.filter(contained -> !contained.isEmpty() && contained.getItem() == target)
                    .forEach(contained -> counts.shulkerBoxes += contained.getCount());
        } catch (RuntimeException ignored) {
            // Contents that cannot be read are skipped.
        }
    }

    /**
     * Adds bundle contents and the container contents of any item that is not a shulker box to the
     * pouch total. The shulker check stops the same container from being counted under both
     * shulkerBoxes and pouches.
     */
    private static void countPouchContents(ItemStack stack, Item target, InventoryCounts.Mutable counts) {
        try {
            BundleContents bundleContents = stack.get(DataComponents.BUNDLE_CONTENTS);
            if (bundleContents != null) {
                try (Stream<ItemStack> stream = bundleContents.itemCopyStream()) {
                    stream.filter(contained -> !contained.isEmpty() && contained.getItem() == target)
                            .forEach(contained -> counts.pouches += contained.getCount());
                }
            }
            if (stack.getItem() instanceof BlockItem blockItem
                    && blockItem.getBlock() instanceof ShulkerBoxBlock) {
                return;
            }
            ItemContainerContents contents = stack.get(DataComponents.CONTAINER);
            if (contents == null) {
                return;
            }
            try (Stream<ItemStack> stream = contents.nonEmptyItemCopyStream()) {
                stream.filter(contained -> !contained.isEmpty() && contained.getItem() == target)
                        .forEach(contained -> counts.pouches += contained.getCount());
            }
        } catch (RuntimeException ignored) {
            // Contents that cannot be read are skipped.
        }
    }

    /**
     * Uses the item's display name when one exists, otherwise the block id without its default
     * namespace. Every count appears both as stacks and as the raw number, and in creative mode a
     * mode line replaces the missing line.
     */
    private List<Component> tooltipFor(MaterialRequirement requirement, MaterialAvailability availability) {
        String itemName = availability.displayStack().isEmpty()
                ? displayBlockId(requirement.blockId())
                : availability.displayStack().getHoverName().getString();
        if (availability.creative()) {
            return List.of(
                    Component.literal(itemName),
                    Component.literal("ID: " + requirement.blockId()),
                    Component.literal("Required: " + formatCount(requirement.count()) + " (" + requirement.count() + ")"),
                    Component.literal("Direct inventory: " + formatCount(availability.direct()) + " (" + availability.direct() + ")"),
                    Component.literal("Shulker boxes: " + formatCount(availability.shulkerBoxes()) + " (" + availability.shulkerBoxes() + ")"),
                    Component.literal("Pouches/Bundles: " + formatCount(availability.pouches()) + " (" + availability.pouches() + ")"),
                    Component.literal("Total available: " + formatCount(availability.available()) + " (" + availability.available() + ")"),
                    Component.literal("Mode: Creative mode")
            );
        }
        return List.of(
                Component.literal(itemName),
                Component.literal("ID: " + requirement.blockId()),
                Component.literal("Required: " + formatCount(requirement.count()) + " (" + requirement.count() + ")"),
                Component.literal("Direct inventory: " + formatCount(availability.direct()) + " (" + availability.direct() + ")"),
                Component.literal("Shulker boxes: " + formatCount(availability.shulkerBoxes()) + " (" + availability.shulkerBoxes() + ")"),
                Component.literal("Pouches/Bundles: " + formatCount(availability.pouches()) + " (" + availability.pouches() + ")"),
                Component.literal("Total available: " + formatCount(availability.available()) + " (" + availability.available() + ")"),
                Component.literal("Missing: " + formatCount(availability.missing()) + " (" + availability.missing() + ")")
        );
    }

    /**
     * Gives the one-line summary under each list row; in creative mode only the required count is
     * shown.
     */
    private static String metricsText(MaterialRequirement requirement, MaterialAvailability availability) {
        if (availability.creative()) {
            return "Req " + formatCount(requirement.count()) + " | Creative mode";
        }
        return "Req " + formatCount(requirement.count())
                + " | Total " + formatCount(availability.available())
                + " | Miss " + formatCount(availability.missing());
    }

    /**
     * Trims with a trailing "..." so the result fits the given pixel width. When the width cannot
     * hold the ellipsis itself, only "..." is returned, which can be slightly wider than asked.
     */
    private String fitText(String text, int width) {
        if (this.font.width(text) <= width) {
            return text;
        }
        String ellipsis = "...";
        int ellipsisWidth = this.font.width(ellipsis);
        if (width <= ellipsisWidth) {
            return ellipsis;
        }
        return this.font.plainSubstrByWidth(text, width - ellipsisWidth) + ellipsis;
    }

    /**
     * Only the default namespace is dropped; ids from other namespaces are shown in full.
     */
    private static String displayBlockId(String blockId) {
        return blockId.startsWith("minecraft:") ? blockId.substring("minecraft:".length()) : blockId;
    }

    /**
     * Writes counts as 64-item stacks plus a remainder: 130 gives "2x64 + 2", 128 gives "2x64",
     * and 40 gives "40".
     */
    private static String formatCount(int count) {
        int stacks = count / 64;
        int remainder = count % 64;
        if (stacks == 0) {
            return Integer.toString(remainder);
        }
        if (remainder == 0) {
            return stacks + "x64";
        }
        return stacks + "x64 + " + remainder;
    }

    /**
     * Removes the spaces around the plus so it fits a tile, so 130 becomes "2x64+2".
     */
    private static String formatCompactCount(int count) {
        return formatCount(count).replace(" + ", "+");
    }

    private enum MaterialViewMode {
        LIST,
        GRID
    }

    /**
     * Returns an empty stack for an id that does not parse, a block missing from the registry, or
     * a block with no item form; the containsKey check means unknown ids never reach getValue.
     */
    private static ItemStack stackFor(String blockId) {
        Identifier identifier = Identifier.tryParse(blockId);
        if (identifier == null || !BuiltInRegistries.BLOCK.containsKey(identifier)) {
            return ItemStack.EMPTY;
        }
        Block block = BuiltInRegistries.BLOCK.getValue(identifier);
        var item = block.asItem();
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    /**
     * Uses half-open bounds, so a point on the right or bottom edge is outside.
     */
    private static boolean contains(int mouseX, int mouseY, int left, int top, int width, int height) {
        return mouseX >= left && mouseX < left + width && mouseY >= top && mouseY < top + height;
    }

    /**
     * Returns min when max is below it, which happens here only if a computed maximum is negative;
     * callers pass maxima of at least zero.
     */
    private static int clamp(int value, int min, int max) {
        return Math.max(min, Math.min(max, value));
    }

    /**
     * Copies the player's block coordinates into the core's position type, or uses BlockPos3.ZERO
     * when there is no player.
     */
    private BlockPos3 placementNearPlayer() {
        if (this.minecraft.player == null) {
            return BlockPos3.ZERO;
        }
        BlockPos position = this.minecraft.player.blockPosition();
        return new BlockPos3(position.getX(), position.getY(), position.getZ());
    }

    /**
     * On failure the message goes to the status line, but the widget that triggered the change
     * keeps its new state.
     */
    private void saveConfig(HoloRenderConfig config) {
        OperationResult result = this.core.updateRenderConfig(config);
        if (!result.success()) {
            this.status = result.message();
        }
    }

    /**
     * The folder is created first so opening does not fail on a fresh setup; any failure is
     * reported on the status line.
     */
    private void openSchematicsFolder() {
        try {
            Files.createDirectories(this.core.schematicsDirectory());
            Util.getPlatform().openPath(this.core.schematicsDirectory().toAbsolutePath().normalize());
        } catch (RuntimeException | IOException exception) {
            this.status = "Unable to open schematics folder: " + exception.getMessage();
        }
    }

    /**
     * Rounds to whole percent, so 0.525 shows as 53%.
     */
    private static Component opacityMessage(float opacity) {
        return Component.literal("Opacity: " + Math.round(opacity * 100.0F) + "%");
    }

    /**
     * Clamps to the opacity range, then rescales to 0..1; 0.525 maps to (0.525 - 0.05) / 0.95 =
     * 0.5.
     */
    private static double opacityToSliderValue(float opacity) {
        float clamped = Math.max(MIN_OPACITY, Math.min(MAX_OPACITY, opacity));
        return (clamped - MIN_OPACITY) / (MAX_OPACITY - MIN_OPACITY);
    }

    /**
     * Inverse of opacityToSliderValue: 0.5 maps back to 0.05 + 0.5 * 0.95 = 0.525.
     */
    private static float opacityFromSliderValue(double sliderValue) {
        double clamped = Math.max(0.0D, Math.min(1.0D, sliderValue));
        return (float) (MIN_OPACITY + clamped * (MAX_OPACITY - MIN_OPACITY));
    }

    /**
     * Guarded because loadButton is assigned only near the end of init.
     */
    private void updateLoadButton() {
        if (this.loadButton != null) {
            this.loadButton.active = this.schematicList.getSelected() != null;
        }
    }

    /**
     * updateMessage refreshes the label as the value moves. applyValue saves the new opacity
     * starting from the current config, so the checkbox settings are kept.
     */
    private final class OpacitySlider extends AbstractSliderButton {
        OpacitySlider(int x, int y, int width, int height, float opacity) {
            super(x, y, width, height, opacityMessage(opacity), opacityToSliderValue(opacity));
        }

        @Override
        protected void updateMessage() {
            this.setMessage(opacityMessage(opacityFromSliderValue(this.value)));
        }

        @Override
        protected void applyValue() {
            FendeToNeoForgeSchematicScreen.this.saveConfig(
                    FendeToNeoForgeSchematicScreen.this.core.renderConfig().withOpacity(opacityFromSliderValue(this.value))
            );
        }
    }

    /**
     * Holds one requirement's result for drawing and tooltips; required is kept so missing() can
     * be worked out here.
     */
    private record MaterialAvailability(
            ItemStack displayStack,
            int required,
            int direct,
            int shulkerBoxes,
            int pouches,
            boolean creative,
            MaterialStatus status
    ) {
        int available() {
            return direct + shulkerBoxes + pouches;
        }

        /**
         * Never negative and always zero in creative mode; needing 100 and holding 70 gives 30.
         */
        int missing() {
            return this.creative ? 0 : Math.max(0, required - available());
        }
    }

    /**
     * Totals for one item, split by where they were found.
     */
    private record InventoryCounts(int direct, int shulkerBoxes, int pouches) {
        private static final InventoryCounts EMPTY = new InventoryCounts(0, 0, 0);

        int total() {
            return direct + shulkerBoxes + pouches;
        }

        /**
         * Filled from inside stream lambdas, which cannot change local variables, so the running
         * totals live in fields of this holder.
         */
        private static final class Mutable {
            private int direct;
            private int shulkerBoxes;
            private int pouches;

            private InventoryCounts toCounts() {
                return new InventoryCounts(direct, shulkerBoxes, pouches);
            }
        }
    }

    /**
     * Each status carries the color for its metrics text and the symbol for its marker; CREATIVE
     * shares AVAILABLE's symbol but uses a different color.
     */
    private enum MaterialStatus {
        AVAILABLE(0xFF55FF66, "✓"),
        PARTIAL(0xFFFFCC55, "!"),
        MISSING(0xFFFF5555, "x"),
        CREATIVE(0xFF55DDEE, "✓");

        private final int color;
        private final String symbol;

        MaterialStatus(int color, String symbol) {
            this.color = color;
            this.symbol = symbol;
        }

        int color() {
            return this.color;
        }

        String symbol() {
            return this.symbol;
        }
    }

    /**
     * The parent constructor takes no left edge, so it is applied with setX, and left and width
     * are kept for the row and scroll bar overrides below.
     */
    private final class SchematicList extends ObjectSelectionList<SchematicEntry> {
        private final int listLeft;
        private final int listWidth;

        SchematicList(Minecraft minecraft, int left, int width, int height, int top, int itemHeight) {
            super(minecraft, width, height, top, itemHeight);
            this.listLeft = left;
            this.listWidth = width;
            this.setX(left);
            this.setWidth(width);
        }

        SchematicEntry addSchematic(AvailableSchematic schematic) {
            SchematicEntry entry = FendeToNeoForgeSchematicScreen.this.new SchematicEntry(this, schematic);
            this.addEntry(entry);
            return entry;
        }

        void clearSchematics() {
            this.clearEntries();
        }

        /**
         * Rows span from eight pixels inside the left edge to 22 pixels short of the right edge,
         * and the scroll bar sits eight pixels from the right edge, outside the rows.
         */
        @Override
        public int getRowWidth() {
            return Math.max(80, this.listWidth - 30);
        }

        @Override
        public int getRowLeft() {
            return this.listLeft + 8;
        }

        @Override
        public int getRowRight() {
            return this.listLeft + this.listWidth - 22;
        }

        @Override
        protected int scrollBarX() {
            return this.listLeft + this.listWidth - 8;
        }
    }

    /**
     * Keeps its owning list so it can compare itself with the current selection when choosing its
     * text color.
     */
    private final class SchematicEntry extends ObjectSelectionList.Entry<SchematicEntry> {
        private final SchematicList owner;
        private final AvailableSchematic schematic;

        private SchematicEntry(SchematicList owner, AvailableSchematic schematic) {
            this.owner = owner;
            this.schematic = schematic;
        }

        @Override
        public Component getNarration() {
            return Component.literal(this.schematic.displayName());
        }

        /**
         * Draws the display name on the left, in one color when selected, another when hovered and
         * a third otherwise, with the file extension 70 pixels in from the right edge of the
         * content.
         */
        @Override
        public void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered, float partialTick) {
            int color = this.owner.getSelected() == this ? 0xFFFFFFFF : hovered ? 0xFFFFFFA0 : 0xFFE0E0E0;
            graphics.text(FendeToNeoForgeSchematicScreen.this.font,
                    Component.literal(this.schematic.displayName()),
                    this.getContentX(),
                    this.getContentY() + 4,
                    color);
            graphics.text(FendeToNeoForgeSchematicScreen.this.font,
                    Component.literal(this.schematic.extension()),
                    this.getContentRight() - 70,
                    this.getContentY() + 4,
                    0xFF909090);
        }

        /**
         * Selecting an entry also reloads its preview, which clears any manual ticks even when the
         * same entry is clicked again; a double click then loads it. Always returns true, so the
         * click goes no further.
         */
        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            this.owner.setSelected(this);
            FendeToNeoForgeSchematicScreen.this.updateLoadButton();
            FendeToNeoForgeSchematicScreen.this.loadMaterialPreview(this.schematic);
            if (doubleClick) {
                FendeToNeoForgeSchematicScreen.this.loadSelected();
            }
            return true;
        }

    }
}
