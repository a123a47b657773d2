/*
 * Entry point for the host app: a lazily created singleton turns platform-numbered calls into
 * reflective calls on the plugin class through MobileShareSDKUtil. Each platform code picks a
 * target method name and an exact parameter-type list. The caller's paramsObjects must match that
 * list in count, order and type, because getMethod needs the exact signature. Lifecycle forwards
 * from MobileShareSDKActivity use the same path with fixed names. An unknown platform code matches
 * no case and does nothing, and reflective failures only print a stack trace, so the caller gets
 * no error signal.
 */
package com.snail.mobilesharesdk;

import android.app.Activity;
import android.content.Intent;

/**
 * MobileShare入口类,主要转接客户的一些方法调用，将其通过反射的方式调用到MobileShare的相关类中
 *                                       
 */
public class MobileShareSDKWrapper
{
    /**
     * 单例对象
     */
    private static MobileShareSDKWrapper sdkWrapper = null;

    /**
     *微信
     */
    private final int WECHAT = 1;

    /**
     * FACEBOOK
     */
    private final int FACEBOOK = 2;

    /**
     *  TWITTER
     */
    private final int TWITTER = 3;

    /**
     *  VK
     */
    private final int VK = 4;

    /**
     * 返回单例对象
     */
    public static MobileShareSDKWrapper getInstance()
    {
        // Created on the first call; later calls return the same object.
        if (sdkWrapper == null)
        {
            sdkWrapper = new MobileShareSDKWrapper();
        }
        return sdkWrapper;
    }

    /**
     * 内部方法不需要外部调用
     */
    public void onResumeFunction()
    {
        try
        {
            // Null types and values make callMethod look for an onResume that takes no arguments.
            MobileShareSDKUtil.callMethod("onResume", null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 内部方法不需要外部调用
     */
    public void onNewIntentFunction(Intent intent)
    {
        try
        {
            // The type array must name Intent exactly, because getMethod matches the declared
            // parameter types.
            Class<?>[] paramsClasses = new Class[] { Intent.class };
            Object[] paramsObjects = new Object[] { intent };
            MobileShareSDKUtil.callMethod("onNewIntent", paramsClasses, paramsObjects);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 内部方法不需要外部调用
     */
    public void onDestroyFunction()
    {
        try
        {
            MobileShareSDKUtil.callMethod("onDestroy", null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 内部方法不需要外部调用
     */
    public void onActivityResultFunction(int requestCode, int resultCode, Intent data)
    {
        try
        {
            Class<?>[] paramsClasses = new Class[] { int.class, int.class, Intent.class };
            // The int arguments are autoboxed into Integer, and invoke unboxes them to match the
            // int.class entries; for example, requestCode 5 becomes Integer 5 and then int 5
            // again.
            Object[] paramsObjects = new Object[] { requestCode, resultCode, data };
            MobileShareSDKUtil.callMethod("onActivityResult", paramsClasses, paramsObjects);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 初始化
     *             
     * @param platform       分享类别
     * @param paramsObjects  参数组
     */
    public void initFunction(int platform, Object[] paramsObjects)
    {
        // Platform 1 is WeChat, 2 Facebook, 3 Twitter and 4 VK; any other value skips every case.
        switch (platform)
        {
            case WECHAT:
                try
                {
                    // paramsObjects must hold an Activity followed by two Strings.
                    Class<?>[] paramsClasses = new Class[] { Activity.class, String.class, String.class };
                    MobileShareSDKUtil.callMethod("initWatcher", paramsClasses, paramsObjects);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case FACEBOOK:
                try
                {
                    Class<?>[] paramsClasses = new Class[] { Activity.class, MobileShareSDKListener.class };
                    MobileShareSDKUtil.callMethod("initFacebook", paramsClasses, paramsObjects);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case TWITTER:
                try
                {
                    // Five values are expected here; an array of the wrong length still finds the
                    // method, but invoke then fails and the failure is only logged.
                    Class<?>[] paramsClasses = new Class[] { Activity.class, String.class, String.class, String.class,
                            MobileShareSDKListener.class };
                    MobileShareSDKUtil.callMethod("initTwitter", paramsClasses, paramsObjects);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case VK:
                try
                {
                    // Four values are expected: an Activity, two Strings and a
                    // MobileShareSDKListener.
                    Class<?>[] paramsClasses = new Class[] { Activity.class, String.class, String.class,
                            MobileShareSDKListener.class };
                    MobileShareSDKUtil.callMethod("initVkontakte", paramsClasses, paramsObjects);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 分享图片
     *             
     * @param platform          分享类别
     * @param paramsObjects     参数组
     */
    public void shareImageFunction(int platform, Object[] paramsObjects)
    {
        // Each platform uses its own image method and argument order: WeChat starts with a String,
        // and the other platforms start with an int.
        switch (platform)
        {
            case WECHAT:
                try
                {
                    // A String followed by two ints; the ints arrive as boxed Integers in
                    // paramsObjects.
                    Class<?>[] paramsClasses = new Class[] { String.class, int.class, int.class };
                    MobileShareSDKUtil.callMethod("watcherShareImages", paramsClasses, paramsObjects);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case FACEBOOK:
                try
                {
                    Class<?>[] paramsClasses = new Class[] { int.class, String.class, String.class, String.class,
                            String.class };
                    MobileShareSDKUtil.callMethod("facebookShareImages", paramsClasses, paramsObjects);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case TWITTER:
                try
                {
                    Class<?>[] paramsClasses = new Class[] { int.class, String.class, String.class, String.class,
                            MobileShareSDKListener.class };
                    MobileShareSDKUtil.callMethod("twitterShareImages", paramsClasses, paramsObjects);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
            case VK:
                try
                {
                    // Six values are expected: an int, four Strings and a listener.
                    Class<?>[] paramsClasses = new Class[] { int.class, String.class, String.class, String.class,
                            String.class, MobileShareSDKListener.class };
                    MobileShareSDKUtil.callMethod("vkShareImages", paramsClasses, paramsObjects);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * 分享链接
     *             
     * @param paramsObjects    参数组
     */
    public void shareLinkFunction(Object[] paramsObjects)
    {
        // 只是针对微信分享的
        try
        {
            // There is no platform switch here; the array must be three Strings followed by an
            // int.
            Class<?>[] paramsClasses = new Class[] { String.class, String.class, String.class, int.class };
            MobileShareSDKUtil.callMethod("watcherShareLink", paramsClasses, paramsObjects);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 邀请好友
     *             
     * @param paramsObjects    参数组
     */
    public void shareInvlteFunction(Object[] paramsObjects)
    {
        // 只是针对facebook邀请的
        try
        {
            // Two Strings followed by a MobileShareSDKListener are expected.
            Class<?>[] paramsClasses = new Class[] { String.class, String.class, MobileShareSDKListener.class };
            MobileShareSDKUtil.callMethod("facebookInvlte", paramsClasses, paramsObjects);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

}
