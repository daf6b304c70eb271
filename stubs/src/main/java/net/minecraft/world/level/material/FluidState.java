// Stand-in for the game's FluidState: the fluid a block holds, if any.
package net.minecraft.world.level.material;

public record FluidState(Fluids.Fluid fluid) {
    public boolean isEmpty() {
        return fluid == Fluids.EMPTY;
    }
}
