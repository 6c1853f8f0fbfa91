/*
 * Obtains an anonymous session from the back end for this device.
 */
package com.meldelix.sdk.mobileads.auth;

import android.content.Context;

import com.meldelix.sdk.mobileads.execution.CompletionBlock;

public interface AnonymousAuthorizationProvider {
    void authenticateAnonymousUser(Context context, CompletionBlock<AnonymousSessionResult> completionBlock);
}
