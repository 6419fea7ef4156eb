package com.norriria.AppIntegrity;

import java.util.List;

/**
 * The part of a Play Integrity verdict the app reads: the device recognition labels, such as
 * "MEETS_DEVICE_INTEGRITY".
 */
public class PlayIntegrityStatement {

    private final DeviceIntegrity deviceIntegrity;

    public PlayIntegrityStatement(DeviceIntegrity deviceIntegrity) {
        this.deviceIntegrity = deviceIntegrity;
    }

    public DeviceIntegrity getDeviceIntegrity() {
        return deviceIntegrity;
    }

    public static class DeviceIntegrity {
        private final List<String> deviceRecognitionVerdict;

        public DeviceIntegrity(List<String> deviceRecognitionVerdict) {
            this.deviceRecognitionVerdict = deviceRecognitionVerdict;
        }

        public List<String> getDeviceRecognitionVerdict() {
            return deviceRecognitionVerdict;
        }
    }
}
