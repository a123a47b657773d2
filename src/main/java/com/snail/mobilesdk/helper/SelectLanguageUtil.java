/*
 * Shows a grid of languages read from the assets file translation.json and reports the chosen
 * language code through SelectResultCallback. showSelectLanguageDialog loads the JSON into
 * CommonUtil.translationJson. setupDialog parses it via getLanguageBeanList, picks the title
 * language, builds the views and shows the dialog. Tapping a cell opens a confirm dialog written
 * in that language. Confirming saves the code through ShareUtil under CommonUtil.SELECTED_LANGUAGE
 * and calls back. When the file cannot be read, or the list is empty or fails to parse, the
 * callback receives "" at once and no dialog appears.
 */
package com.snail.mobilesdk.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.snail.mobilesdk.core.log.LogUtil;
import com.snail.mobilesdk.core.util.CommonUtil;
import com.snail.mobilesdk.core.util.FileUtil;
import com.snail.mobilesdk.core.util.ShareUtil;
import com.snail.mobilesdk.helper.selectlanguage.LanguageBean;
import com.snail.mobilesdk.helper.selectlanguage.LanguageMyAdapter;
import com.snail.mobilesdk.helper.selectlanguage.SelectResultCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Class:com.snail.mobilesdk.helper.SelectLanguageUtil </p>
 */
class SelectLanguageUtil {
    private final static String TAG = "SelectLanguageUtil";

    /**
     * Used only to choose the title text and reassigned on every setupDialog call; being static,
     * it is shared across calls.
     */
    private static LanguageBean currentBean;

   /**
    * The flag is passed to Dialog.setCancelable, so it decides whether the dialog can be
    * cancelled. Cancelling never calls the callback.
    */
   static void showSelectLanguageDialog(final Context context, boolean isCanceledOnTouchOutside, final SelectResultCallback callback) {
       // getLanguageBeanList reads CommonUtil.translationJson rather than taking a parameter, so
       // the shared field must be set before setupDialog runs.
       CommonUtil.translationJson = FileUtil.readFromAssets("translation.json");
       if (CommonUtil.translationJson != null) {
           setupDialog(context, isCanceledOnTouchOutside, callback);
       } else {
           LogUtil.w(TAG, "read json translation file failed.");
           callback.dealSelectLanguage("");
       }
    }

   private static void setupDialog(final Context context, boolean isCanceledOnTouchOutside, final SelectResultCallback callback) {
        final List<LanguageBean> languageBeanList = getLanguageBeanList();
        // A null list means the JSON failed to parse. An empty array gives an empty list, and both
        // cases report "".
        if (languageBeanList == null || languageBeanList.size() == 0) {
           callback.dealSelectLanguage("");
           return;
        }


        // init default list.
        String sysLang = CommonUtil.getSelectedLanguage();
        // An empty saved value means the user never picked a language, so the system language is
        // used. For "zh" it becomes language_country, e.g. "zh" and "TW" give "zh_TW", so it can
        // match entries keyed by region.
        if ("".equals(sysLang)) {
            sysLang = CommonUtil.getSystemLanguage();
            if ( sysLang.equals("zh") ){
                sysLang = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
            }
        }
        LanguageBean englishBean = null;
        currentBean = null;
        // Scans the whole list, so if several entries share a code, the last one wins. The "en"
        // entry is remembered as the fallback.
        for (LanguageBean bean : languageBeanList) {
            if (bean.getGameValue().equals("en")) {
                englishBean = bean;   // default.
            }
            if (bean.getGameValue().equals(sysLang)) {
                currentBean = bean;
            }
        }
        // If neither the current language nor "en" is present, currentBean stays null, and the
        // title uses CommonUtil's "select_lang"/"title" string.
        if (currentBean == null) {
            currentBean = englishBean;
        }

        // create dialog
        LinearLayout dialogParentView = new LinearLayout(context);
        LinearLayout.LayoutParams dialogParentLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        dialogParentView.setLayoutParams(dialogParentLP);
        dialogParentView.setOrientation(LinearLayout.VERTICAL);
        dialogParentView.setBackgroundResource(CommonUtil.getResId("language_bg", "drawable"));

        // title text.
        TextView dialogTitleView = new TextView(context);
        LinearLayout.LayoutParams titleLP = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        titleLP.gravity = Gravity.CENTER;
        titleLP.setMargins(0, 10, 0, 0);
        dialogTitleView.setLayoutParams(titleLP);
        dialogTitleView.setGravity(Gravity.CENTER);
        dialogTitleView.setTextSize(22);
        dialogTitleView.setTextColor(Color.parseColor("#3EEDE7"));
        dialogTitleView.setBackgroundResource(CommonUtil.getResId("language_title", "drawable"));
        if (currentBean != null) {
            dialogTitleView.setText(currentBean.getDetailBean().getDisplayTitle());
        } else {
            dialogTitleView.setText(CommonUtil.getString("select_lang", "title"));
        }
        dialogParentView.addView(dialogTitleView);

        // content showing.
        final GridView dialogContentView = new GridView(context);
        LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        contentLP.setMargins(40, 40, 40, 0);
        dialogContentView.setLayoutParams(contentLP);
        // Portrait gives 2 columns, and any other orientation, landscape included, gives 3.
        int orientation = DeviceInfo.getScreenOrientation();
        switch (orientation) {
            case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                dialogContentView.setNumColumns(2);
                break;
            default:
                dialogContentView.setNumColumns(3);
                break;
        }
        dialogContentView.setVerticalScrollBarEnabled(false);
        dialogContentView.setFadingEdgeLength(0);
        // GridView spacing values are in pixels, as are the margins above, so the layout's
        // on-screen size varies with screen density.
        dialogContentView.setVerticalSpacing(150);
        dialogContentView.setHorizontalSpacing(100);
        dialogContentView.setGravity(Gravity.CENTER);
        dialogContentView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);

        LanguageMyAdapter myAdapter = new LanguageMyAdapter(context, languageBeanList);
        dialogContentView.setAdapter(myAdapter);
        dialogParentView.addView(dialogContentView);
        // set dialog style.
        final Dialog selectDialog = new Dialog(context, android.R.style.Theme);
        // The cast requires context to be an Activity; any other Context throws ClassCastException
        // here.
        selectDialog.setOwnerActivity((Activity) context);
        selectDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectDialog.setContentView(dialogParentView);
        selectDialog.setCancelable(isCanceledOnTouchOutside);
        selectDialog.show();

        /* Click event. */
        // items click.
        dialogContentView.setOnItemClickListener(new OnItemClickListener() {

            // position indexes languageBeanList directly, so it depends on the adapter listing
            // beans in the same order.
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                final LanguageBean chooseLanguage = languageBeanList.get(position);
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(context);
                alertBuilder.setMessage(chooseLanguage.getDetailBean().getDisplayContent());
                alertBuilder.setPositiveButton(chooseLanguage.getDetailBean().getDisplayConfirm(), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Closes both the confirm dialog and the grid before saving and calling
                        // back, so the callback runs with no dialog showing.
                        dialog.dismiss();
                        selectDialog.dismiss();

                        // remember the selected language.
                        ShareUtil.save(CommonUtil.SELECTED_LANGUAGE, chooseLanguage.getGameValue());
                        callback.dealSelectLanguage(chooseLanguage.getGameValue());
                    }
                });
                alertBuilder.setNegativeButton(chooseLanguage.getDetailBean().getDisplayCancel(), new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog,
                                        int which) {
                        // Closes only the confirm dialog; the grid stays open for another choice.
                        dialog.dismiss();
                    }
                });
                alertBuilder.create().show();
            }
        });
    }

    /**
     * Expects a top-level JSON array of objects. Each has "lang" and a "select_lang" object with
     * the keys content, title, message, confirm and cancel. Any missing key throws JSONException,
     * which discards the whole list and returns null.
     */
    private static List<LanguageBean> getLanguageBeanList() {
        List<LanguageBean> languageBeanList = null;
        try {
            languageBeanList = new ArrayList<LanguageBean>();
            JSONArray result = new JSONArray(CommonUtil.translationJson);
            for (int i = 0; i < result.length(); i++) {
                JSONObject beanData = (JSONObject) result.get(i);
                LanguageBean bean = new LanguageBean();
                bean.setGameValue(beanData.getString("lang"));

                LanguageBean.LanguageDetailBean detailBean = new LanguageBean.LanguageDetailBean();
                JSONObject selectLangJson = beanData.getJSONObject("select_lang");
                detailBean.setDisplayValue(selectLangJson.getString("content"));
                detailBean.setDisplayTitle(selectLangJson.getString("title"));
                detailBean.setDisplayContent(selectLangJson.getString("message"));
                detailBean.setDisplayConfirm(selectLangJson.getString("confirm"));
                detailBean.setDisplayCancel(selectLangJson.getString("cancel"));
                bean.setDetailBean(detailBean);

                languageBeanList.add(bean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            languageBeanList = null;
        }
        return languageBeanList;
    }

}
