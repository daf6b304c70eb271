// Stand-in for the player's connection, and behind it for the game's server: it runs setblock on the
// level and answers with the game's translatable replies; any other command is unknown.
package net.minecraft.client.multiplayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

public final class ClientPacketListener {
    private final Minecraft client;
    private final Connection connection = new Connection();

    public ClientPacketListener(Minecraft client) {
        this.client = client;
    }

    public Connection getConnection() {
        return connection;
    }

    public void sendCommand(String command) {
        // Only plain integer coordinates are read. The game's setblock also takes ~ and ^
        // coordinates and an optional mode. Here "~ ~ ~ stone" fails integer parsing and becomes
        // an unknown command, and "1 2 3 stone replace" becomes an unknown block type.
        String[] parts = command.trim().split(" ", 5);
        if (parts.length == 5 && parts[0].equals("setblock")) {
            try {
                BlockPos pos = new BlockPos(Integer.parseInt(parts[1]), Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
                client.gui.receiveSystemMessage(setBlock(pos, parts[4]));
                return;
            } catch (NumberFormatException ignored) {
                // Not a position: the command is unknown, as below.
            }
        }
        client.gui.receiveSystemMessage(Component.translatable("command.unknown.command", command));
    }

    /** Applies the state and returns the server's reply. */
    public Component setBlock(BlockPos pos, String rawState) {
        Optional<BlockState> state = parseState(rawState);
        if (state.isEmpty()) {
            // Unknown properties or values also end up here as an unknown block type. The game
            // reports each of those with its own message.
            return Component.translatable("argument.block.id.invalid", rawState);
        }
        if (client.level.getBlockState(pos).equals(state.get())) {
            return Component.translatable("commands.setblock.failed");
        }
        client.level.setBlock(pos, state.get());
        return Component.translatable("commands.setblock.success", pos.getX(), pos.getY(), pos.getZ());
    }

    /** "minecraft:oak_log[axis=x]" and the like; unknown blocks, properties or values give empty. */
    private static Optional<BlockState> parseState(String raw) {
        int bracket = raw.indexOf('[');
        Identifier id = Identifier.tryParse(bracket < 0 ? raw : raw.substring(0, bracket));
        if (id == null || !BuiltInRegistries.BLOCK.containsKey(id) || (bracket >= 0 && !raw.endsWith("]"))) {
            return Optional.empty();
        }
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        BlockState state = block.defaultBlockState();
        if (bracket >= 0 && raw.length() > bracket + 2) {
            for (String pair : raw.substring(bracket + 1, raw.length() - 1).split(",")) {
                String[] keyValue = pair.split("=", 2);
                Property<String> property = block.property(keyValue[0].trim());
                Optional<String> value = property == null || keyValue.length < 2 ? Optional.empty() : property.getValue(keyValue[1].trim());
                if (value.isEmpty()) {
                    return Optional.empty();
                }
                state = state.setValue(property, value.get());
            }
        }
        return Optional.of(state);
    }

    /** The network connection; it keeps what was sent. */
    public static final class Connection {
        private final List<Object> sent = new ArrayList<>();

        public void send(Object packet) {
            sent.add(packet);
        }
    }
}
