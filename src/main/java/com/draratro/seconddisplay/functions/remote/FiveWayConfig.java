/*
 * Names the five inputs of the simple remote's pad, which controllers map to commands and
 * animations.
 */
package com.draratro.seconddisplay.functions.remote;

/**
 * Directions of the simple remote's five-way pad.
 */
public class FiveWayConfig {

    /**
     * A direction of the pad; CENTER is its middle, which confirms.
     */
    public enum FiveWay {
        UP,
        DOWN,
        LEFT,
        RIGHT,
        CENTER
    }
}
