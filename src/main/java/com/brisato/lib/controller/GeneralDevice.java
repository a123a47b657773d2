/*
 * BTDevice subclass describing a non-external input device built from an InputDevice and an
 * optional DeviceInfo. Its address has the form "gen:<name>:<id>", and it starts out disconnected.
 * With a DeviceInfo it takes the source from that info and can answer whether the device supports
 * a cursor.
 */
package com.brisato.lib.controller;

import android.view.InputDevice;

import com.brisato.lib.BTDevice;
import com.brisato.lib.DeviceInfo;

public class GeneralDevice extends BTDevice {


    public GeneralDevice(InputDevice inputDevice,DeviceInfo info){
        if (inputDevice != null) {
            deviceAddr = getGeneralDeviceId(inputDevice.getName(),inputDevice.getId());
            deviceName = inputDevice.getName();
            deviceType = 512;
            isExternal = false;
            isConnected = false;
            deviceId = inputDevice.getId();
            // Without a DeviceInfo, mDeviceInfo and deviceSource keep whatever BTDevice gave them.
            if (info != null) {
                mDeviceInfo = info;
                deviceSource = info.getSource();
            }
        }
    }

    public GeneralDevice(GeneralDevice device){
        super(device);
        if (device.mDeviceInfo != null) {
            this.mDeviceInfo = device.mDeviceInfo;
            deviceSource = device.getDeviceSource();
        }
    }


    public boolean isDefault(){
        return  mDeviceInfo == null;
    }

    /**
     * Cursor support means the DeviceInfo key codes include 171; the result is false when there is
     * no DeviceInfo, no key-code array or no match.
     */
    public boolean isSupportCurosr(){
        boolean support = false;

        if(mDeviceInfo != null){
            int[] keys = mDeviceInfo.getKeyCodes();

            if(keys != null){
                for(int i:keys){
                    if(i == 171){return true;}
                }
            }

        }

        return support;
    }

    /**
     * Example: name "Pad" and id 7 give "gen:Pad:7", and a null name gives "gen:null:7".
     */
    public static String getGeneralDeviceId(String name,int id){
        return "gen"+":"+name+":"+id;
    }
}
