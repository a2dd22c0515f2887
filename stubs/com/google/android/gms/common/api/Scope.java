// Plain stand-in for Google Play services' Scope (an OAuth 2.0 scope asked for at sign-in): holds
// the scope's URI.
package com.google.android.gms.common.api;

/**
 * No equals or hashCode here, so two Scopes of one URI stay distinct in a set, unlike the
 * library's.
 */
public final class Scope {
    private final String mScopeUri;

    public Scope(String scopeUri) {
        mScopeUri = scopeUri;
    }
}
