// Stand-in for the client's player: position, facing, game mode, inventory, offhand and server connection.
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

public final class LocalPlayer {
    /**
     * The eye height is fixed at standing height here. The game's player takes it from its pose,
     * so it is lower when crouching or swimming.
     */
    private static final double EYE_HEIGHT = 1.62D;
    public final ClientPacketListener connection;
    private final Inventory inventory = new Inventory();
    private ItemStack offhand = ItemStack.EMPTY;
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private boolean creative;

    public LocalPlayer(ClientPacketListener connection) {
        this.connection = connection;
    }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yaw = yaw;
        this.pitch = pitch;
    }

    public BlockPos blockPosition() {
        return BlockPos.containing(x, y, z);
    }

    public Direction getDirection() {
        return Direction.fromYRot(yaw);
    }

    public float getYRot() {
        return yaw;
    }

    public Vec3 getEyePosition() {
        return new Vec3(x, y + EYE_HEIGHT, z);
    }

    /** Yaw 0 looks toward +z, pitch 90 straight down. */
    public Vec3 getLookAngle() {
        double yawRadians = Math.toRadians(yaw);
        double pitchRadians = Math.toRadians(pitch);
        return new Vec3(-Math.sin(yawRadians) * Math.cos(pitchRadians), -Math.sin(pitchRadians), Math.cos(yawRadians) * Math.cos(pitchRadians));
    }

    public double blockInteractionRange() {
        return creative ? 5.0D : 4.5D;
    }

    public boolean isCreative() {
        return creative;
    }

    public void setCreative(boolean creative) {
        this.creative = creative;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public ItemStack getOffhandItem() {
        return offhand;
    }

    public void setOffhandItem(ItemStack stack) {
        offhand = stack;
    }
}
