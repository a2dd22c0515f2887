// Plain stand-in for google-api-client-android's GoogleAccountCredential (OAuth 2.0 tokens from the
// Google sign-in service): the request initializer given to Drive.Builder. Each request carries a
// local bearer token and goes to the Drive replacement (localdrive.DriveServer) at the address the
// system property drive.url or the environment variable DRIVE_URL gives: the request keeps its
// path and query, and takes that address's scheme, host and port.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpExecuteInterceptor;
import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.io.IOException;
import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer, HttpExecuteInterceptor {
    private Account mSelectedAccount;

    private GoogleAccountCredential() { }

    public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes) {
        // Context and scopes are ignored; the library's credential uses them to obtain access
        // tokens.
        return new GoogleAccountCredential();
    }

    public GoogleAccountCredential setSelectedAccount(Account selectedAccount) {
        mSelectedAccount = selectedAccount;
        return this;
    }

    @Override
    public void initialize(HttpRequest request) {
        // The URL is set after the initializer runs, so it is rewritten when the request executes.
        request.setInterceptor(this);
    }

    @Override
    public void intercept(HttpRequest request) throws IOException {
        String address = System.getProperty("drive.url", System.getenv("DRIVE_URL"));
        if (address == null) {
            throw new IOException("No Drive address: set drive.url or DRIVE_URL");
        }
        GenericUrl drive = new GenericUrl(address);
        request.getUrl().setScheme(drive.getScheme());
        request.getUrl().setHost(drive.getHost());
        request.getUrl().setPort(drive.getPort());
        // A fixed token stands where the library sends the OAuth 2.0 access token it fetched for
        // the selected account.
        request.getHeaders().setAuthorization("Bearer local");
    }
}
