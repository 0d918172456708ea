package com.draratro.seconddisplay.functions.connect;

import com.draratro.seconddisplay.common.unr.DeviceRecord;
import com.draratro.seconddisplay.common.unr.Response;
import com.draratro.seconddisplay.common.unr.UnrClient;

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

    public static void connect(UnrClient unrClient, DeviceRecord deviceRecord,
            ConnectDeviceWrapperNotify notify) {
        throw new UnsupportedOperationException();
    }

    public static void cancel() {
        throw new UnsupportedOperationException();
    }
}
