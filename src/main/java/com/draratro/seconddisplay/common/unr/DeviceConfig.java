/*
 * Sorts devices into families with static string tests. The remote-type checks compare against
 * fixed names with case-sensitive equals, and the model checks test a fixed prefix. The class
 * holds no state and cannot be instantiated, and a null or unknown value answers false.
 */
package com.draratro.seconddisplay.common.unr;

/**
 * Static checks that sort devices into families by their remote type or DD model name.
 */
public final class DeviceConfig {

    /** The DD model names of the TVs start with this; the display lists offer only these. */
    private static final String TV_DD_MODEL_PREFIX = "TV-";
    /** The DD model names of the disc players start with this; they can have a connected TV. */
    private static final String PLAYER_DD_MODEL_PREFIX = "DP-";

    /**
     * Private, so the class is used only through its static methods.
     */
    private DeviceConfig() {
    }

    public static boolean isBdpRemoteDevice(String remoteType) {
        return "BDPlayer".equals(remoteType)
                || "BDPlayer2010".equals(remoteType)
                || "BDPlayer2011".equals(remoteType)
                || "BDPlayer2012".equals(remoteType);
    }

    public static boolean isBdvRemoteDevice(String remoteType) {
        return "BDTheatreSystem".equals(remoteType)
                || "BDTheatreSystem2010".equals(remoteType)
                || "BDTheatreSystem2012".equals(remoteType);
    }

    /**
     * The union of the two lists above: a type that matches either one answers true.
     */
    public static boolean isBdRemoteDevice(String remoteType) {
        return isBdpRemoteDevice(remoteType) || isBdvRemoteDevice(remoteType);
    }

    public static boolean isNetBoxRemoteDevice(String remoteType) {
        return "NetBox".equals(remoteType) || "MediaPlayer2010".equals(remoteType);
    }

    public static boolean isCoreTvRemoteDevice(String remoteType) {
        return "BRAVIA".equals(remoteType) || "BRAVIA2012".equals(remoteType);
    }

    public static boolean isStrRemoteDevice(String remoteType) {
        return "STR".equals(remoteType);
    }

    public static boolean isVaioTvRemoteDevice(String remoteType) {
        return "VAIO(TV) with tuner".equals(remoteType)
                || "VAIO(TV) without tuner".equals(remoteType);
    }

    /**
     * Accepts only one of the two names that isVaioTvRemoteDevice accepts, so a true here always
     * implies a true there.
     */
    public static boolean isVaioWithTuner(String remoteType) {
        return "VAIO(TV) with tuner".equals(remoteType);
    }

    /**
     * Internet TVs and Internet TV boxes, whose remotes RemoteLayoutConfig tells apart.
     */
    public static boolean isBtvRemoteType(String remoteType) {
        return "Internet TV".equals(remoteType) || "Internet TV Box".equals(remoteType);
    }

    /**
     * The types that take their keys over RDIS (the devices with an RDIS port): the Internet
     * TVs and boxes.
     */
    public static boolean isRdisRemoteType(String remoteType) {
        // Gives exactly the answers of isBtvRemoteType, so changing that list changes both checks.
        return isBtvRemoteType(remoteType);
    }

    /**
     * Whether the device is a TV, that can be another device's connected display.
     */
    public static boolean isTvDdModelName(String ddModelName) {
        // The prefix test is case-sensitive: "TV-100" passes, while "tv-100" and null do not.
        return ddModelName != null && ddModelName.startsWith(TV_DD_MODEL_PREFIX);
    }

    /**
     * Whether the device is a player that can have a TV as its connected display.
     */
    public static boolean canConnectTvDdModelName(String ddModelName) {
        // Same rule as the TV check: a null name answers false, and only names starting with
        // exactly "DP-" answer true.
        return ddModelName != null && ddModelName.startsWith(PLAYER_DD_MODEL_PREFIX);
    }
}
