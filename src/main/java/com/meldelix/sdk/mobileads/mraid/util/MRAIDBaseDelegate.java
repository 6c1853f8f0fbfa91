/*
 * The base of the SDK's MRAID delegates.
 */
package com.meldelix.sdk.mobileads.mraid.util;

import com.meldelix.sdk.mobileads.mraid.MRAIDDelegate;

public abstract class MRAIDBaseDelegate implements MRAIDDelegate {
}
