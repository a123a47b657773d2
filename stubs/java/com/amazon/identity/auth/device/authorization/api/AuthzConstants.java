// Stand-in for Login with Amazon's com.amazon.identity.auth.device.authorization.api.AuthzConstants: the Bundle keys of
// its answers.
package com.amazon.identity.auth.device.authorization.api;

public class AuthzConstants {

    public enum BUNDLE_KEY {
        PROFILE("com.amazon.identity.auth.device.authorization.profile"),
        TOKEN("com.amazon.identity.auth.device.authorization.token");

        public final String val;

        BUNDLE_KEY(String val) {
            this.val = val;
        }
    }

    /**
     * Only EMAIL and USER_ID; Login with Amazon also has NAME.
     */
    public enum PROFILE_KEY {
        EMAIL("email"),
        USER_ID("user_id");

        public final String val;

        PROFILE_KEY(String val) {
            this.val = val;
        }
    }
}
