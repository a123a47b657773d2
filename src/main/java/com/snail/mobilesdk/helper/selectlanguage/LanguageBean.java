/*
 * Data holder for one language from translation.json: a game language code plus the texts of its
 * select_lang node, kept in the nested LanguageDetailBean. The adapter shows
 * getDetailBean().getDisplayValue() for each entry, so detailBean must be set before a bean is
 * listed.
 */
package com.snail.mobilesdk.helper.selectlanguage;

/**
 * translation.json 中的一种语言
 */
public class LanguageBean {

    private String gameValue; // 语言代码，如 en、zh_CN

    /**
     * Stays null until it is set; no default is created.
     */
    private LanguageDetailBean detailBean;

    public String getGameValue() {
        return gameValue;
    }

    public void setGameValue(String gameValue) {
        this.gameValue = gameValue;
    }

    public LanguageDetailBean getDetailBean() {
        return detailBean;
    }

    public void setDetailBean(LanguageDetailBean detailBean) {
        this.detailBean = detailBean;
    }

    /**
     * select_lang 节点的文字
     */
    public static class LanguageDetailBean {

        /**
         * Shown by the adapter as the language's own name in the picker list.
         */
        private String displayValue;

        private String displayTitle;

        private String displayContent;

        private String displayConfirm;

        private String displayCancel;

        public String getDisplayValue() {
            return displayValue;
        }

        public void setDisplayValue(String displayValue) {
            this.displayValue = displayValue;
        }

        public String getDisplayTitle() {
            return displayTitle;
        }

        public void setDisplayTitle(String displayTitle) {
            this.displayTitle = displayTitle;
        }

        public String getDisplayContent() {
            return displayContent;
        }

        public void setDisplayContent(String displayContent) {
            this.displayContent = displayContent;
        }

        public String getDisplayConfirm() {
            return displayConfirm;
        }

        public void setDisplayConfirm(String displayConfirm) {
            this.displayConfirm = displayConfirm;
        }

        public String getDisplayCancel() {
            return displayCancel;
        }

        public void setDisplayCancel(String displayCancel) {
            this.displayCancel = displayCancel;
        }
    }
}
