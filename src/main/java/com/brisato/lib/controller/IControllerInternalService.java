package com.brisato.lib.controller;

import java.util.List;

/**
 * The controller service as the SDK's own pages use it.
 */
public interface IControllerInternalService extends ControllerService {

    void setStickListener(OnStickListener listener);

    void enableManageFullScreenMode(boolean enable);

    void setAutoGameGuide(boolean auto);

    void setEnableL2R2(boolean enable);

    void setAutoDriverCheck(boolean check);

    /** whether this service shows the recommendation image of the push service when it is there */
    void setEnablePush(boolean enable);

    /** whether a click of the cursor (button A) touches the game */
    void setEnableTouchGame(boolean enable);

    /** the answer to a push image (1 accepted, 0 dismissed) */
    void handlePushViewRes(int res, int pushId);

    /** @return the connected pads, in player order */
    List<ControllerDevice> getDevices();
}
