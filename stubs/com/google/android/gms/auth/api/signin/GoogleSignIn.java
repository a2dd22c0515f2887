// Plain stand-in for Google Play services' GoogleSignIn (entry to the Google sign-in service): the
// signed-in account is the local one SignInActivity stores in SharedPreferences.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public final class GoogleSignIn {
    static final String ACCOUNT_TYPE = "com.google";
    private static final String PREFERENCES = "google_sign_in";
    private static final String KEY_ACCOUNT_NAME = "account_name";

    private GoogleSignIn() { }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        // The options are ignored; the library's client signs in asking for the scopes and e-mail
        // they name.
        return new GoogleSignInClient(activity);
    }

    /** Null until SignInActivity has signed an account in. */
    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = getPreferences(context).getString(KEY_ACCOUNT_NAME, null);
        return name != null ? new GoogleSignInAccount(new Account(name, ACCOUNT_TYPE)) : null;
    }

    static void signIn(Context context, Account account) {
        getPreferences(context).edit().putString(KEY_ACCOUNT_NAME, account.name).apply();
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
