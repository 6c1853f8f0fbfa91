/* Stand-in for Google Mobile Ads (an ad service, not rebuilt here): an ad's paid value. */
package com.google.android.gms.ads;

public class AdValue {
    private final long mValueMicros;
    private final String mCurrencyCode;
    private final int mPrecisionType;

    public AdValue(long valueMicros, String currencyCode, int precisionType) {
        mValueMicros = valueMicros;
        mCurrencyCode = currencyCode;
        mPrecisionType = precisionType;
    }

    public long getValueMicros() {
        return mValueMicros;
    }

    public String getCurrencyCode() {
        return mCurrencyCode;
    }

    public int getPrecisionType() {
        return mPrecisionType;
    }
}
