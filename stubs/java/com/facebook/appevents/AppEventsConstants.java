/*
 * Stand-in for com.facebook.appevents.AppEventsConstants (Facebook Android SDK, served only as AARs): the event and
 * parameter names the project logs.
 */
package com.facebook.appevents;

public class AppEventsConstants {

    public static final String EVENT_NAME_COMPLETED_REGISTRATION = "fb_mobile_complete_registration";
    public static final String EVENT_NAME_COMPLETED_TUTORIAL = "fb_mobile_tutorial_completion";
    public static final String EVENT_NAME_ACHIEVED_LEVEL = "fb_mobile_level_achieved";
    public static final String EVENT_PARAM_REGISTRATION_METHOD = "fb_registration_method";
    public static final String EVENT_PARAM_SUCCESS = "fb_success";
    public static final String EVENT_PARAM_LEVEL = "fb_level";
}
