package com.brisato.lib.controller;

/**
 * 用于input activty数据的交换
 */
public class InputData {
    /**
     * Result codes for the input activity. A new InputData has resCode 0, which reads as
     * RES_CLOSE, and null content.
     */
    public static final int RES_CLOSE = 0;
    public static final int RES_DONE = 1;
    public static final int RES_ERROR = -1;

    private String content;
    private int resCode;

    /**
     * @return the content
     */
    public String getContent() {
        return content;
    }

    /**
     * @return the resCode
     */
    public int getResCode() {
        return resCode;
    }

    /**
     * @param content the content to set
     */
    public void setContent(final String content) {
        this.content = content;
    }

    /**
     * @param resCode the resCode to set
     */
    public void setResCode(final int resCode) {
        this.resCode = resCode;
    }
}
