// Stand-in for the Kakao Game SDK's com.kakao.game.RegisteredFriendContext: which page of the friends who play the game
// to request.
package com.kakao.game;

public class RegisteredFriendContext {

    final int offset;
    final int limit;

    private RegisteredFriendContext(int offset, int limit) {
        this.offset = offset;
        this.limit = limit;
    }

    public static RegisteredFriendContext createContext(int offset, int limit) {
        return new RegisteredFriendContext(offset, limit);
    }
}
