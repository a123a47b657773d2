// Stand-in for the Kakao Game SDK's com.kakao.game.InvitableFriendContext: which page of the friends who may be invited
// to the game to request.
package com.kakao.game;

public class InvitableFriendContext {

    final int offset;
    final int limit;

    private InvitableFriendContext(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public static InvitableFriendContext createContext(int offset, int limit) {
        return new InvitableFriendContext(offset, limit);
    }
}
