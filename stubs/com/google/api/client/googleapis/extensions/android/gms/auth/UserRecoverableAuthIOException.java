// Plain stand-in for google-api-client-android's UserRecoverableAuthIOException (the sign-in
// service asks the user for consent). The local stand-in never needs consent, so nothing throws it.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import java.io.IOException;

/**
 * Carries no consent Intent, unlike the library's class, which hands one out through getIntent.
 */
public class UserRecoverableAuthIOException extends IOException {
}
