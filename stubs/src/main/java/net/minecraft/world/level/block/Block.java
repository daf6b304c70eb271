// Stand-in for the game's Block: its properties with their defaults, its item and its fluid.
package net.minecraft.world.level.block;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;

public class Block {
    private final Map<String, Property<String>> properties = new LinkedHashMap<>();
    private final StateDefinition stateDefinition = new StateDefinition();
    private FluidState fluidState = Fluids.EMPTY.defaultFluidState();
    private Item item;

    @SafeVarargs
    public Block(Property<String>... properties) {
        for (Property<String> property : properties) {
            this.properties.put(property.getName(), property);
        }
    }

    /**
     * Unlike the game, where the default state is one fixed object, each call builds a new state,
     * so states match by equals, not by ==.
     */
    public BlockState defaultBlockState() {
        Map<String, String> values = new LinkedHashMap<>();
        properties.values().forEach(property -> values.put(property.getName(), property.defaultValue()));
        return new BlockState(this, values);
    }

    public StateDefinition getStateDefinition() {
        return stateDefinition;
    }

    public Item asItem() {
        return item == null ? Items.AIR : item;
    }

    public Property<String> property(String name) {
        return properties.get(name);
    }

    public FluidState fluidState() {
        return fluidState;
    }

    Block withFluid(FluidState fluid) {
        this.fluidState = fluid;
        return this;
    }

    void setItem(Item item) {
        this.item = item;
    }

    public final class StateDefinition {
        public Property<?> getProperty(String name) {
            return properties.get(name);
        }
    }
}
