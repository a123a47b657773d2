package com.brisato.lib.controller;

/**
 * Simulates the d-pad with a stick, for games that only read d-pad keys.
 */
public class StickSimService {

    public static class StickSimConfig {
        final int stick;
        final int mode;

        /**
         * @param stick 0 the left stick, 1 the right one
         * @param mode  as DpadService's: 0 keys for the key listener, 1 key events of the Activity
         */
        public StickSimConfig(final int stick, final int mode) {
            this.stick = stick;
            this.mode = mode;
        }
    }

    private final DpadService dpad;
    private StickSimConfig config;

    StickSimService(final ControllerServiceImpl service) {
        dpad = new DpadService(service);
    }

    public void startStickSim(final StickSimConfig config) {
        this.config = config;
        dpad.startDpadMode(config.mode);
    }

    void update(final int order, final int deviceId, final float lx, final float ly, final float rx, final float ry) {
        if (config != null) {
            dpad.update(order, deviceId, config.stick == 0 ? lx : rx, config.stick == 0 ? ly : ry);
        }
    }
}
