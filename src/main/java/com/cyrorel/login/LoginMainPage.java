/*
 * Shows the main login dialog, with its layout chosen by billing version, locale and game id. For
 * each third-party provider that BillingFunction enables, it wires the button and initializes that
 * provider's shared instance. A tap leads to account login, registration, a random guest account
 * or a provider login, and loginType records the provider so later activity and permission results
 * are forwarded to it. A guest account is reused from AccountManager if one exists, or else
 * registered over HTTP, and a successful registration is stored before moving to BlackDialogPage.
 * Closing the page or pressing back finishes the activity and reports 0 for "action.login".
 */
package com.cyrorel.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrorel.BillingFunction;
import com.cyrorel.BillingService;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.net.http.HttpApp;
import com.cyrorel.net.http.HttpResult;
import com.cyrorel.net.http.HttpSession;
import com.cyrorel.net.http.OnHttpResultListener;
import com.cyrorel.page.abroad.AbstractDialogPage;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.page.abroad.RegisterPage;
import com.cyrorel.session.abroad.RegisterRandomSessionAbroad;
import com.cyrorel.session.response.RegisterRandomResponse;
import com.cyrorel.util.GoogleAdId;
import com.cyrorel.util.Res;
import com.cyrorel.utils.AlertUtil;
import com.cyrorel.utils.ResUtil;

import java.util.Locale;

public class LoginMainPage extends AbstractDialogPage implements View.OnClickListener, OnHttpResultListener {
    private static final String TAG = "@CyroRel." + LoginMainPage.class.getSimpleName();

    private View buttonClose;

    private ImageView buttonVersion;
    /**
     * Counts taps on the logo. Taps one to three raise it from 0 to 3. The fourth tap sees 3,
     * resets it to 0 and shows the version, so every fourth tap shows the alert.
     */
    private int buttonVersionClickCount;

    private Button buttonRandomRegister;
    private Button buttonLogin;
    private Button buttonRegister;

    private View buttonFacebook;
    private View buttonGoogle;
    private View buttonAmazon;
    private View buttonVK;
    private View buttonTwitter;

    @Override
    public int createLayoutId() {

        // The four Google and Butterfly versions share the v1 layout, taken from config resources
        // only when the locale is Japan and the game id is "38". Amazon has its own layout, and
        // every other version uses the default one.
        final int layoutId;
        switch (DataCache.getInstance().billingVersion) {
            case GOOGLE_JAPAN:
            case BUTTERFLY_GOOGLE_JAPAN:
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_MORE_PAYMENT:
                if(DataCache.getInstance().locale == Locale.JAPAN && DataCache.getInstance().gameId.equals("38")) {
                    layoutId = Res.getConfigLayoutId("login_main_activity_v1");
                }else {
                    layoutId = Res.getLayoutId("login_main_activity_v1");
                }
                break;
            case AMAZON:
                layoutId = Res.getLayoutId("login_main_activity_amazon");
                break;
            default:
                layoutId = Res.getLayoutId("login_main_activity");
                break;
        }
        return layoutId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.buttonClose = this.findViewById(Res.getViewId("title_button_close"));
        this.buttonClose.setOnClickListener(this);

        this.buttonVersion = (ImageView)this.findViewById(Res.getViewId("login_button_version"));
        this.buttonVersion.setImageResource(ResUtil.getDrawableId(Res.getPrefix() + "logo"));
        this.buttonVersion.setOnClickListener(this);

        this.buttonRandomRegister = (Button)this.findViewById(Res.getViewId("main_login_button_random_register"));
        this.buttonRandomRegister.setText(Res.getString("main_login_button_random"));
        this.buttonRandomRegister.setOnClickListener(this);

        this.buttonLogin = (Button)this.findViewById(Res.getViewId("main_login_button_login"));
        this.buttonLogin.setText(Res.getString("main_login_button_snail"));
        this.buttonLogin.setOnClickListener(this);

        this.buttonRegister = (Button)this.findViewById(Res.getViewId("main_login_button_register"));
        this.buttonRegister.setText(Res.getString("main_login_button_register"));
        this.buttonRegister.setOnClickListener(this);

        // Any exception while finding or labelling these two texts is swallowed, so onCreate goes
        // on to wire the provider buttons.
        try {
            TextView textView = (TextView)this.findViewById(Res.getViewId("main_login_text_other_login"));
            textView.setText(Res.getString("main_login_text_other_login"));
        }catch (Exception e) {}

        try {
            TextView textView = (TextView)this.findViewById(Res.getViewId("main_login_text_snail_login"));
            textView.setText(Res.getString("main_login_text_snail_login"));
        }catch (Exception e) {}

        // Facebook, VK and Twitter clear their button field when init returns false, so taps on
        // that view match no branch in onClick. Google and Amazon keep the button whatever init
        // does. In every block, an exception only stops that provider's setup.
        if(BillingFunction.hasLoginFacebook()) {
            try {
                this.buttonFacebook = this.findViewById(Res.getViewId("main_login_button_facebook"));
                this.buttonFacebook.setOnClickListener(this);
                if(!LoginFacebook.getInstance().init(this.getContext())) {
                    this.buttonFacebook = null;
                }
            }catch (Exception e) {}
        }

        if(BillingFunction.hasLoginGoogle()) {
            try {
                this.buttonGoogle = this.findViewById(Res.getViewId("main_login_button_google"));
                this.buttonGoogle.setOnClickListener(this);
                LoginGoogle.getInstance().init(this.getContext());
            }catch (Exception e) {}

        }

        if(BillingFunction.hasLoginAmazon()) {

            try {
                this.buttonAmazon = this.findViewById(Res.getViewId("main_login_button_amazon"));
                this.buttonAmazon.setOnClickListener(this);
                LoginAmazon.getInstance().init(this.getContext());
            }catch (Exception e) {}
        }

        if(BillingFunction.hasLoginVK()) {
            try {
                this.buttonVK = this.findViewById(Res.getViewId("main_login_button_vk"));
                this.buttonVK.setOnClickListener(this);
                if(!LoginVK.getInstance().init(this.getContext())) {
                    this.buttonVK = null;
                }
            }catch (Exception e) {}
        }

        if(BillingFunction.hasLoginTwitter()) {
            try {
                this.buttonTwitter = this.findViewById(Res.getViewId("main_login_button_twitter"));
                this.buttonTwitter.setOnClickListener(this);
                if(!LoginTwitter.getInstance().init(this.getContext())) {
                    this.buttonTwitter = null;
                }
            }catch (Exception e) {}
        }

        // Created after the buttons. Responses arrive in onHttpResult, which is how the random
        // registration finishes.
        this.httpApp = new HttpApp(this.getContext());
        this.httpApp.setOnHttpResultListener(this);
    }

    /**
     * Set just before a provider's login starts, and read when activity and permission results
     * come back to this page.
     */
    private String loginType; // type.facebook  type.google  type.amazon  type.vk  type.twitter

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the Google provider is given permission results, and only while it is the active
        // login type.
        if("type.google".equals(this.loginType)) {
            LoginGoogle.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Each provider receives results only while it is the selected login type, so a result
        // meant for one provider never reaches another.
        if("type.facebook".equals(this.loginType)) {
            LoginFacebook.getInstance().onActivityResult(requestCode, resultCode, data);
        }else if("type.google".equals(this.loginType)) {
            LoginGoogle.getInstance().onActivityResult(requestCode, resultCode, data);
        }else if("type.amazon".equals(this.loginType)) {

        }else if("type.vk".equals(this.loginType)) {
            LoginVK.getInstance().onActivityResult(requestCode, resultCode, data);
        }else if("type.twitter".equals(this.loginType)) {
            LoginTwitter.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Behaves like the close button: finishes the activity, then reports 0 for "action.login"
        // with no args.
        this.getActivity().finish();
        String action = "action.login";
        DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
    }

    @Override
    public void onClick(View v) {
        if(v.equals(this.buttonClose)) {
            this.getActivity().finish();
            String action = "action.login";
            DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
        }else if(v.equals(this.buttonVersion)) {
            if(this.buttonVersionClickCount < 3) {
                this.buttonVersionClickCount ++;
            }else {
                this.buttonVersionClickCount = 0;
                AlertUtil.show(this.getContext(), BillingService.VERSION);
            }
        }else if(v.equals(this.buttonRandomRegister)) {
            // A stored random account is reused without any network call: it becomes the current
            // account, wrapped in a new BlackDialogAccount, and the page moves on to
            // BlackDialogPage.
            Account randomAccount = AccountManager.getRandomAccount();

            if(randomAccount == null) {
                // The registration request is sent only after the GoogleAdId completion listener
                // fires. The session is kept in a field so onHttpResult can recognise its
                // response.
                new GoogleAdId(this.getContext(), new GoogleAdId.OnCompleteListener() {
                    @Override
                    public void onComplete() {
                        LoginMainPage.this.registerRandomSession = new RegisterRandomSessionAbroad();
                        httpApp.request(registerRandomSession);
                    }
                });
            }else {
                AccountManager.setAccount(randomAccount);
                DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
                DataCache.getInstance().blackDialogAccount.account = randomAccount;
                getPageManager().forward(BlackDialogPage.class);
                getPageManager().clearAllPageStack();
            }

        }else if(v.equals(this.buttonLogin)) {
            getPageManager().forward(LoginPage.class);
        }else if(v.equals(this.buttonRegister)) {
            getPageManager().forward(RegisterPage.class);
        }else if(this.buttonFacebook != null && v.equals(this.buttonFacebook)) {
            // Each provider branch sets loginType before calling login, so results that come back
            // during that login are routed to the right provider.
            this.loginType = "type.facebook";
            LoginFacebook.getInstance().login();
        }else if(this.buttonGoogle != null && v.equals(this.buttonGoogle)) {
            this.loginType = "type.google";
            LoginGoogle.getInstance().login();
        }else if(this.buttonAmazon != null && v.equals(this.buttonAmazon)) {
            this.loginType = "type.amazon";
            LoginAmazon.getInstance().login();
        }else if(this.buttonVK != null && v.equals(this.buttonVK)) {
            this.loginType = "type.vk";
            Log.d(TAG, this.loginType);
            LoginVK.getInstance().login();
        }else if(this.buttonTwitter != null && v.equals(this.buttonTwitter)) {
            this.loginType = "type.twitter";
            LoginTwitter.getInstance().login();
        }
    }

    private HttpApp httpApp;

    private HttpSession registerRandomSession;

    @Override
    public void onHttpResult(HttpResult httpResult) {
        // Results that are not successful are left without any action or message.
        if(httpResult.isSuccess()) {
            HttpSession httpSession = httpResult.getHttpSession();
            String responseData = (String)httpSession.getResponseData();

            // Identity with the stored session picks out the random registration among any
            // requests sent through httpApp.
            if(httpSession.equals(this.registerRandomSession)) {
                RegisterRandomResponse registerRandomResponse = new RegisterRandomResponse(responseData);
                // Code 1 means the account was created; any other code only shows the server's
                // message as a toast and stays on this page.
                if(registerRandomResponse.getCode() == 1) {
                    String account = registerRandomResponse.getAccount();
                    String pwd = registerRandomResponse.getPwd();
                    Account randomAccount = new Account();
                    randomAccount.setType("type.random");
                    randomAccount.setAccount(account);
                    randomAccount.setPwd(pwd);
                    randomAccount.setAid(registerRandomResponse.getAid());

                    // Saved as the random account so a later tap on the random button reuses it.
                    // isRegister "1" marks it as newly created, which the reuse branch in onClick
                    // never sets.
                    AccountManager.setRandomAccount(randomAccount);
                    DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
                    DataCache.getInstance().blackDialogAccount.account = randomAccount;
                    DataCache.getInstance().blackDialogAccount.isRegister = "1";
                    this.getPageManager().forward(BlackDialogPage.class);
                    this.getPageManager().clearAllPageStack();
                }else {
                    Toast.makeText(this.getContext(), registerRandomResponse.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }
}
