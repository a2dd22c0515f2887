// Plain stand-in for Google Play services' GoogleSignInOptions (what the Google sign-in service is
// asked for): the requested e-mail flag and scopes.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Scope;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class GoogleSignInOptions {
    /**
     * Asks for nothing here, where the library's default sign-in requests the user's ID and basic
     * profile.
     */
    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(false, new HashSet<Scope>());

    final boolean mRequestEmail;
    final Set<Scope> mScopes;

    private GoogleSignInOptions(boolean requestEmail, Set<Scope> scopes) {
        mRequestEmail = requestEmail;
        mScopes = scopes;
    }

    public static final class Builder {
        private boolean mRequestEmail;
        private final Set<Scope> mScopes;

        public Builder(GoogleSignInOptions options) {
            mRequestEmail = options.mRequestEmail;
            mScopes = new HashSet<>(options.mScopes);
        }

        public Builder requestEmail() {
            mRequestEmail = true;
            return this;
        }

        public Builder requestScopes(Scope scope, Scope... scopes) {
            mScopes.add(scope);
            mScopes.addAll(Arrays.asList(scopes));
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(mRequestEmail, mScopes);
        }
    }
}
