// Stand-in for the Kakao Game SDK's com.kakao.game.GameAPI (sign-in stand-in). Requests answer for the user of the open
// com.kakao.auth.Session; without an open session they answer onSessionClosed. The user's friends are none unless a
// test's own call to setTestFriends(..) presets them; an invite reaches an invitable friend who allows messages. The
// profile request fails when a test's own call to setTestMeFailure(true) says so.
package com.kakao.game;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.Session;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Callbacks run on the calling thread before each request returns; the Kakao SDK answers its
 * network requests later.
 */
public class GameAPI {

    private static final List<FriendInfo> registeredFriends = new ArrayList<FriendInfo>();
    private static final List<FriendInfo> invitableFriends = new ArrayList<FriendInfo>();
    private static boolean meFailure;

    /** Test setter: the profile request (requestMe) fails with a server error. */
    public static void setTestMeFailure(boolean failure) {
        meFailure = failure;
    }

    /** Test setter: the signed-in user's friends who play the game, and those who may be invited to it. */
    public static void setTestFriends(List<FriendInfo> registered, List<FriendInfo> invitable) {
        registeredFriends.clear();
        registeredFriends.addAll(registered);
        invitableFriends.clear();
        invitableFriends.addAll(invitable);
    }

    private static FriendsResponse page(List<FriendInfo> friends, int offset, int limit) {
        int from = Math.min(offset, friends.size());
        return new FriendsResponse(new ArrayList<FriendInfo>(friends.subList(from, Math.min(from + limit, friends.size()))));
    }

    public static void requestRegisteredFriends(ApiResponseCallback<FriendsResponse> callback, RegisteredFriendContext context) {
        if (openedUser(callback) != null) {
            callback.onSuccess(page(registeredFriends, context.offset, context.limit));
        }
    }

    public static void requestInvitableFriends(ApiResponseCallback<FriendsResponse> callback, InvitableFriendContext context) {
        if (openedUser(callback) != null) {
            callback.onSuccess(page(invitableFriends, context.offset, context.limit));
        }
    }

    /**
     * templateId and args are ignored; no message is sent.
     */
    public static void requestSendInviteMessage(TalkResponseCallback<Boolean> callback, FriendInfo friend, String templateId,
                                                Map<String, String> args) {
        UserProfile user = openedUser(callback);
        if (user != null) {
            boolean sent = invitableFriends.contains(friend) && friend.isAllowedMsg() && user.getRemainingInviteCount() > 0;
            if (sent) {
                user.countInvite();
            }
            callback.onSuccess(sent);
        }
    }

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
        if (meFailure) {
            callback.onFailure(new ErrorResult(500, -500, "Kakao server error"));
            return;
        }
        UserProfile user = openedUser(callback);
        if (user != null) {
            callback.onSuccess(user);
        }
    }

    /**
     * properties are ignored; the SDK stores them with the sign-up.
     */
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
