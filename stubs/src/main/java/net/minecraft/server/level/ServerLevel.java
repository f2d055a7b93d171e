// Stand-in for Minecraft 1.20.1, written for Privelio from its callers; the real game is not served here.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.DimensionDataStorage;

/** A world: its saved data and the blocks placed from the console (signs and chests). */
public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage;
    private final Map<BlockPos, BlockEntity> blocks = new HashMap<>();

    public ServerLevel(MinecraftServer server, DimensionDataStorage dataStorage) {
        this.server = server;
        this.dataStorage = dataStorage;
    }

    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }

    public MinecraftServer m_7654_() {
        return server;
    }

    public BlockEntity m_7702_(BlockPos pos) {
        return blocks.get(pos);
    }

    public BlockState m_8055_(BlockPos pos) {
        BlockEntity be = blocks.get(pos);
        return new BlockState(be == null ? "air" : be.getClass().getSimpleName());
    }

    /** Tells clients a block changed; the stand-in has none. */
    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void setBlockEntity(BlockEntity be) {
        blocks.put(be.getBlockPos(), be);
    }

    public void removeBlock(BlockPos pos) {
        blocks.remove(pos);
    }
}
