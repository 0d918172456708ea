package com.draratro.seconddisplay.common.unr;

/**
 * Static checks that sort devices into families by their remote type or DD model name.
 */
public final class DeviceConfig {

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
        return isBtvRemoteType(remoteType);
    }

    public static boolean isTvDdModelName(String ddModelName) {
        throw new UnsupportedOperationException();
    }

    public static boolean canConnectTvDdModelName(String ddModelName) {
        throw new UnsupportedOperationException();
    }
}
