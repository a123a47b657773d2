/*
 * Singleton wrapper around the Kakao game SDK for friend lists, invites, the remaining invite
 * count, logout and unlink. Each request records its kind in mActionState along with its arguments
 * and callback. When the SDK reports a closed session, login() opens a KakaoTalk session and the
 * registered session callback replays the recorded action through doAction. When the user is not
 * signed up, requestMe signs them up and then replays it. Final outcomes reset the state to none
 * before calling the caller's callback. initKakao must run first, and the host activity passes its
 * results to onActivityResult.
 */
package com.tortetro.anysdk.third;

import android.app.Activity;
import android.content.Intent;

import com.kakao.auth.ApiResponseCallback;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.friends.response.FriendsResponse;
import com.kakao.friends.response.model.FriendInfo;
import com.kakao.game.GameAPI;
import com.kakao.game.InvitableFriendContext;
import com.kakao.game.RegisteredFriendContext;
import com.kakao.kakaotalk.callback.TalkResponseCallback;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeResponseCallback;
import com.kakao.usermgmt.callback.UnLinkResponseCallback;
import com.kakao.usermgmt.response.model.UserProfile;
import com.kakao.util.exception.KakaoException;

public class KakaoUtil {
    private final String TAG = KakaoUtil.class.getName();

    /**
     * Shared by every request except the remaining-invite-count one; a newer request overwrites
     * it, so only the latest caller hears about results.
     */
    private KaKaoRequestCallback mKaKaoRequestCallback;
    /**
     * Used only by getRemainingInviteCount, kept apart because its success carries an int.
     */
    private KakaoRemainingInviteCountCallback mKakaoRemainingInviteCountCallback;

    /**
     * Needed by login(); while null, no session is opened and a pending action simply stays
     * recorded.
     */
    private Activity mActivity = null;

    private SnailKakaoSessionCallback mSnailKakaoSessionCallback = null;

    /**
     * Paging values of the last friend-list request, kept so doAction can repeat it with the same
     * page, for example offset 0 and limit 100.
     */
    private int mOffset = 0;
    private int mLimit = 0;

    /**
     * Invite arguments saved so the invite can be resent after a login or sign-up.
     */
    private String mTemplateId = null;

    private FriendInfo mFriendInfo = null;

    private final int STATE_NONE = 0;
    private final int STATE_GET_REGISTEREDFRIENDS = 1;
    private final int STATE_GET_INVITABLEFRIENDS = 2;
    private final int STATE_INVITABLEFRIENDS = 3;
    private final int STATE_GET_REMAININGINVITECOUNT = 4;
    private final int STATE_UNLINK = 5;

    /**
     * Which request is waiting, if any; with STATE_NONE doAction does nothing.
     */
    private int mActionState = STATE_NONE;

    /**
     * Holder class, so the instance is built the first time getInstance runs.
     */
    private static class KaKaoUtileSelf {
        private static final KakaoUtil INSTANCE = new KakaoUtil();
    }

    public static KakaoUtil getInstance() {
         return KaKaoUtileSelf.INSTANCE;
    }

    public void initKakao(Activity activity) {
        // Registers the session listener that drives replays after login() opens a session.
        mSnailKakaoSessionCallback = new SnailKakaoSessionCallback();
        Session.getCurrentSession().addCallback(mSnailKakaoSessionCallback);
        setActivity(activity);
    }

    public void setActivity(Activity activity) {
        this.mActivity = activity;
    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity forwards its results here so a session opened by login() can finish
        // and trigger the replay.
        return Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data);
    }

    public void onDestroy() {
        // Removes only the listener created by the latest initKakao.
        Session.getCurrentSession().removeCallback(mSnailKakaoSessionCallback);
    }

    public void getRegisteredFriends(int offset,int limit,KaKaoRequestCallback kaKaoRequestCallback) {
        // A null callback makes the call do nothing and leaves the state unchanged.
        if (kaKaoRequestCallback != null) {
            mActionState = STATE_GET_REGISTEREDFRIENDS;
            mOffset = offset;
            mLimit = limit;
            this.mKaKaoRequestCallback = kaKaoRequestCallback;
            RegisteredFriendContext friendContext = RegisteredFriendContext.createContext(mOffset, mLimit);

            // Session-closed and not-signed-up answers go to FriendsResponseCallback, which leaves
            // the state set for replay.
            GameAPI.requestRegisteredFriends(new FriendsResponseCallback() {
                @Override
                public void onSuccess(FriendsResponse result) {
                    // State is cleared before the callback, so a new request started inside the
                    // callback is not wiped out afterwards.
                    resetActionState();
                    mKaKaoRequestCallback.onSuccess(result);
                }

                @Override
                public void onFailure(ErrorResult errorResult) {
                    resetActionState();
                    mKaKaoRequestCallback.onFailure(errorResult);
                }
            }, friendContext);
        }
    }

    public void getInvitableFriends(int offset,int limit, KaKaoRequestCallback kaKaoRequestCallback) {
        if (kaKaoRequestCallback != null) {
            mActionState = STATE_GET_INVITABLEFRIENDS;
            mOffset = offset;
            mLimit = limit;
            this.mKaKaoRequestCallback = kaKaoRequestCallback;
            InvitableFriendContext invitableFriendContext = InvitableFriendContext.createContext(mOffset, mLimit);
            GameAPI.requestInvitableFriends(new FriendsResponseCallback() {
                @Override
                public void onSuccess(FriendsResponse result) {
                    resetActionState();
                    mKaKaoRequestCallback.onSuccess(result);
                }

                @Override
                public void onFailure(ErrorResult errorResult) {
                    resetActionState();
                    mKaKaoRequestCallback.onFailure(errorResult);
                }
            }, invitableFriendContext);
        }
    }

    public void requestInviteFriends(String templateId, FriendInfo friend, KaKaoRequestCallback kaKaoRequestCallback) {
        if (kaKaoRequestCallback != null) {
            mActionState = STATE_INVITABLEFRIENDS;
            mTemplateId = templateId;
            mFriendInfo = friend;
            this.mKaKaoRequestCallback = kaKaoRequestCallback;

            // Session and sign-up problems lead to login or requestMe and a later replay; every
            // other outcome ends the action.
            GameAPI.requestSendInviteMessage(new TalkResponseCallback<Boolean>() {
                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    login();
                }

                @Override
                public void onNotSignedUp() {
                    requestMe();
                }

                @Override
                public void onNotKakaoTalkUser() {
                    // Users without KakaoTalk get onFailure with a null error.
                    resetActionState();
                    mKaKaoRequestCallback.onFailure(null);
                }

                @Override
                public void onFailure(ErrorResult errorResult) {
                    resetActionState();
                    mKaKaoRequestCallback.onFailure(errorResult);
                }

                @Override
                public void onSuccess(Boolean result) {
                    resetActionState();
                    // Success carries no friend list, so onSuccess receives null; a false result
                    // is reported as a failure with null.
                    if (result) {
                        mKaKaoRequestCallback.onSuccess(null);
                    } else {
                        mKaKaoRequestCallback.onFailure(null);
                    }
                }
            }, mFriendInfo, mTemplateId, null);
        }
    }

    /**
     * No action state is set, so a logout is never replayed; its completion also clears any
     * pending action.
     */
    public void logout(final KaKaoRequestCallback kaKaoRequestCallback) {
        if (kaKaoRequestCallback != null) {
            this.mKaKaoRequestCallback = kaKaoRequestCallback;
            GameAPI.requestLogout(new LogoutResponseCallback() {
                @Override
                public void onCompleteLogout() {
                    resetActionState();
                    mKaKaoRequestCallback.onSuccess(null);
                }
            });
        }
    }

    public void resetActionState() {
        mActionState = STATE_NONE;
    }

    public void unLink(final KaKaoRequestCallback kaKaoRequestCallback) {
        if (kaKaoRequestCallback != null) {
            this.mKaKaoRequestCallback = kaKaoRequestCallback;
            mActionState = STATE_UNLINK;
            GameAPI.requestUnlink(new UnLinkResponseCallback() {
                 @Override
                 public void onFailure(ErrorResult errorResult) {
                     resetActionState();
                     mKaKaoRequestCallback.onFailure(errorResult);
                 }

                 @Override
                 public void onSessionClosed(ErrorResult errorResult) {
                     login();
                 }

                 @Override
                 public void onNotSignedUp() {
                     requestMe();
                 }

                 @Override
                 public void onSuccess(Long result) {
                     // The Long result is dropped; the caller only gets onSuccess(null).
                     resetActionState();
                     mKaKaoRequestCallback.onSuccess(null);
                 }
            });
         }
    }

    public void getRemainingInviteCount(KakaoRemainingInviteCountCallback kakaoRemainingInviteCountCallback) {
        if (kakaoRemainingInviteCountCallback != null) {
            mActionState = STATE_GET_REMAININGINVITECOUNT;
            this.mKakaoRemainingInviteCountCallback = kakaoRemainingInviteCountCallback;

            // Uses the profile request and reads the remaining count from the returned
            // UserProfile.
            GameAPI.requestMe(new MeResponseCallback() {
                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    login();
                }

                @Override
                public void onNotSignedUp() {
                    requestMe();
                }

                @Override
                public void onFailure(ErrorResult errorResult) {
                    resetActionState();
                    mKakaoRemainingInviteCountCallback.onFailure(errorResult);
                }

                @Override
                public void onSuccess(UserProfile result) {
                    resetActionState();
                    mKakaoRemainingInviteCountCallback.onSuccess(result.getRemainingInviteCount());
                }
            });
        }
    }

    private void requestMe() {
        // Checks sign-up: a known user replays the pending action, and an unknown one is signed up
        // before this runs again, so the second call reaches doAction.
        GameAPI.requestMe(new MeResponseCallback() {
            @Override
            public void onFailure(ErrorResult errorResult) {
                // The failure goes to the callback that belongs to the pending kind; the
                // invite-count callback is used only in its own state.
                if (mActionState != STATE_GET_REMAININGINVITECOUNT) {
                    resetActionState();
                    if (null != mKaKaoRequestCallback) {
                        mKaKaoRequestCallback.onFailure(errorResult);
                    }
                } else {
                    resetActionState();
                    if (null != mKakaoRemainingInviteCountCallback) {
                        mKakaoRemainingInviteCountCallback.onFailure(errorResult);
                    }
                }
            }

            @Override
            public void onSessionClosed(ErrorResult errorResult) {
                login();
            }

            @Override
            public void onSuccess(UserProfile userProfile) {
                doAction();
            }

            @Override
            public void onNotSignedUp() {
                // After a successful sign-up requestMe runs again and then reaches doAction.
                GameAPI.requestSignUp(new ApiResponseCallback<Long>() {
                    @Override
                    public void onSessionClosed(ErrorResult errorResult) {
                        login();
                    }

                    @Override
                    public void onNotSignedUp() {
                        requestMe();
                    }

                    @Override
                    public void onFailure(ErrorResult errorResult) {
                        // Sign-up failures go to the general request callback when one is set.
                        resetActionState();
                        if (null != mKaKaoRequestCallback) {
                            mKaKaoRequestCallback.onFailure(errorResult);
                        }
                    }

                    @Override
                    public void onSuccess(Long result) {
                        requestMe();
                    }
                }, null);
            }
        });
    }

    private void login() {

        // Without an activity no session is opened, and the pending action stays recorded until
        // something else triggers it.
        if (null != mActivity) {
            Session.getCurrentSession().open(AuthType.KAKAO_TALK, mActivity);
        }
    }

    private void doAction() {
        // Re-enters the public method with the stored arguments, which sets the same state again
        // and sends a fresh request.
        if (mActionState == STATE_GET_REGISTEREDFRIENDS) {
            getRegisteredFriends(mOffset, mLimit, mKaKaoRequestCallback);
        } else if (mActionState == STATE_GET_INVITABLEFRIENDS) {
            getInvitableFriends(mOffset, mLimit, mKaKaoRequestCallback);
        } else if (mActionState == STATE_INVITABLEFRIENDS) {
            requestInviteFriends(mTemplateId, mFriendInfo, mKaKaoRequestCallback);
        } else if (mActionState == STATE_GET_REMAININGINVITECOUNT) {
            getRemainingInviteCount(mKakaoRemainingInviteCountCallback);
        } else if (mActionState == STATE_UNLINK) {
            unLink(mKaKaoRequestCallback);
        }
    }

    public interface KaKaoRequestCallback {
        public void onSuccess(final FriendsResponse result);

        public void onFailure(final ErrorResult errorResult);
    }

    public interface KakaoRemainingInviteCountCallback {
        public void onSuccess(final int remainingInviteCount);

        public void onFailure(final ErrorResult errorResult);
    }

    private class SnailKakaoSessionCallback implements ISessionCallback {
        @Override
        public void onSessionOpened() {
            // With no pending action, for example after platformLogin cleared it, this does
            // nothing.
            doAction();
        }

        @Override
        public void onSessionOpenFailed(KakaoException exception) {
            // The exception is not passed on; callers receive a null error.
            if (mActionState == STATE_GET_REMAININGINVITECOUNT) {
                resetActionState();
                mKakaoRemainingInviteCountCallback.onFailure(null);
            } else if (mActionState != STATE_NONE) {
                resetActionState();
                mKaKaoRequestCallback.onFailure(null);
            }
        }
    }

    /**
     * Shared retry handling for both friend-list requests; the anonymous subclasses add only
     * success and failure.
     */
    private abstract class FriendsResponseCallback extends ApiResponseCallback<FriendsResponse> {

        @Override
        public void onSessionClosed(final ErrorResult errorResult) {
            login();
        }

        @Override
        public void onNotSignedUp() {
            requestMe();
        }
    }

}
