// Stand-in for Minecraft 1.20.1, written for Privelio from its callers; the real game is not served here.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
