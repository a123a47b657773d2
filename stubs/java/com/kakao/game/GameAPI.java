// Stand-in for the Kakao Game SDK's com.kakao.game.GameAPI (sign-in stand-in). Requests answer for the user of the open
// com.kakao.auth.Session; without an open session they answer onSessionClosed.
package com.kakao.game;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.Map;

public class GameAPI {

    /** The user of the open session; without one the callback gets onSessionClosed and null is returned. */
    private static UserProfile openedUser(ApiResponseCallback<?> callback) {
        UserProfile user = Session.getCurrentSession().getOpenedUser();
        if (user == null) {
            callback.onSessionClosed(new ErrorResult(401, -401, "Kakao session is closed"));
        }
        return user;
    }

    public static void requestLogout(LogoutResponseCallback callback) {
        Session.getCurrentSession().close();
        callback.onCompleteLogout();
    }

    public static void requestMe(MeResponseCallback callback) {
        UserProfile user = openedUser(callback);
        if (user != null) {
            callback.onSuccess(user);
        }
    }

    public static void requestSignUp(ApiResponseCallback<Long> callback, Map<String, String> properties) {
        UserProfile user = openedUser(callback);
        if (user != null) {
            callback.onSuccess(user.getId());
        }
    }

    public static void requestUnlink(UnLinkResponseCallback callback) {
        UserProfile user = openedUser(callback);
        if (user != null) {
            Session.getCurrentSession().close();
            callback.onSuccess(user.getId());
        }
    }
}
