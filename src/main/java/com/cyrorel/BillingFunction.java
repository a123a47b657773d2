/*
 * Answers feature questions for the host from the billingVersion cached in DataCache, and in one
 * case from the cached game id as well. Every method is static and rereads DataCache on each call,
 * so the answers follow any change to the cache. The login checks pass two gates: the provider's
 * SDK class must load with Class.forName, and the billing version must be in that provider's list.
 * Other methods map the version to a region id string, a payment-id check, or float-related flags.
 */
package com.cyrorel;

import com.cyrorel.data.DataCache;

public class BillingFunction {

    /**
     * Returns false only for the six versions listed below and true for every other version.
     */
    public static boolean needFloatHide() {
        switch (DataCache.getInstance().billingVersion) {
            case GOOGLE:
            case GOOGLE_RUSSIA:
            case GOOGLE_KOREA:
            case GOOGLE_JAPAN:
            case NAVER:
            case ONE_STORE:
                return false;
            default:
                break;
        }
        return true;
    }

    /**
     * Only game ids 38, 44, 56 and 83 can yield true, each with its own set of versions. For
     * example, gameId "44" with BUTTERFLY_GOOGLE returns true, while "44" with GOOGLE falls
     * through to false.
     */
    public static boolean needFloatButton4() {
        int gameId = 0;
        try {
            // parseInt throws on a null or non-numeric id. The exception is caught and gameId
            // stays 0, which matches no branch and so yields false.
            gameId = Integer.parseInt(DataCache.getInstance().gameId);
        } catch (Exception e) {
            // a missing or non-numeric game id is treated as 0
        }
        if (gameId == 38) {
            switch (DataCache.getInstance().billingVersion) {
                case GOOGLE:
                case GOOGLE_RUSSIA:
                case BUTTERFLY_GOOGLE_JAPAN:
                case AMAZON:
                    return true;
                default:
                    break;
            }
        }
        else if (gameId == 40) {
            // The explicit false branches for 40, 54, 59 and 84 give the same answer as an
            // unmatched id.
            return false;
        }
        else if (gameId == 44) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_GOOGLE:
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (gameId == 54) {
            return false;
        }
        else if (gameId == 56) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_GOOGLE:
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (gameId == 59) {
            return false;
        }
        else if (gameId == 83) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_GOOGLE:
                case BUTTERFLY_GOOGLE_JAPAN:
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (gameId == 84) {
            return false;
        }
        // Reached by unlisted game ids, and by listed ids whose billing version is not in their
        // switch.
        return false;
    }

    /**
     * Maps each listed version to a fixed region id string, such as GOOGLE_KOREA and KAKAO both
     * giving "9".
     */
    public static String getRegionId() {
        switch (DataCache.getInstance().billingVersion) {
            case GOOGLE:
                return "3";
            case GOOGLE_KOREA:
            case NAVER:
            case ONE_STORE:
            case KAKAO:
                return "9";
            case GOOGLE_JAPAN:
            case BUTTERFLY_GOOGLE_JAPAN:
                return "2";
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_MORE_PAYMENT:
                return "1";
            default:
                break;
        }
        // Versions not listed above, such as GOOGLE_RUSSIA, AMAZON and YANDEX, get null, so
        // callers must handle a null region id.
        return null;
    }

    public static boolean hasLoginGoogle() {
        try {
            // Class.forName probes whether the Google API client is on the classpath, and loading
            // it also runs its static initialisation. Only ClassNotFoundException is caught, so
            // other loading errors propagate to the caller.
            Class.forName("com.google.android.gms.common.api.GoogleApiClient");
        } catch (ClassNotFoundException e) {
            // When the SDK class is absent, the result is false whatever the billing version.
            return false;
        }
        switch (DataCache.getInstance().billingVersion) {
            case GOOGLE:
            case GOOGLE_RUSSIA:
            case GOOGLE_KOREA:
            case GOOGLE_JAPAN:
            case NAVER:
            case ONE_STORE:
            case BUTTERFLY_GOOGLE_JAPAN:
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_MORE_PAYMENT:
                return true;
            default:
                break;
        }
        return false;
    }

    public static boolean hasLoginFacebook() {
        try {
            Class.forName("com.facebook.FacebookSdk");
        } catch (ClassNotFoundException e) {
            return false;
        }
        // Facebook login uses the same versions as Google login, plus AMAZON.
        switch (DataCache.getInstance().billingVersion) {
            case GOOGLE:
            case GOOGLE_RUSSIA:
            case GOOGLE_KOREA:
            case GOOGLE_JAPAN:
            case NAVER:
            case ONE_STORE:
            case BUTTERFLY_GOOGLE_JAPAN:
            case AMAZON:
            case BUTTERFLY_GOOGLE:
            case BUTTERFLY_MORE_PAYMENT:
                return true;
            default:
                break;
        }
        return false;
    }

    public static boolean hasLoginAmazon() {
        try {
            Class.forName("com.amazon.identity.auth.device.authorization.api.AmazonAuthorizationManager");
        } catch (ClassNotFoundException e) {
            return false;
        }
        // Only AMAZON enables this login, and only when the authorization class loads.
        switch (DataCache.getInstance().billingVersion) {
            case AMAZON:
                return true;
            default:
                break;
        }
        return false;
    }

    public static boolean hasLoginVK() {
        try {
            Class.forName("com.vk.sdk.VKSdk");
        } catch (ClassNotFoundException e) {
            return false;
        }
        // Only GOOGLE_RUSSIA enables VK login.
        switch (DataCache.getInstance().billingVersion) {
            case GOOGLE_RUSSIA:
                return true;
            default:
                break;
        }
        return false;
    }

    public static boolean hasLoginTwitter() {
        try {
            Class.forName("com.twitter.sdk.android.Twitter");
        } catch (ClassNotFoundException e) {
            return false;
        }
        // Only GOOGLE_JAPAN enables Twitter login.
        switch (DataCache.getInstance().billingVersion) {
            case GOOGLE_JAPAN:
                return true;
            default:
                break;
        }
        return false;
    }

    public static boolean hasLoginKaKao() {
        try {
            Class.forName("com.kakao.usermgmt.UserManagement");
        } catch (ClassNotFoundException e) {
            return false;
        }
        // Only KAKAO enables this login, and only when the user-management class loads.
        switch (DataCache.getInstance().billingVersion) {
            case KAKAO:
                return true;
            default:
                break;
        }
        return false;
    }

    // Whether the given payment type is offered by the current billing version
    public static boolean hasPaymentId(int billingId) {
        // Each id is checked against its own list of versions. Id 100 allows eight versions, ids
        // 101 to 104 allow one or two each, ids 200 to 210 allow only BUTTERFLY_MORE_PAYMENT, and
        // 300 allows only GOOGLE. For example, hasPaymentId(104) is true for both ONE_STORE and
        // KAKAO, and KAKAO also passes id 100.
        if (billingId == 100) {
            switch (DataCache.getInstance().billingVersion) {
                case GOOGLE:
                case GOOGLE_RUSSIA:
                case GOOGLE_KOREA:
                case GOOGLE_JAPAN:
                case BUTTERFLY_GOOGLE_JAPAN:
                case BUTTERFLY_GOOGLE:
                case BUTTERFLY_MORE_PAYMENT:
                case KAKAO:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 101) {
            switch (DataCache.getInstance().billingVersion) {
                case AMAZON:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 102) {
            switch (DataCache.getInstance().billingVersion) {
                case YANDEX:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 103) {
            switch (DataCache.getInstance().billingVersion) {
                case NAVER:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 104) {
            switch (DataCache.getInstance().billingVersion) {
                case ONE_STORE:
                case KAKAO:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 200) {
            // Ids 200 through 210 share the same rule, so hasPaymentId(205) is true only under
            // BUTTERFLY_MORE_PAYMENT.
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 201) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 202) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 203) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 204) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 205) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 206) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 207) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 208) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 209) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 210) {
            switch (DataCache.getInstance().billingVersion) {
                case BUTTERFLY_MORE_PAYMENT:
                    return true;
                default:
                    break;
            }
        }
        else if (billingId == 300) {
            // Id 300 is offered only under GOOGLE, even though GOOGLE also passes id 100.
            switch (DataCache.getInstance().billingVersion) {
                case GOOGLE:
                    return true;
                default:
                    break;
            }
        }
        // Reached by any id outside the listed ones, such as 105 or 211, and by a listed id whose
        // version is not in its switch.
        return false;
    }
}
