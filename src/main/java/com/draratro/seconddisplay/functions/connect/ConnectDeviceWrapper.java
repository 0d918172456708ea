/*
 * Runs a two-step connection through UnrClient: the main device first, then its sub device, but
 * only when the first step succeeds and the record has an enabled sub device. A single result is
 * reported, tagged with the step it came from. One connection is tracked at a time in static
 * fields, and sNotify marks the current caller. Every callback compares its own notify with
 * sNotify before acting, so a result that arrives after cancel or after a newer connect is
 * dropped. Each caller gets at most one of a result or a cancel.
 */
package com.draratro.seconddisplay.functions.connect;

import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;
import com.draratro.seconddisplay.functions.connect.ConnectDeviceWrapper.ConnectDeviceWrapperNotify.ErrorSequence;

/**
 * Connects to a registered device (and its connected display) through UnrClient and reports the
 * outcome, with the step that failed, to a ConnectDeviceWrapperNotify.
 */
public class ConnectDeviceWrapper {

    /**
     * Receives the outcome of connect(): a result code with the failed step, or a cancel.
     */
    public interface ConnectDeviceWrapperNotify {

        /**
         * The step of the connection that a result code belongs to: the main device or its
         * connected display.
         */
        enum ErrorSequence {
            MAIN,
            SUB
        }

        void onConnectDeviceNotify(Response.ResultCode resultCode, ErrorSequence errorSequence);

        void onCancelNotify();
    }

    /** The caller of the connection in flight; null once it has ended or been cancelled. */
    private static ConnectDeviceWrapperNotify sNotify;
    /**
     * Kept for cancel, which gets no client passed in; it holds the client of the latest connect.
     */
    private static UnrClient sUnrClient;

    /**
     * Connects to the device, then to its connected display when that is enabled. The outcome
     * arrives on the UI thread.
     */
    public static void connect(final UnrClient unrClient, final DeviceRecord deviceRecord,
            final ConnectDeviceWrapperNotify notify) {
        // Set before connectDevice, so a callback that comes back at once already finds its caller
        // current.
        sNotify = notify;
        sUnrClient = unrClient;
        unrClient.connectDevice(deviceRecord, new UnrClient.ConnectDeviceNotify() {
            public void onConnectDeviceNotify(boolean sameDevice, Response.ResultCode resultCode) {
                // A stale callback: this connection was cancelled or replaced by a later connect.
                if (sNotify != notify) {
                    return;
                }
                DeviceRecord subDevice = deviceRecord.getSubDevice();
                // Any failure, or no sub device to reach, ends here with MAIN; for example OK with
                // the sub device disabled reports OK as the final result.
                if (Response.ResultCode.OK != resultCode || !deviceRecord.isSubDeviceEnable()
                        || subDevice == null) {
                    finish(notify, resultCode, ErrorSequence.MAIN);
                    return;
                }
                unrClient.connectSubDevice(deviceRecord, subDevice,
                        new UnrClient.ConnectDeviceNotify() {
                    public void onConnectDeviceNotify(boolean sameSubDevice,
                            Response.ResultCode subResultCode) {
                        // The same staleness check again, since cancel may come while the sub
                        // device connects.
                        if (sNotify == notify) {
                            finish(notify, subResultCode, ErrorSequence.SUB);
                        }
                    }

                    // The caller's cancel comes from cancel() itself, so the client's cancel
                    // callbacks do nothing here.
                    public void onCancelNotify() {
                    }
                });
            }

            public void onCancelNotify() {
            }
        });
    }

    private static void finish(ConnectDeviceWrapperNotify notify, Response.ResultCode resultCode,
            ErrorSequence errorSequence) {
        // Cleared before the callback, so a cancel or check made from inside it sees no connection
        // in flight.
        sNotify = null;
        notify.onConnectDeviceNotify(resultCode, errorSequence);
    }

    /**
     * Cancels the connection in flight; its caller gets onCancelNotify and no result.
     */
    public static void cancel() {
        // Read and cleared first, so a second cancel, or a result arriving later, finds nothing to
        // act on.
        ConnectDeviceWrapperNotify notify = sNotify;
        sNotify = null;
        if (notify != null) {
            sUnrClient.cancelConnectDevice();
            notify.onCancelNotify();
        }
    }
}
