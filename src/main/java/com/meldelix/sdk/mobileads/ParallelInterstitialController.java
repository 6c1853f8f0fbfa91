/*
 * Runs several per-slot interstitial controllers side by side and shows whichever loaded ad ranks
 * best. precache asks the remote service for line items for every controller not already in
 * flight. The select-ads listener then hands each returned slot result to its controller to load.
 * Every controller's callbacks pass through a PALInterstitialListener, which records loads and
 * failures in the shared tracker and forwards events to the single outer delegate. show pops the
 * best loaded controller, and a display failure falls through to the next loaded one, while
 * auction, load and result reports are keyed by a request id that changes on each precache.
 */
package com.meldelix.sdk.mobileads;

import android.text.TextUtils;

import com.meldelix.sdk.mobileads.model.AdSlotResult;
import com.meldelix.sdk.mobileads.model.LineItem;
import com.meldelix.sdk.mobileads.util.AdLog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * ParallelInterstitialController encapsulates a list of serial interstitial
 * controllers and facilitates the loading and display of parallel interstitials.
 * <p/>
 * This class does NOT follow the strict behavior of the serial interstitial
 * controller.
 * <p/>
 */
class ParallelInterstitialController implements InterstitialAd {

    private static final String LOG_TAG = ParallelInterstitialController.class.getSimpleName();

    /**
     * Reason codes for the client auction result report; a fullness code and a winning reason are
     * joined with an underscore, for example "PARTIAL_PRIORITY".
     */
    interface WINNING_REASON {
        String FULLY_LOADED = "FULL";
        String PARTIALLY_LOADED = "PARTIAL";
        String OTHER = "OTHER";
        String PRIORITY = "PRIORITY";
        String CPM = "CPM";
    }

    /**
     * Receives the select-ads response started by loadUnattemptedAdsWithCallbackToListener and
     * dispatches the per-slot results to the matching controllers.
     */
    class PALSelectAdsListener implements SelectAdsListener {

        public void onSelectAdsComplete(List<String> requestedAdSlotNames, String requestId, Map<String, AdSlotResult> availableInterstitialsResult) {
            final Map<String, AdSlotResult> resultMap; // Safe fallback to avoid null pointer exception

            if (availableInterstitialsResult == null) {
                resultMap = Collections.emptyMap();
            } else {
                resultMap = availableInterstitialsResult;
            }

            // The auction report reads the outer requestId field and the number of ads already
            // loaded when the response arrives, before any new load starts.
            reportClientAuctionTaxonomy();
            // Only the requested slot names are walked, so results in the map for slots that were
            // not requested are never loaded.
            loadLineItemsByInterstitialControllers(requestedAdSlotNames, requestId, resultMap);
        }

        // this method should never be called, please refer to onSelectAdsComplete with list of slot names as first parameter
        @Override
        public void onSelectAdsComplete(String requestId, List<AdSlotResult> availableLineItems) {
            throw new UnsupportedOperationException("This method should never be called, and will go away in a future release");
        }
    }

    /**
     * Wraps one controller's callbacks: it first updates the shared tracker for that controller,
     * then forwards to the outer delegate, which stays null until setDelegate is called on the
     * outer class.
     */
    class PALInterstitialListener implements InterstitialAdDelegate {

        private InterstitialAdDelegate delegate;
        private InterstitialController controller;

        PALInterstitialListener(InterstitialController controller) {
            this.controller = controller;
        }

        /**
         * On a display failure, this falls through to the next best loaded controller by calling
         * the outer show. The outer delegate hears of the failure only when no loaded controller
         * is left. Each show pops from the queue, so repeated failures walk the queue until it is
         * empty.
         */
        private void showNextIfLoadedOtherWiseNotifyWithError(String name, boolean continueLoading, String surfaceId) {
            if (0 == interstitialControllersTracker.loadedControllersSize()) {
                if (null != delegate) {
                    delegate.onFailedToDisplayAd(name, continueLoading, surfaceId);
                }
            } else {
                show(surfaceId);
            }
        }

        public InterstitialAdDelegate getDelegate() {
            return delegate;
        }

        @Override
        public float getVolumeForAd(String name) {
            if (null != delegate) {
                return delegate.getVolumeForAd(name);
            }

            // With no delegate, the volume defaults to silent.
            return 0.0f;
        }

        @Override
        public void onClickedAd(String name, String surfaceId) {
            if (null != delegate) {
                delegate.onClickedAd(name, surfaceId);
            }
        }

        @Override
        public void onDismissedAd(String name, boolean creditGranted, String surfaceId) {
            // Removing the controller from the attempted set lets the next precache request a new
            // ad for this slot; the other terminal callbacks below do the same.
            interstitialControllersTracker.removeFromAttempted(controller);

            if (null != delegate) {
                delegate.onDismissedAd(name, creditGranted, surfaceId);
            }
        }

        @Override
        public void onDisplayedAd(String name, String surfaceId) {
            // This runs before forwarding, so the report sees the loaded queue as it stands just
            // after show popped this controller.
            reportClientAuctionResultTaxonomy(this.controller);

            if (null != delegate) {
                delegate.onDisplayedAd(name, surfaceId);
            }
        }

        @Override
        public void onFailedMemoryThreshold(String memoryLevel, String name, String surfaceId) {
            interstitialControllersTracker.removeFromAttempted(controller);

            if (null != delegate) {
                delegate.onFailedMemoryThreshold(memoryLevel, name, surfaceId);
            }
        }

        @Override
        public void onFailedToDisplayAd(String name, boolean continueLoading, String surfaceId) {
            interstitialControllersTracker.removeFromAttempted(controller);
            showNextIfLoadedOtherWiseNotifyWithError(name, continueLoading, surfaceId);
        }

        @Override
        public void onFailedToLoadAd(String name) {
            interstitialControllersTracker.removeFromAttempted(controller);

            if (null != delegate) {
                delegate.onFailedToLoadAd(name);
            }
        }

        @Override
        public void onLoadedAd(String name) {
            // The controller joins the loaded queue but stays in the attempted set, so precache
            // will not request this slot again until its ad is dismissed, skipped or fails.
            interstitialControllersTracker.addLoaded(controller);

            if (null != delegate) {
                delegate.onLoadedAd(name);
            }
        }

        @Override
        public void onSkippedAd(String name) {
            interstitialControllersTracker.removeFromAttempted(controller);

            if (null != delegate) {
                delegate.onSkippedAd(name);
            }
        }

        public void setDelegate(InterstitialAdDelegate delegate) {
            this.delegate = delegate;
        }
    }

    /**
     * Ranking used by the loaded queue: the head is the controller with the highest revenue, and
     * among equal revenue the one with the lowest priority value. For example, revenues 2.0 and
     * 3.0 put the 3.0 one first, and two controllers at 3.0 with priorities 1 and 2 put priority 1
     * first.
     */
    static class InterstitialControllerComparator implements Comparator<InterstitialController> {

        private static int comparePriorityAscending(InterstitialController lhs, InterstitialController rhs) {
            return Double.compare(lhs.getPriority(), rhs.getPriority());
        }

        private static int compareRevenueDescending(InterstitialController lhs, InterstitialController rhs) {
            return Double.compare(rhs.getRevenue(), lhs.getRevenue());
        }

        /**
         * Orders controllers by revenue, highest first, then by priority, lowest first.
         */
        @Override
        public int compare(InterstitialController lhs, InterstitialController rhs) {
            int result = compareRevenueDescending(lhs, rhs);

            // On equal revenue, use the priority as tie-breaker
            if (result == 0) {
                result = comparePriorityAscending(lhs, rhs);
            }

            return result;
        }
    }

    /**
     * Shared state for all controllers: a priority queue of loaded controllers ready to show, and
     * a synchronized set of controllers with a request, a load or a loaded ad in progress. Both
     * collections accept concurrent access from the callbacks.
     */
    static class PALInterstitialControllersTracker {

        private PriorityBlockingQueue<InterstitialController> loadedControllers;
        private Set<InterstitialController> attemptedControllers;

        PALInterstitialControllersTracker(int size) {
            // PriorityBlockingQueue rejects an initial capacity below 1, so the controller list
            // must not be empty.
            loadedControllers = new PriorityBlockingQueue<>(size, new InterstitialControllerComparator());
            attemptedControllers = Collections.synchronizedSet(new HashSet<InterstitialController>());
        }

        // Prepare a single interstitial controller with the ad slot result from the server
        private void prepareAndLoadCreative(InterstitialController interstitialController, String requestId, AdSlotResult targetLineItem) {
            // set status to LOADING
            interstitialController.setInternalStatesToLoading();

            // loading controller with target line item and onSelectAdsComplete() will handle the request to creative loading
            interstitialController.onSelectAdsComplete(requestId, Collections.singletonList(targetLineItem));
        }

        void addLoaded(InterstitialController controller) {
            loadedControllers.add(controller);
        }

        void addToAttempted(Collection<InterstitialController> controllers) {
            attemptedControllers.addAll(controllers);
        }

        boolean containsLoadedControllers() {
            return !loadedControllers.isEmpty();
        }

        /**
         * Returns a new set and leaves the argument untouched. A controller counts as unattempted
         * only if it is not requesting, not loading and not holding a loaded ad.
         */
        Set<InterstitialController> getUnattempted(Collection<InterstitialController> attempts) {
            Set<InterstitialController> unattempted = new HashSet<>(attempts);
            synchronized (attemptedControllers) {
                unattempted.removeAll(attemptedControllers);
            }
            return unattempted;
        }

        boolean isBeingAttempted(InterstitialController controller) {
            return attemptedControllers.contains(controller);
        }

        /**
         * targetLineItem is null when the response held no result for this slot, and it is passed
         * on as is inside a singleton list. Adding to the attempted set has no effect when
         * precache already added the controller before the request.
         */
        void load(InterstitialController interstitialController, String requestId, AdSlotResult targetLineItem) {
            interstitialController.setRequestId(requestId);
            attemptedControllers.add(interstitialController);
            prepareAndLoadCreative(interstitialController, requestId, targetLineItem);
        }

        int loadedControllersSize() {
            return loadedControllers.size();
        }

        /**
         * Peek leaves the head in the queue for reporting, while pop removes it for display; both
         * return null when nothing is loaded.
         */
        InterstitialController peekBestLoaded() {
            return loadedControllers.peek();
        }

        InterstitialController popBestLoaded() {
            return loadedControllers.poll();
        }

        void removeFromAttempted(InterstitialController controller) {
            attemptedControllers.remove(controller);
        }
    }

    // Dependencies
    private AdRemoteService adRemoteService;
    private AdReportService adReportService;
    private AdConfiguration adConfiguration;
    /**
     * The caller's delegate; every PALInterstitialListener forwards to it once setDelegate has
     * pushed it down.
     */
    private InterstitialAdDelegate delegate;

    // Internal state
    private Map<String, InterstitialController> interstitialControllersMap;
    /**
     * Regenerated on each precache that sends a request; previousRequestId keeps the prior value
     * for the auction report.
     */
    private String requestId;
    private String previousRequestId;
    private AdTargetingParameters adTargetingParameters;

    // Internal states: storing and maintaining attempted and loaded interstitial controllers
    private PALInterstitialControllersTracker interstitialControllersTracker;

    // Select ads listener called when selectAds is complete
    private PALSelectAdsListener selectAdsListener = new PALSelectAdsListener();

    /**
     * Builds fresh targeting parameters and a tracker sized to the controller count.
     */
    ParallelInterstitialController(List<InterstitialController> interstitialControllers, AdRemoteService adRemoteService, AdReportService adReportService,
                                   AdConfiguration adConfiguration) {
        this(interstitialControllers, adRemoteService, adReportService, adConfiguration, new AdTargetingParameters(), new PALInterstitialControllersTracker(
                interstitialControllers.size()));
    }

    /**
     * Takes the targeting parameters and the tracker directly, so both can be supplied from
     * outside.
     */
    ParallelInterstitialController(List<InterstitialController> interstitialControllers, AdRemoteService adRemoteService, AdReportService adReportService,
                                   AdConfiguration adConfiguration, AdTargetingParameters adTargetingParameters,
                                   PALInterstitialControllersTracker interstitialControllersTracker) {
        this.adRemoteService = adRemoteService;
        this.adReportService = adReportService;
        this.adConfiguration = adConfiguration;

        // Add internal listeners for PAL to keep track of internal states for controllers
        this.interstitialControllersMap = createMapForControllersAndAddListeners(interstitialControllers);
        this.adTargetingParameters = adTargetingParameters;

        // Internal states: storing and maintaining attempted and loaded interstitial controllers
        this.interstitialControllersTracker = interstitialControllersTracker;
    }

    /**
     * Forwards the outer delegate into each controller's wrapper. The listener is repaired first
     * so the cast below cannot fail, even if a controller's delegate was replaced from outside.
     */
    private void addDelegateToInterstitialControllerListeners() {
        for (InterstitialController controller : getInterstitialControllers()) {
            updateBadControllerListenerJustInCase(controller);
            ((PALInterstitialListener)controller.getDelegate()).setDelegate(delegate);
        }
    }

    private void addLifeCycleListenersToController(InterstitialController controller) {
        controller.setDelegate(new PALInterstitialListener(controller));
    }

    /**
     * Keys controllers by slot name. With duplicate slot names the later controller replaces the
     * earlier one in the map, though both get a wrapper listener.
     */
    private Map<String, InterstitialController> createMapForControllersAndAddListeners(List<InterstitialController> interstitialControllers) {

        Map<String, InterstitialController> map = new HashMap<>();

        for (InterstitialController controller : interstitialControllers) {
            addLifeCycleListenersToController(controller);
            map.put(controller.getAdSlotName(), controller);
        }

        return map;
    }

    private boolean delegateIsNotPALInterstitialListener(InterstitialAdDelegate delegate) {
        return !(delegate instanceof PALInterstitialListener);
    }

    private void destroyInterstitialControllers() {
        for (InterstitialController controller : getInterstitialControllers()) {
            controller.destroy();
        }
    }

    private List<String> getControllerNames(Collection<InterstitialController> controllers) {
        List<String> controllerNames = new ArrayList<>();

        for (InterstitialController controller : controllers) {
            controllerNames.add(controller.getAdSlotName());
        }

        return controllerNames;
    }

    private List<String> getOfferImageUrlFromInterstitialControllers() {
        List<String> offerImageURLs = new ArrayList<>();

        for (InterstitialController controller : getInterstitialControllers()) {
            if (null != controller.offerImageUrl()) {
                offerImageURLs.add(controller.offerImageUrl());
            }
        }

        return offerImageURLs;
    }

    /**
     * Reports why the winner beat the runner-up, checking revenue first. A winner at 3.0 against a
     * runner-up at 2.0 gives Double.compare(2.0, 3.0) = -1, so CPM. With equal revenue, priority 1
     * against 2 gives PRIORITY. No runner-up, or a tie on both, gives OTHER.
     */
    private String getWinningMetric(InterstitialController winning, InterstitialController second) {
        if (null != second) {
            if (InterstitialControllerComparator.compareRevenueDescending(winning, second) == -1) {
                return WINNING_REASON.CPM;
            } else if (InterstitialControllerComparator.comparePriorityAscending(winning, second) == -1) {
                return WINNING_REASON.PRIORITY;
            }
        }

        return WINNING_REASON.OTHER;
    }

    /**
     * Slot names with no matching controller are skipped.
     */
    private void loadLineItemsByInterstitialControllers(List<String> requestedAdSlotNames, String requestId, Map<String, AdSlotResult> availableInterstitialsResult) {

        for (String slotName : requestedAdSlotNames) {

            InterstitialController interstitialController = interstitialControllersMap.get(slotName);

            if (null != interstitialController) {
                interstitialControllersTracker.load(interstitialController, requestId, availableInterstitialsResult.get(slotName));
            }
        }
    }

    // Attempt to load ads whose controllers are not currently being attempted
    private void loadUnattemptedAdsWithCallbackToListener(PALSelectAdsListener listener) {

        // A precache only covers idle controllers; any that are requesting, loading or holding a
        // loaded ad are left alone.
        Set<InterstitialController> unattemptedInterstitialControllers = interstitialControllersTracker.getUnattempted(getInterstitialControllers());

        if (unattemptedInterstitialControllers.isEmpty()) {
            AdLog.i(LOG_TAG, "Skipping precache since all ads are still being attempted");
            return;
        }

        // These are marked attempted before the request goes out, so a second precache issued
        // before the response skips them.
        interstitialControllersTracker.addToAttempted(unattemptedInterstitialControllers);

        // The new id is set before the load report and the selectAds call, so both carry it.
        updateCurrentAndPreviousRequestId();
        reportLoadAdTaxonomy();

        // Pass local list of slot name to selectAds, request server to return targetLineItem for it
        adRemoteService.selectAds(getControllerNames(unattemptedInterstitialControllers), requestId, adTargetingParameters, adConfiguration
                .getMaxInterstitialLineItems(), listener);
    }

    private void reportClientAuctionResultTaxonomy(InterstitialController controllerWithAd) {
        // Called when an ad is displayed. show has already popped that controller, so the head of
        // the queue is the runner-up.
        InterstitialController nextBestController = interstitialControllersTracker.peekBestLoaded();

        boolean isPositionZeroFillGuardifyRemoved = null == nextBestController; // No loaded next best controller
        String requestInterstitialFulfillmentInternal;
        // Counts the displayed ad plus those still loaded. With three slots, one shown and two
        // still loaded, the count is 3, which equals the map size, so the code starts with FULL;
        // with one still loaded it is 2 and gives PARTIAL.
        int clientRankedAdsInternal = interstitialControllersTracker.loadedControllersSize() + 1;

        // Determine fullness of request
        if (clientRankedAdsInternal == interstitialControllersMap.size()) {
            requestInterstitialFulfillmentInternal = WINNING_REASON.FULLY_LOADED;
        } else {
            requestInterstitialFulfillmentInternal = WINNING_REASON.PARTIALLY_LOADED;
        }

        String reasonForWinning = getWinningMetric(controllerWithAd, nextBestController);
        String completeCodeForReason = requestInterstitialFulfillmentInternal + "_" + reasonForWinning;

        // Without a runner-up, its slot name and revenue are reported as null.
        adReportService.reportClientAuctionResult(controllerWithAd.getAdSlotName(), requestId, isPositionZeroFillGuardifyRemoved ? null : nextBestController.getAdSlotName(), completeCodeForReason, clientRankedAdsInternal, isPositionZeroFillGuardifyRemoved ? null
                : nextBestController.getRevenue());
    }

    private void reportClientAuctionTaxonomy() {
        adReportService.reportClientAuction(getName(), requestId, interstitialControllersMap.size(), interstitialControllersTracker.loadedControllersSize(),
                previousRequestId);
    }

    private void reportLoadAdTaxonomy() {
        adReportService.reportLoadAd(getName(), LineItem.AdSlotType.Interstitial, requestId, true, null);
    }

    private void setFacebookDelegateInInterstitialControllers(FacebookDelegate delegate) {
        for (InterstitialController controller : getInterstitialControllers()) {
            controller.setFacebookDelegate(delegate);
        }
    }

    private void showFromInterstitialController(InterstitialController controller, String surfaceId) {

        // Reset the display state before showing the loaded ad
        controller.mDisplayState = BaseInterstitialController.Interstitial.DisplayState.IDLE;
        controller.show(true, surfaceId);
    }

    /**
     * Replaces a missing or foreign delegate with a new wrapper for the controller, dropping
     * whatever was set before.
     */
    private void updateBadControllerListenerJustInCase(InterstitialController controller) {
        InterstitialAdDelegate controllerListener = controller.getDelegate();

        if (null == controllerListener || delegateIsNotPALInterstitialListener(controllerListener)) {
            controller.setDelegate(new PALInterstitialListener(controller));
        }
    }

    /**
     * Each request gets a fresh random UUID, and the old one moves to previousRequestId.
     */
    private void updateCurrentAndPreviousRequestId() {
        previousRequestId = requestId;
        requestId = UUID.randomUUID().toString();
    }

    @Override
    public void addTargetingParameter(String key, AdTargetingValue value) {
        adTargetingParameters.add(key, value);
    }

    @Override
    public void destroy() {
        destroyInterstitialControllers();
    }

    AdConfiguration getAdConfiguration() {
        return adConfiguration;
    }

    AdRemoteService getAdRemoteService() {
        return adRemoteService;
    }

    @Override
    public BrandedHudIcon getBrandedHudIcon() {
        // Do nothing.
        return null;
    }

    InterstitialAdDelegate getDelegate() {
        return delegate;
    }

    Collection<InterstitialController> getInterstitialControllers() {
        return interstitialControllersMap.values();
    }

    /**
     * Slot names are sorted and joined by colons, so slots "b" and "a" give "a:b" whatever the
     * map's order. This name is used in reports and failure callbacks.
     */
    public String getName() {
        return TextUtils.join(":", new TreeSet<>(interstitialControllersMap.keySet()));
    }

    @Override
    public String getRequestId() {
        return requestId;
    }

    PALSelectAdsListener getSelectAdsListener() {
        return selectAdsListener;
    }

    /**
     * True as soon as any controller has a loaded ad queued.
     */
    @Override
    public boolean isAvailable() {
        return interstitialControllersTracker.containsLoadedControllers();
    }

    @Override
    public String offerImageUrl() {
        // Joins the non-null URLs of all controllers with commas, or returns null when none has
        // one.
        List<String> offerImageURLs = getOfferImageUrlFromInterstitialControllers();

        return offerImageURLs.isEmpty() ? null : TextUtils.join(",", offerImageURLs);
    }

    @Override
    public void onPauseActivity() {
        AdLog.w(LOG_TAG, "Method onPauseActivity is unsupported");
    }

    @Override
    public void onResumeActivity() {
        AdLog.w(LOG_TAG, "Method onResumeActivity is unsupported");
    }

    @Override
    public void precache() {
        // Only logs and returns when every controller is already being attempted.
        loadUnattemptedAdsWithCallbackToListener(selectAdsListener);
    }

    @Override
    public void removeAllTargetingParameters() {
        adTargetingParameters.removeAll();
    }

    @Override
    public void removeTargetingParameter(String key) {
        adTargetingParameters.remove(key);
    }

    @Override
    public void setDelegate(InterstitialAdDelegate delegate) {
        // Order matters: the field must be set before it is pushed into the controller wrappers.
        this.delegate = delegate;
        this.addDelegateToInterstitialControllerListeners();
    }

    @Override
    public void setFacebookDelegate(FacebookDelegate delegate) {
        setFacebookDelegateInInterstitialControllers(delegate);
    }

    @Override
    public void show(String surfaceId) {
        // Takes the best loaded controller off the queue. If its display fails, its wrapper calls
        // back into this method for the next one.
        InterstitialController controller = interstitialControllersTracker.popBestLoaded();

        if (null == controller) {

            AdLog.w(LOG_TAG, "Failed to display ads because no ads have been loaded");

            if (null != delegate) {
                // The failure is reported with continueLoading false, under the joined slot-name
                // list.
                delegate.onFailedToDisplayAd(getName(), false, surfaceId);
            }
        } else {
            showFromInterstitialController(controller, surfaceId);
        }
    }

    @Override
    public void show(boolean precachedOnly, String surfaceId) {
        // precachedOnly is only checked for logging; both values lead to the same show.
        if (!precachedOnly) {
            AdLog.w(LOG_TAG, "Argument 'preachedOnly' is ignored, PAL interstitial ads are only shown after precaching");
        }

        // An empty surfaceId only logs a warning and is still passed on.
        if (TextUtils.isEmpty(surfaceId)) {
            AdLog.w(LOG_TAG,"Empty surfaceName passed. You should be passing a non-empty surfaceName.");
        }

        show(surfaceId);
    }
}
