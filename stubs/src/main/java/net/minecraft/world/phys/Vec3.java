// Stand-in for the game's Vec3 (net.minecraft.world.phys): a double-precision vector.
package net.minecraft.world.phys;

public record Vec3(double x, double y, double z) {
    public Vec3 subtract(Vec3 other) {
        return new Vec3(x - other.x, y - other.y, z - other.z);
    }

    public double dot(Vec3 other) {
        return x * other.x + y * other.y + z * other.z;
    }

    public Vec3 scale(double factor) {
        return new Vec3(x * factor, y * factor, z * factor);
    }

    public double length() {
        return Math.sqrt(dot(this));
    }

    public Vec3 normalize() {
        double length = length();
        // Unlike the game's Vec3, which divides each part by the length, this scales by its
        // reciprocal and may round differently.
        return length < 1.0E-5D ? new Vec3(0, 0, 0) : scale(1.0D / length);
    }
}
