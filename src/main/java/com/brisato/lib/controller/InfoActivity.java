/*
 * Activity that shows one of four pages chosen by the "view" intent extra (0 guide, 1 settings, 2
 * help, 3 info view) and backs it with its own ControllerServiceImpl and a recommendation service.
 * onCreate builds and registers the controller service with most features off, hands both services
 * to the page and shows it. Controller key-downs and ordinary key-downs go to the page. The static
 * isStart flag marks the activity as running from onCreate until 500 ms after onDestroy, and
 * onDestroy also stores the close time in ControllerServiceImpl.lastInfoCloseTime.
 */
package com.brisato.lib.controller;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.brisato.lib.pushview.ActivityHook;
import com.brisato.lib.pushview.GuidePage;
import com.brisato.lib.pushview.HelpPage;
import com.brisato.lib.pushview.SettingsPage;
import com.brisato.lib.pushview.ShowInfoView;
import com.brisato.lib.utils.BrisatoRecomd;
import com.brisato.lib.utils.BrisatoRecomdService;

public class InfoActivity extends Activity implements OnKeyListener, OnStickListener {

    /**
     * Static, so it is shared by every instance; onDestroy clears it through a 500 ms delayed post
     * on mHandler.
     */
    public static boolean isStart = false;
    protected IControllerInternalService mControllerService;

    private ActivityHook pageView;
    protected BrisatoRecomdService mRecomdService;
    /**
     * Created with the activity on the main thread; used to clear isStart after the delay in
     * onDestroy.
     */
    private Handler mHandler = new Handler();

    @Override
    public boolean dispatchGenericMotionEvent(final MotionEvent ev) {

        if (mControllerService == null || !mControllerService.handleExternalInput(ev)) {
            return super.dispatchGenericMotionEvent(ev);
        }

        return true;
    }

    @Override
    public boolean dispatchKeyEvent(final KeyEvent event) {
        // Returns true without calling super when the service consumes the key; otherwise normal
        // dispatch runs, which reaches onKeyDown below.
        if (mControllerService == null || !mControllerService.handleExternalInput(event)) { return super.dispatchKeyEvent(
                event); }

        return true;
    }

    /**
     * Only controller key-downs reach the page; key-ups and stick events are ignored.
     */
    @Override
    public void onControllerKeyDown(final int playerOrder, final int keyCode, final ControllerKeyEvent ke) {
        if (pageView != null) {
            pageView.onControllerKeyEvent(ke);
        }
    }

    @Override
    public void onControllerKeyUp(final int playerOrder, final int keyCode, final ControllerKeyEvent ke) {

    }

    @Override
    public void onControllerStickEvent(final int playerOrder, final StickEvent stickEvent) {

    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        isStart = true;
        final int pageViewType = this.getIntent().getIntExtra("view", -1);
        // A missing or negative "view" extra calls finish().
        if (pageViewType < 0) {
            finish();
        }
        mRecomdService = BrisatoRecomd.getBrisatoRecomdService(this);
        // Automatic update checks are turned off, and the service is initialized with false,
        // before any page receives it.
        mRecomdService.setAutoCheckUpdate(false);
        mRecomdService.initialize(false);

        if (mControllerService == null || (mControllerService != null && !mControllerService.isServiceEnable())) {
            // The two false constructor arguments and the setters below turn off full-screen
            // handling, the game guide, driver checks, push and touch game, and turn on L2/R2,
            // before register() runs.
            mControllerService = new ControllerServiceImpl(false, false, this);
            mControllerService.setKeyListener(this);
            mControllerService.setStickListener(this);
            mControllerService.enableManageFullScreenMode(false);
            mControllerService.setAutoGameGuide(false);
            mControllerService.setEnableL2R2(true);
            mControllerService.setAutoDriverCheck(false);
            mControllerService.setEnablePush(false);
            mControllerService.setEnableTouchGame(false);
            try {
                mControllerService.register();
            } catch (final ControllerServiceException e1) {
                e1.printStackTrace();
            }


        }


        // An unknown page type leaves pageView null, and the check below then finishes the
        // activity.
        switch (pageViewType) {
        case 0:
            pageView = new GuidePage(this);
            break;

        case 1:
            pageView = new SettingsPage(this);
            break;
        case 2:
            pageView = new HelpPage(this);
            break;
        case 3:
            pageView = new ShowInfoView(this);
            break;

        default:
            break;
        }

        if (pageView != null) {
            pageView.setControllerService(mControllerService);
            pageView.setRecomdService(mRecomdService);
            pageView.show();

        } else {
            Log.e("InfoActivity", "cannot find views finish now");
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (pageView != null) {
            // The page is released before the service it uses is unregistered.
            pageView.release();
        }
        if (mControllerService != null) {
            mControllerService.unregister();
        }
        if (mRecomdService != null) {
            mRecomdService.exit();
            mRecomdService = null;
        }
        // The close time is wall-clock milliseconds from System.currentTimeMillis().
        ControllerServiceImpl.lastInfoCloseTime = System.currentTimeMillis();
        if(mHandler != null){
            mHandler.postDelayed(new Runnable(){

                @Override
                public void run() {
                    isStart = false;
                }
            }
            , 500);
        }
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        // The page gets first pick of key-downs; only keys it does not handle fall through to
        // default Activity handling.
        if (pageView == null || !pageView.onKeyEvent(event)) { return super.onKeyDown(keyCode, event); }
        return true;


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mControllerService != null) {
            mControllerService.setEnable(false);
        }
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mRecomdService != null) {
            mRecomdService.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        if (mControllerService != null) {
            mControllerService.setEnable(true);
        }
        if (mRecomdService != null) {
            mRecomdService.resume();
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        if (pageView != null) {
            pageView.isInterceptingBack();
        }
        return super.onTouchEvent(ev);
    }
}
