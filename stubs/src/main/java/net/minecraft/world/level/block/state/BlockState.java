// Stand-in for Minecraft 1.20.1, written for Privelio from its callers; the real game is not served here.
package net.minecraft.world.level.block.state;

/** The state of a block; the stand-in keeps only its name. */
public class BlockState {
    public final String name;

    public BlockState(String name) {
        this.name = name;
    }
}
