package com.draratro.seconddisplay.functions.remote;

/**
 * Receives the animation requests of the simple remote controllers.
 */
public interface OnSimpleAnimListener {

    /**
     * Called for a tap on the central zone.
     */
    void onTapAnim(float x, float y);

    /**
     * Called for a flick toward the given direction.
     */
    void onFlickAnim(FiveWayConfig.FiveWay way);

    /**
     * Called when a drag toward the given direction starts.
     */
    void onDragAnimStart(FiveWayConfig.FiveWay way);

    /**
     * Called when a drag toward the given direction ends.
     */
    void onDragAnimEnd(FiveWayConfig.FiveWay way);

    /**
     * Called for a tap on the arrow of the given direction.
     */
    void onTapSideAnim(FiveWayConfig.FiveWay way);
}
