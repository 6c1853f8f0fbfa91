package com.meldelix.sdk.mobileads.ats;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ATSGDPRConsentStatus {
    public static final String LOG_TAG = "ATSGDPRConsentStatus";

    private final Applicability mIsApplicable;
    private final Map<DataProcessingService, Boolean> mConsentStatuses;

    public enum Consent {
        NOT_APPLICABLE("NotApplicable"),
        UNKNOWN("Unknown"),
        ACCEPT_ALL("AcceptAll"),
        DENY_ALL("DenyAll"),
        GRANULAR("Granular");

        private final String reportableValue;

        Consent(String reportableValue) {
            this.reportableValue = reportableValue;
        }

        /**
         * Consent value to be sent to reporter
         */
        public String getReportableValue() {
            return reportableValue;
        }
    }

    public enum DataProcessingService {
        GOOGLE("google"),
        LIVERAMP("liveramp"),
        INMOBI("inmobi"),
        UNKNOWN("unknown");

        private static final DataProcessingService[] AVAILABLE_DATA_PROCESSING_SERVICES = new DataProcessingService[] {
                GOOGLE,
                LIVERAMP,
                INMOBI
        };
        private final String dataProcessingServiceName;

        DataProcessingService(String dataProcessingServiceName) {
            this.dataProcessingServiceName = dataProcessingServiceName;
        }

        public String getDataProcessingServiceName() {
            return dataProcessingServiceName;
        }

        public static DataProcessingService getDataProcessingService(final String dataProcessingServiceName) {
            if (TextUtils.isEmpty(dataProcessingServiceName)) {
                return UNKNOWN;
            }

            for (DataProcessingService dataProcessingService : AVAILABLE_DATA_PROCESSING_SERVICES) {
                if (dataProcessingService.getDataProcessingServiceName().equals(dataProcessingServiceName)) {
                    return dataProcessingService;
                }
            }

            return UNKNOWN;
        }
    }

    /**
     * All accepted
     */
    public static final Map<DataProcessingService, Boolean> ALL_OPT_IN;

    /**
     * All denied
     */
    public static final Map<DataProcessingService, Boolean> ALL_OPT_OUT;

    static {
        ALL_OPT_IN = new HashMap<>();
        ALL_OPT_OUT = new HashMap<>();

        final boolean acceptAll = true;
        final boolean denyAll = false;

        ALL_OPT_IN.put(DataProcessingService.LIVERAMP, acceptAll);
        ALL_OPT_IN.put(DataProcessingService.GOOGLE, acceptAll);
        ALL_OPT_IN.put(DataProcessingService.INMOBI, acceptAll);

        ALL_OPT_OUT.put(DataProcessingService.LIVERAMP, denyAll);
        ALL_OPT_OUT.put(DataProcessingService.GOOGLE, denyAll);
        ALL_OPT_OUT.put(DataProcessingService.INMOBI, denyAll);
    }

    public enum Applicability {
        UNKNOWN,
        YES,
        NO;
    }

    /**
     * Constructor when isApplicable is YES and consent status is parsed per network name
     * @param consentStatusesByNetworkName Consent statuses by network name
     */
    public ATSGDPRConsentStatus(final String consentStatusesByNetworkName) {
        this(Applicability.YES, parseConsentStatusJsonByNetworkName(consentStatusesByNetworkName));
    }

    /**
     *
     * @param isApplicable is GDPR applicable
     * @param consentStatuses Consent status map for different services
     */
    public ATSGDPRConsentStatus(final Applicability isApplicable, final Map<DataProcessingService, Boolean> consentStatuses) {
        mIsApplicable = isApplicable;
        mConsentStatuses = consentStatuses;
    }

    /**
     * Parses JSON to convert consent status mapped by ad network name to map of boolean by DataProcessingService
     *
     * @param consentStatusesByNetworkName raw JSON string
     * @return Map of Consent Status by DataProcessingService
     */
    private static Map<DataProcessingService, Boolean> parseConsentStatusJsonByNetworkName(final String consentStatusesByNetworkName)
    {
        try {

            final Map<DataProcessingService, Boolean> consentStatuses = new HashMap<>();
            final JSONObject consentJsonStatuses = new JSONObject(consentStatusesByNetworkName);

            final Iterator<String> networkNamesIterator = consentJsonStatuses.keys();
            while (networkNamesIterator.hasNext()) {
                final DataProcessingService dataProcessingService = DataProcessingService.getDataProcessingService(networkNamesIterator.next());
                if (dataProcessingService != DataProcessingService.UNKNOWN) {
                    consentStatuses.put(
                            dataProcessingService, consentJsonStatuses.getBoolean(
                            dataProcessingService.getDataProcessingServiceName()));
                }
            }
            return consentStatuses;

        } catch (JSONException exception) {
            AdLog.i(LOG_TAG, "Failed to parse consent status JSON: " + exception.getLocalizedMessage());
        }

        return ALL_OPT_OUT;
    }

    public Applicability getIsApplicable() {
        return mIsApplicable;
    }

    /**
     * Method to get consent status for a network name
     * @param dataProcessingService for which consent status is required
     * @return Consent status
     */
    public boolean getConsentForDataProcessingService(final DataProcessingService dataProcessingService) {

        // Default to true when GDPR is not applicable
        if (mIsApplicable == Applicability.NO) {
            return true;
        }

        if (mConsentStatuses != null && mConsentStatuses.containsKey(dataProcessingService)) {
            return Boolean.TRUE.equals(mConsentStatuses.get(dataProcessingService));
        }

        // Unspecified services otherwise get default value of false
        return false;
    }

    /**
     * Returns consent status for reporting purpose
     * @param dataProcessingServices Data processing services for which consent status is required
     * @return Consent status for reporting
     */
    public String getConsentStatusForReporting(final Set<DataProcessingService> dataProcessingServices) {
        if (mIsApplicable == Applicability.NO) {
            return Consent.NOT_APPLICABLE.getReportableValue();
        }

        if (mIsApplicable == Applicability.UNKNOWN) {
            return Consent.UNKNOWN.getReportableValue();
        }

        if (isAllConsent(true, dataProcessingServices)) {
            return Consent.ACCEPT_ALL.getReportableValue();
        }

        if (isAllConsent(false, dataProcessingServices)) {
            return Consent.DENY_ALL.getReportableValue();
        }

        return Consent.GRANULAR.getReportableValue();
    }

    /**
     * Checks whether all consent status same as default consent status
     * @param defaultConsentStatus Default consent status
     * @param dataProcessingServices Data processing services for which consent status required
     * @return true if all data processing services has default consent status
     */
    private boolean isAllConsent(final boolean defaultConsentStatus, final Set<DataProcessingService> dataProcessingServices) {
        final Boolean isAll = (defaultConsentStatus) ? Boolean.TRUE : Boolean.FALSE;

        // LiveRamp consent status must match as well.
        if (null == mConsentStatuses || false == isAll.equals(mConsentStatuses.get(DataProcessingService.LIVERAMP))) {
            return false;
        }

        for (DataProcessingService dataProcessingService : dataProcessingServices) {
            if (!isAll.equals(mConsentStatuses.get(dataProcessingService))) {
                return false;
            }
        }
        return true;
    }
}
