// Stand-in for the game's shulker box block, whose item carries a container of stacks.
package net.minecraft.world.level.block;

public class ShulkerBoxBlock extends Block {
}
