/*
 * Numeric ids for payment platforms, plus a SparseArray that maps some of those ids to string
 * keys.
 */
package com.cyrorel.data;

import android.util.SparseArray;

public class PaymentConstAbroad {

    public static final int PLATFORM_ID_NEW_E2P = 205;
    public static final int PLATFORM_ID_MY_CARD2 = 206;
    public static final int PLATFORM_ID_GASH = 207;
    public static final int PLATFORM_ID_GASH2 = 208;
    public static final int PLATFORM_ID_TW_MOBILE = 209;
    public static final int PLATFORM_ID_PE_PAY = 210;
    public static final int PLATFORM_ID_JCARD = 211;
    public static final int PLATFORM_ID_GOOGLE_PLAY = 100;

    public static final int PLATFORM_ID_MOL_WALLET = 200;
    public static final int PLATFORM_ID_MOL_PIN = 201;
    public static final int PLATFORM_ID_MOL_E2P = 202;
    public static final int PLATFORM_ID_GOOD_GAME = 203;
    public static final int PLATFORM_ID_MY_CARD = 204;
    public static final int PLATFORM_ID_AMAZON = 101;
    public static final int PLATFORM_ID_SNAIL_COIN = 300;
    public static final int PLATFORM_ID_YANDEX = 102;
    public static final int PLATFORM_ID_NAVER = 103;
    public static final int PLATFORM_ID_ONE_STORE = 104;

    /**
     * Only eleven of the eighteen ids have an entry. AMAZON, MOL_PIN, SNAIL_COIN, YANDEX, NAVER,
     * ONE_STORE and JCARD are absent, so SparseArray.get returns null for them. MY_CARD and
     * MY_CARD2 (204, 206) share the key "pay_my_card", and GASH and GASH2 (207, 208) share
     * "pay_gash".
     */
    public static final SparseArray<String> ARRAY = new SparseArray<>();

    static {
        ARRAY.put(PLATFORM_ID_GOOGLE_PLAY, "pay_google_play");
        ARRAY.put(PLATFORM_ID_MOL_WALLET, "pay_mol_wallet");
        ARRAY.put(PLATFORM_ID_MOL_E2P, "pay_mol_e2p");
        ARRAY.put(PLATFORM_ID_GOOD_GAME, "pay_good_game");
        ARRAY.put(PLATFORM_ID_MY_CARD, "pay_my_card");
        ARRAY.put(PLATFORM_ID_NEW_E2P, "pay_new_e2p");
        ARRAY.put(PLATFORM_ID_MY_CARD2, "pay_my_card");
        ARRAY.put(PLATFORM_ID_GASH, "pay_gash");
        ARRAY.put(PLATFORM_ID_GASH2, "pay_gash");
        ARRAY.put(PLATFORM_ID_TW_MOBILE, "pay_tw_mobile");
        ARRAY.put(PLATFORM_ID_PE_PAY, "pay_pepay");
    }

}
