// Plain stand-in for Google Play services' GoogleSignInAccount (an account signed in through the
// Google sign-in service): wraps the local Android account that SignInActivity signed in.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;

public class GoogleSignInAccount {
    private final Account mAccount;

    GoogleSignInAccount(Account account) {
        mAccount = account;
    }

    public Account getAccount() {
        return mAccount;
    }
}
