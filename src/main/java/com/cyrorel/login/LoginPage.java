/*
 * Runs the account login dialog. On creation it fills both fields from the current account when
 * that account's type is "type.common" or "type.random". A dropdown popup lists the saved accounts
 * from AccountManager, and each row can be picked or deleted. On login it stores either the picked
 * account or a new "type.common" account built from the typed text in DataCache's
 * blackDialogAccount, then forwards to BlackDialogPage. The isClear flag and selectAccount work
 * together so that text set by the code keeps a pick, while any edit by the user drops it.
 */
package com.cyrorel.login;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.cyrorel.BillingService;
import com.cyrorel.data.Account;
import com.cyrorel.data.AccountManager;
import com.cyrorel.data.BlackDialogAccount;
import com.cyrorel.data.DataCache;
import com.cyrorel.page.abroad.AbstractDialogPage;
import com.cyrorel.page.abroad.BlackDialogPage;
import com.cyrorel.page.abroad.ForgetPwdPage;
import com.cyrorel.page.view.MyAlertDialog;
import com.cyrorel.util.Res;
import com.cyrorel.utils.AlertUtil;
import com.cyrorel.utils.ResUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginPage extends AbstractDialogPage implements View.OnClickListener, AdapterView.OnItemClickListener {
    private View buttonClose;
    private View buttonBack;
    private ImageView buttonVersion;
    private View buttonLogin;
    private View buttonForgetPwd;
    private ImageView buttonPopup;
    private PopupWindow popupWindow;
    private ListView listView;
    private List<Map<String, String>> data;
    private SimpleAdapter adapter;
    private View layoutAccount;
    private EditText inputAccount;
    private EditText inputPwd;

    private String accountString;
    private String pwdString;
    /**
     * Set the first time the popup is built; later popup clicks reuse the same popup, list,
     * adapter and data instead of rebuilding them.
     */
    private boolean isCreate;
    /**
     * Saved account whose credentials currently fill both fields; null as soon as the user edits
     * either field, so login then builds a new account from the typed text.
     */
    private Account selectAccount;
    private int pwidth;
    private int buttonVersionClickCount;
    /**
     * True while text changes come from the user; inputAccount and inputPwd lower it around
     * setText so the watchers below ignore text set by the code.
     */
    private boolean isClear = true;

    public int createLayoutId() {
        return Res.getLayoutId("login_activity");
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        buttonClose = findViewById(Res.getViewId("title_button_close"));
        buttonClose.setOnClickListener(this);

        buttonBack = findViewById(Res.getViewId("title_button_back"));
        buttonBack.setOnClickListener(this);

        buttonVersion = (ImageView) findViewById(Res.getViewId("login_button_version"));
        buttonVersion.setImageResource(getDrawableId("logo"));
        buttonVersion.setOnClickListener(this);

        inputAccount = (EditText) findViewById(Res.getViewId("login_input_account"));
        inputAccount.setHint(Res.getString("login_input_account"));

        inputPwd = (EditText) findViewById(Res.getViewId("login_input_pwd"));
        inputPwd.setHint(Res.getString("login_input_pwd"));
        inputPwd.setTypeface(Typeface.SANS_SERIF);

        buttonLogin = findViewById(Res.getViewId("login_button_login"));
        buttonLogin.setOnClickListener(this);

        buttonForgetPwd = findViewById(Res.getViewId("login_button_forget_pwd"));
        buttonForgetPwd.setOnClickListener(this);

        buttonPopup = (ImageView) findViewById(Res.getViewId("login_button_popup"));
        buttonPopup.setOnClickListener(this);

        layoutAccount = findViewById(Res.getViewId("login_layout_account"));

        // A user edit to the account name clears the password and the pick, so a saved password is
        // never sent under a different account name.
        inputAccount.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isClear) {
                    inputPwd("");
                    selectAccount = null;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // A user edit to the password keeps the account name but drops the pick, so the typed
        // password goes into a new account on login.
        inputPwd.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (isClear) {
                    selectAccount = null;
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // init data
        Account account = AccountManager.getCurrentAccount();
        // Only the common and random types are restored here; any other type leaves both fields
        // empty. Both setters go through the helpers, so the watchers leave selectAccount as set
        // on the next line.
        if (account != null) {
            String type = account.getType();
            if (type.equals("type.common") || type.equals("type.random")) {
                inputAccount(AccountManager.getCurrentAccount().getAccount());
                inputPwd(AccountManager.getCurrentAccount().getPwd());
                this.selectAccount = account;
            }
        }
    }

    public void onClick(View view) {
        if (view.equals(buttonClose)) {
            // The activity is finished first, then the billing callback gets code 0, action
            // "action.login" and null data.
            getActivity().finish();
            String action = "action.login";
            DataCache.getInstance().importParams.billingCallback.onCallback(0, action, null);
        } else if (view.equals(buttonBack)) {
            getPageManager().backward();
        } else if (view.equals(buttonVersion)) {
            // The count runs 0 to 3 and the fourth press shows the version. Example: presses one
            // to three raise it to 3, the fourth resets it to 0 and shows BillingService.VERSION,
            // and the cycle repeats.
            if (buttonVersionClickCount < 3) {
                buttonVersionClickCount++;
            } else {
                buttonVersionClickCount = 0;
                AlertUtil.show(getContext(), BillingService.VERSION);
            }
        } else if (view.equals(buttonForgetPwd)) {
            getPageManager().forward(ForgetPwdPage.class);
        } else if (view.equals(buttonLogin)) {
            accountString = inputAccount.getText().toString();
            // The account is checked before the password, so with both empty only the account hint
            // is shown as the alert.
            if (TextUtils.isEmpty(accountString)) {
                MyAlertDialog.show(getContext(), Res.getString("login_input_account"));

            } else {
                pwdString = inputPwd.getText().toString();
                if (TextUtils.isEmpty(pwdString)) {
                    MyAlertDialog.show(getContext(), Res.getString("login_input_pwd"));
                } else {
                    // A picked account is passed to AccountManager.setAccount. A typed account is
                    // only placed in DataCache here and is not given to AccountManager.
                    if (selectAccount != null) {
                        AccountManager.setAccount(selectAccount);

                        DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
                        DataCache.getInstance().blackDialogAccount.account = selectAccount;
                    } else {
                        DataCache.getInstance().blackDialogAccount = new BlackDialogAccount();
                        DataCache.getInstance().blackDialogAccount.account = new Account();
                        DataCache.getInstance().blackDialogAccount.account.setAccount(accountString);
                        DataCache.getInstance().blackDialogAccount.account.setPwd(pwdString);
                        DataCache.getInstance().blackDialogAccount.account.setType("type.common");
                    }

                    // Forward runs before the stack is cleared, so BlackDialogPage is pushed
                    // before the older pages are dropped.
                    getPageManager().forward(BlackDialogPage.class);
                    getPageManager().clearAllPageStack();
                }
            }
        } else if (view.equals(buttonPopup)) {
            // The popup is built only once and only when saved accounts exist. showPopup repeats
            // the empty check, so with no saved accounts nothing is shown.
            initPopupWindow();

            showPopup();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismissPopup();

        // The row position indexes the AccountManager list directly. This relies on data having
        // been built from getAll in the same order, and on deletions removing the same index from
        // both lists.
        Account account = AccountManager.getAccountList().getAll().get(position);
        inputAccount(account.getAccount());
        inputPwd(account.getPwd());
        this.selectAccount = account;
    }

    private void showPopup() {
        if (AccountManager.getAccountList().length() != 0) {
            // The popup drops below the whole account row, and the arrow icon switches to
            // "popup2"; the dismiss listener set in initPopupWindow switches it back to "popup1".
            popupWindow.showAsDropDown(layoutAccount);
            buttonPopup.setImageResource(Res.getDrawableId("popup2"));
        }
    }

    private void dismissPopup() {
        popupWindow.dismiss();
    }

    /**
     * Builds one map per saved account under the key "account". Random accounts get the localized
     * random-account label, a space and the name; for example, name "abc" is shown as label + "
     * abc", and other types show the bare name.
     */
    private void initDatas() {
        data = new ArrayList<Map<String, String>>();
        for (Account account : AccountManager.getAccountList().getAll()) {
            Map<String, String> map = new HashMap<String, String>();
            if (account.getType().equals("type.random")) {
                map.put("account", Res.getString("login_text_random_account") + " " + account.getAccount());
            } else {
                map.put("account", account.getAccount());
            }
            data.add(map);
        }
    }

    private void initPopupWindow() {
        if (AccountManager.getAccountList().length() != 0) {
            if (!isCreate) {
                isCreate = true;

                initDatas();

                LayoutInflater inflater = LayoutInflater.from(getContext());
                View view = inflater.inflate(Res.getLayoutId("login_popup_layout"), null);
                listView = (ListView) view.findViewById(Res.getViewId("login_popup_listview"));
                listView.setOnItemClickListener(this);

                // The width is read from the account row when the popup is first built and is kept
                // afterwards. At that point the row has already been laid out, because a click on
                // it led here.
                pwidth = layoutAccount.getWidth();
                // The last argument makes the popup focusable, so it takes touches and key presses
                // while it is open.
                popupWindow = new PopupWindow(view, pwidth, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                popupWindow.setOutsideTouchable(true);
                // A transparent background drawable is set together with outside-touchable, so a
                // touch outside the popup dismisses it.
                popupWindow.setBackgroundDrawable(new ColorDrawable(0));
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    public void onDismiss() {
                        buttonPopup.setImageResource(Res.getDrawableId("popup1"));
                    }
                });

                int resource = Res.getLayoutId("login_popup_item");
                String[] from = new String[]{"account"};
                int[] to = new int[]{Res.getViewId("login_popup_text")};
                // Binds the "account" value of each map to the row's text view.
                adapter = new PopupAdapter(getContext(), data, resource, from, to);
                listView.setAdapter(adapter);
            }
        }
    }

    /**
     * Adds a delete button to each popup row on top of the text binding done by SimpleAdapter.
     */
    private class PopupAdapter extends SimpleAdapter {
        public PopupAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View view = super.getView(position, convertView, parent);
            View button = view.findViewById(Res.getViewId("login_popup_button"));
            final int index = position;
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup is closed before the confirm dialog opens. The account is deleted
                    // only if the user presses the delete button; cancel does nothing.
                    dismissPopup();

                    MyAlertDialog dialog = new MyAlertDialog(getContext());
                    dialog.setMessage(Res.getString("login_alert_text_message"));
                    dialog.setNegativeButton(Res.getString("login_alert_text_cancel"), null);
                    dialog.setPositiveButton(Res.getString("login_alert_text_delete"), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int witch) {
                            // index is the row position when the row was drawn. It is used for the
                            // AccountManager list and then for data, which keeps the two lists in
                            // step.
                            Account account = AccountManager.getAccountList().getAll().get(index);
                            AccountManager.removeAccount(account);

                            // The current account is cleared only when its name matches the
                            // deleted account; it is compared by name, not by object.
                            if (AccountManager.getCurrentAccount() != null && account.getAccount().equals(AccountManager.getCurrentAccount().getAccount())) {
                                AccountManager.clearCurrentAccount();
                            }

                            // If the deleted account's name is the one in the account field, both
                            // fields and the pick are cleared so it can't be used to log in.
                            if (account.getAccount().equals(inputAccount.getText().toString())) {
                                inputAccount("");
                                inputPwd("");
                                selectAccount = null;
                            }

                            data.remove(index);
                            adapter.notifyDataSetChanged();
                        }
                    });
                    dialog.show();
                }
            });
            return view;
        }
    }

    /**
     * TextView.setText calls its text watchers before it returns, so the watchers see isClear as
     * false and keep the other field and the pick.
     */
    private void inputAccount(String account) {
        isClear = false;
        inputAccount.setText(account);
        isClear = true;
    }

    private void inputPwd(String pwd) {
        isClear = false;
        inputPwd.setText(pwd);
        isClear = true;
    }

    /**
     * Adds the resource prefix from Res to the key before the lookup; for example, "logo" is
     * looked up as prefix + "logo".
     */
    private int getDrawableId(String key) {
        String prefix = Res.getPrefix();
        return ResUtil.getDrawableId(prefix + key);
    }
}
