/*
 * Abstract controller event that keeps its player order, device id, event time and event type in
 * fields and, through the inherited setInt/setLong calls, under string keys in a bundle, so the
 * setters keep both copies in step. Subclasses supply getUnityMessage. The no-argument constructor
 * stamps the current uptime, and the bundle constructor reads the four values back from the same
 * keys the setters write.
 */
package com.brisato.lib.controller;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.InputDevice;

public  abstract class BaseEvent extends BundleEvent {
    
    public static final int BRISATO_EVENT_DEVICE_ID           = 0xffff;
    public static final int BRISATO_EVENT_META_DATA           = 0x8000;
    public static final int ACTION_DOWN    = 0;
    public static final int ACTION_ONCE    = 255;
    public static final int ACTION_UP      = 1;

    
    protected int playerOrder;
    protected int deviceId;
    protected long eventTime;
    protected int eventType;
    
    /**
     * Finds an input device by exact, case-sensitive match of productName against
     * InputDevice.getName() and returns the first match in getDeviceIds() order; returns -1 when
     * the name is null, no devices are listed or none matches.
     */
    public static int getDeviceId(String productName){
        if(productName == null) return -1;
        int array[] = InputDevice.getDeviceIds();
        if(array != null && array.length>0){
            for(int id:array){
                InputDevice dev = InputDevice.getDevice(id);
                if(dev != null && TextUtils.equals(productName, dev.getName())){
                    return id;
                }
            }
        }
        return -1;
    }
    public BaseEvent(){
        // SystemClock.uptimeMillis() is the same time base Android uses for input event times; it
        // does not advance during deep sleep and is not wall-clock time.
        setEventTime(SystemClock.uptimeMillis());
    }
    
    public BaseEvent(int playerOrder) {
        this();
        setPlayerOrder(playerOrder);
    }

    public BaseEvent(int playerOrder, int deviceId) {
        this();
        setPlayerOrder(playerOrder);
        setDeviceId(deviceId);
    }

    /**
     * Reads back the keys the setters write, so the two must match exactly; the type key is
     * "event_type" while the other three are camel case. A null bundle leaves all four fields at
     * 0, and a missing key also reads as 0 through Bundle's default, with no new time stamp taken.
     */
    public BaseEvent(Bundle args) {
        super(args);
        if(args != null){
            playerOrder         = args.getInt("playerOrder");
            deviceId            = args.getInt("deviceId");
            eventTime           = args.getLong("eventTime");
            eventType           = args.getInt("event_type");
        }
    }

    /**
     * Copies the four values through the setters, so the new event's bundle receives the same four
     * entries.
     */
    public BaseEvent(final BaseEvent event) {
        setPlayerOrder(event.playerOrder);
        setDeviceId(event.deviceId);
        setEventTime(event.eventTime);
        setEventType(event.eventType);
    }
    
    public int getDeviceId(){
        return deviceId;
    }
    
    public long getEventTime(){
        return eventTime;
    }
    
    public int getEventType(){
        return eventType;
    }
    
    public int getPlayerOrder() {
        return playerOrder;
    }
    
    public abstract String getUnityMessage();
    
    /**
     * Each setter updates the field and mirrors it into the bundle; a subclass that assigns the
     * protected fields directly leaves the bundle holding the old value.
     */
    public void setDeviceId(int deviceId){
        this.deviceId = deviceId;
        setInt("deviceId", deviceId);
    }
    
    public void setEventTime(long eventTime){
        this.eventTime = eventTime;
        setLong("eventTime", eventTime);
    }
    
    public void setEventType(int eventType){
        this.eventType = eventType;
        setInt("event_type", eventType);
    }

    public void setPlayerOrder(int playerOrder) {
        this.playerOrder = playerOrder;
        setInt("playerOrder", playerOrder);
    }
}
