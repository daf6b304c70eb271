// Stand-in for the client's level: block states put into it, air elsewhere; chunks near the player are loaded.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.LevelLightEngine;

public final class ClientLevel {
    public static final int RENDER_DISTANCE_CHUNKS = 12;
    private final Minecraft client;
    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private long gameTime;

    public ClientLevel(Minecraft client) {
        this.client = client;
    }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState());
    }

    public void setBlock(BlockPos pos, BlockState state) {
        if (state.isAir()) {
            blocks.remove(pos);
        } else {
            blocks.put(pos, state);
        }
    }

    /** Loaded are the chunks within the render distance of the player's chunk. */
    public boolean hasChunk(int chunkX, int chunkZ) {
        if (client.player == null) {
            return false;
        }
        BlockPos player = client.player.blockPosition();
        return Math.abs(chunkX - (player.getX() >> 4)) <= RENDER_DISTANCE_CHUNKS
                && Math.abs(chunkZ - (player.getZ() >> 4)) <= RENDER_DISTANCE_CHUNKS;
    }

    public long getGameTime() {
        return gameTime;
    }

    public void tick() {
        gameTime++;
    }

    public LevelLightEngine getLightEngine() {
        return LevelLightEngine.EMPTY;
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        // Every position gives plains in this stub. The game reads the biome stored for that
        // position.
        return new Holder<>(Biome.PLAINS);
    }

    public int getHeight() {
        // This height and the -64 minimum below are fixed here. The game's level takes both from
        // its dimension type, so other dimensions differ.
        return 384;
    }

    public int getMinY() {
        return -64;
    }
}
