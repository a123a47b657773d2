/*
 * Lets the user pick a saved account and log in with it, or switch to another login page. onCreate
 * binds the views and fills in the current account when its type is common or random. The arrow
 * button builds a PopupWindow once from AccountManager's account list, and tapping a row sets
 * selectAccount. Each row's delete button asks for confirmation, then removes that account from
 * AccountManager and from the popup rows, clearing the current account and the filled-in text if
 * they match it. The login button saves selectAccount, wraps it in a new BlackDialogAccount on
 * DataCache, forwards to BlackDialogPage and clears the page stack.
 */
package com.cyrorel.login;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.cyrorel.BillingService;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.abroad.AbstractDialogPage;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.util.Res;
import com.cyrorel.utils.AlertUtil;
import com.cyrorel.utils.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginChangePage extends AbstractDialogPage implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View buttonClose;
    private ImageView buttonVersion;
    /**
     * Counts taps on the logo; the version alert shows on every fourth tap, then the count starts
     * again from zero.
     */
    private int buttonVersionClickCount;
    private View layoutAccount;
    private TextView textAccount;
    private ImageView buttonPopup;
    private View buttonLogin;
    private View buttonLoginOther;
    private ListView listView;
    private PopupWindow popupWindow;
    /**
     * Popup width, copied from layoutAccount's width when the popup is first built; later size
     * changes are not picked up.
     */
    private int pwidth;
    private SimpleAdapter adapter;
    /**
     * One map per account under the key "account", in the same order as
     * AccountManager.getAccountList().getAll(), so a list position indexes both.
     */
    private List<Map<String, String>> data;
    /**
     * Stays null until an account is filled in or picked; the login button does nothing while it
     * is null.
     */
    private Account selectAccount;
    /**
     * Set once the popup has been built, so later arrow taps reuse the same window, rows and
     * adapter.
     */
    private boolean isCreate;

    @Override
    public int createLayoutId() {
        return Res.getLayoutId("login_change_activity");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        buttonClose = findViewById(Res.getViewId("title_button_close"));
        buttonClose.setOnClickListener(this);
        buttonVersion = (ImageView) findViewById(Res.getViewId("login_button_version"));
        buttonVersion.setImageResource(getDrawableId("logo"));
        buttonVersion.setOnClickListener(this);
        layoutAccount = findViewById(Res.getViewId("login_change_layout_account"));
        textAccount = (TextView) findViewById(Res.getViewId("login_change_text_account"));
        buttonPopup = (ImageView) findViewById(Res.getViewId("login_change_button_popup"));
        buttonPopup.setOnClickListener(this);
        buttonLogin = findViewById(Res.getViewId("login_change_button"));
        buttonLogin.setOnClickListener(this);
        buttonLoginOther = findViewById(Res.getViewId("login_change_button_other"));
        buttonLoginOther.setOnClickListener(this);
        //填入上次登陆的帐号
        Account currentAccount = AccountManager.getCurrentAccount();
        if (currentAccount != null) {
            String type = currentAccount.getType();
            // Only common and random accounts are filled in; any other type, such as the
            // type.facebook and type.google accounts set by the sibling login classes, leaves the
            // text empty and selectAccount null.
            if (type.equals("type.common") || type.equals("type.random")) {
                textAccount.setText(AccountManager.getCurrentAccount().getAccount());
                selectAccount = currentAccount;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Closing counts as a failed login: the activity is finished and the billing callback gets
        // code 0 with action.login and null params.
        if (v.equals(buttonClose)) {
            //关闭
            getActivity().finish();
            //登录失败
            String action = "action.login";
            DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
        } else if (v.equals(buttonVersion)) {
            // Trace: taps one to three raise the count from 0 to 3 and return; on tap four the
            // count is 3, so it resets to 0 and the alert with BillingService.VERSION is shown.
            if (buttonVersionClickCount < 3) {
                buttonVersionClickCount++;
                return;
            } else {
                buttonVersionClickCount = 0;
            }
            AlertUtil.show(getContext(), BillingService.VERSION);

        } else if (v.equals(buttonPopup)) {
            //弹菜单
            initPopupWindow();
            // initPopupWindow has to run first because popupWindow is created there; with no saved
            // accounts both methods return early, so the null window is never touched.
            showPopup();
        } else if (v.equals(buttonLogin)) {
            //登陆
            if (selectAccount != null) {
                //保存账号
                AccountManager.setAccount(selectAccount);
                // A new BlackDialogAccount replaces any earlier one on DataCache before the page
                // switch.
                DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
                DataCache.getInstance().blackDialogAccount.account = selectAccount;
                getPageManager().forward(BlackDialogPage.class);
                getPageManager().clearAllPageStack();
            }
        } else if (v.equals(buttonLoginOther)) {
            //其他账号登陆
            getPageManager().forward(LoginMainPage.class);

        }
    }

    //选中
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //收下菜单
        dismissPopup();
        // The position is used directly on AccountManager's list, which works because data was
        // built from that list in the same order.
        Account account = AccountManager.getAccountList().getAll().get(position);
        textAccount.setText(account.getAccount());
        selectAccount = account;
    }

    private void showPopup() {
        // No saved accounts means no popup, and the arrow icon stays unchanged.
        if (AccountManager.getAccountList().length() == 0) {
            return;
        }
        popupWindow.showAsDropDown(layoutAccount);
        // The arrow icon switches to popup2 while the menu is open; the dismiss listener set in
        // initPopupWindow switches it back to popup1.
        buttonPopup.setImageResource(Res.getDrawableId("popup2"));
    }

    private void dismissPopup() {
        popupWindow.dismiss();
    }

    /**
     * Builds the popup rows from AccountManager's list, rebuilding data from scratch.
     */
    private void initDatas() {
        data = new ArrayList<>();
        for (Account account : AccountManager.getAccountList().getAll()) {
            Map<String, String> map = new HashMap<>();
            // Random accounts are shown as the login_text_random_account string, a space, then the
            // account; the fill-in text elsewhere uses the bare account.
            if (account.getType().equals("type.random")) {
                //游客帐号会有前缀
                map.put("account", Res.getString("login_text_random_account") + " " + account.getAccount());
            } else {
                map.put("account", account.getAccount());
            }
            data.add(map);
        }
    }

    private void initPopupWindow() {
        //不需要执行2次
        if (AccountManager.getAccountList().length() == 0 || isCreate) {
            return;
        }
        isCreate = true;

        initDatas();
        //初始化View,初始化PopupWindow
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(Res.getLayoutId("login_popup_layout"), null);
        //初始化View
        listView = (ListView) view.findViewById(Res.getViewId("login_popup_listview"));
        listView.setOnItemClickListener(this);

        //初始化PopupWindow
        pwidth = layoutAccount.getWidth();
        // The last argument makes the window focusable; with outside touches allowed and a
        // background set, a tap outside the window closes it.
        popupWindow = new PopupWindow(view, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                buttonPopup.setImageResource(Res.getDrawableId("popup1"));
            }
        });
        //设置数据
        int resource = Res.getLayoutId("login_popup_item");
        // SimpleAdapter copies the "account" value of each map into the login_popup_text view of a
        // login_popup_item row.
        String[] from = {"account"};
        int[] to = {Res.getViewId("login_popup_text")};
        adapter = new PopupAdapter(getContext(), data, resource, from, to);
        listView.setAdapter(adapter);
    }

    /**
     * Extends SimpleAdapter only to attach a delete handler to the button in each row.
     */
    private class PopupAdapter extends SimpleAdapter {

        public PopupAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The row position is captured when the view is bound and used later by the delete
            // dialog.
            final int index = position;
            View view = super.getView(position, convertView, parent);

            //删除
            View button = view.findViewById(Res.getViewId("login_popup_button"));
            // The listener is set again on every getView call because recycled row views arrive
            // with the handler of their previous position.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //隐菜单
                    dismissPopup();

                    // The popup is dismissed before the confirm dialog opens, so the icon is reset
                    // and the list stays open only in data.
                    MyAlertDialog dialog = new MyAlertDialog(getContext());
                    dialog.setMessage(Res.getString("login_alert_text_message"));
                    dialog.setNegativeButton(Res.getString("login_alert_text_cancel"), null);
                    dialog.setPositiveButton(Res.getString("login_alert_text_delete"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int witch) {
                            //删除
                            Account account = AccountManager.getAccountList().getAll().get(index);
                            // The account is looked up by the captured index before removal, so it
                            // is the account shown in that row.
                            AccountManager.removeAccount(account);
                            //如果等于最近登陆的帐号,则清空
                            if (AccountManager.getCurrentAccount() != null && account.getAccount().equals(AccountManager.getCurrentAccount().getAccount())) {
                                // The current account is compared by its account string, and only
                                // after a null check, because there may be no current account.
                                AccountManager.clearCurrentAccount();
                            }
                            //如果等于填入的帐号,则清空
                            if (account.getAccount().equals(textAccount.getText().toString())) {
                                // The on-screen text is the bare account for both common and
                                // random types, so this match also works for random accounts.
                                textAccount.setText("");
                                selectAccount = null;
                            }
                            //刷新
                            data.remove(index);
                            // Removing the same index from data keeps the rows aligned with
                            // AccountManager's list after the removal.
                            adapter.notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }
            });
            return view;
        }
    }

    //按前缀取图片资源
    private int getDrawableId(String name) {
        // The resource name is Res.getPrefix() followed by the given name, resolved through
        // ResUtil rather than Res.
        String prefix = Res.getPrefix();
        return ResUtil.getDrawableId(prefix + name);
    }

}
