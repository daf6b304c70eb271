// Stand-in for the game's fluid list: none, water and lava, each with its colour.
package net.minecraft.world.level.material;

public final class Fluids {
    public static final Fluid EMPTY = new Fluid("empty", 0);
    public static final Fluid WATER = new Fluid("water", 0x3F76E4);
    public static final Fluid LAVA = new Fluid("lava", 0xFF6A00);

    private Fluids() {
    }

    public record Fluid(String name, int color) {
        public FluidState defaultFluidState() {
            return new FluidState(this);
        }
    }
}
