/*
 * Holds one static slot per fallback provider and forwards activity create, start and stop events
 * to each filled slot in a fixed order. As a FallbackEventListener it keeps a shared cursor: a
 * reset sets it to 0, and each request for a fallback advances it and scans indexes from there up
 * to maxFallbackIndex to pick a provider. A chosen provider has its listener pointed at this
 * manager and is shown in the child of the ads container whose id it reports. All state is static,
 * so every instance and every activity share the same providers and cursor.
 */
package com.teldelor.quranmp3;

import android.app.Activity;
import android.view.View;

public final class FallbackChainManager implements FallbackEventListener {

    // Provider instances
    private static FirstFallbackProvider firstProvider;
    private static SecondFallbackProvider secondProvider;
    private static ThirdFallbackProvider thirdProvider;
    private static FourthFallbackProvider fourthProvider;
    private static EmptyFallbackProvider emptyProvider;
    private static FifthFallbackProvider fifthProvider;
    private static LeadBoltProvider leadBoltProvider;
    private static SixthFallbackProvider sixthProvider;
    private static InactiveFallbackProvider inactiveProvider;
    private static SeventhFallbackProvider seventhProvider;
    private static StubFallbackProvider stubProvider;
    private static EighthFallbackProvider eighthProvider;
    private static BlankFallbackProvider blankProvider;
    private static DisabledFallbackProvider disabledProvider;
    private static NinthFallbackProvider ninthProvider;
    /**
     * Cursor into the fallback order: 0 after onFallbackReset, raised by one at the start of each
     * request, so the first request after a reset scans from index 1.
     */
    private static int currentFallbackIndex;
    /**
     * Compile-time constant; it feeds both maxFallbackIndex and the test inside the request loop.
     */
    private static final boolean enableLogging = false;
    private static final boolean enableTelemetry = false;

    // Per-slot fallback state
    private static int fallbackSlot1 = -1;
    private static int fallbackSlot2 = -1;
    private static int fallbackSlot3 = -1;
    private static int fallbackSlot4 = -1;
    private static int fallbackSlot5 = -1;
    private static int fallbackSlot6 = -1;
    private static int fallbackSlot7 = 0;
    private static int fallbackSlot8 = -1;
    private static int fallbackSlot9 = -1;
    private static int fallbackSlot10 = -1;
    private static int fallbackSlot11 = -1;
    private static int fallbackSlot12 = -1;
    private static int fallbackSlot13 = -1;
    private static int fallbackSlot14 = -1;
    private static int fallbackSlot15 = -1;
    private static int fallbackSlot16 = -1;
    private static int fallbackSlot17 = -1;
    private static int fallbackSlot18 = -1;
    private static int fallbackSlot19 = -1;
    private static int fallbackSlot20 = -1;
    private static int fallbackSlot21 = -1;
    private static int fallbackSlot22 = -1;
    private static int fallbackSlot23 = -1;
    private static int fallbackSlot24 = -1;
    private static int fallbackSlot25 = -1;
    private static int fallbackSlot26 = -1;
    private static int fallbackSlot27 = -1;
    private static int fallbackSlot28 = -1;
    private static int fallbackSlot29 = -1;
    private static int fallbackSlot30 = -1;

    private static boolean fallbackActive = false;
    /**
     * Math.max(0, 9) is 9 with the flag false, and Math.max(1, 9) is still 9, so the scan ends at
     * index 9 either way.
     */
    private static final int maxFallbackIndex = Math.max(enableLogging ? 1 : 0, 9);

    // dispatches activity creation to all providers
    static void dispatchCreate(final Activity context) {

        // Slots are visited in declaration order and empty ones are skipped, so a provider not yet
        // created gets no create event.
        if (firstProvider != null) {
            firstProvider.onActivityCreate(context);
        }
        if (secondProvider != null) {
            secondProvider.onActivityCreate(context);
        }
        if (thirdProvider != null) {
            thirdProvider.onActivityCreate(context);
        }
        if (fourthProvider != null) {
            fourthProvider.onActivityCreate(context);
        }
        if (emptyProvider != null) {
            emptyProvider.onActivityCreate(context);
        }
        if (fifthProvider != null) {
            fifthProvider.onActivityCreate(context);
        }
        if (leadBoltProvider != null) {
            leadBoltProvider.onActivityCreate(context);
        }
        if (sixthProvider != null) {
            sixthProvider.onActivityCreate(context);
        }
        if (inactiveProvider != null) {
            inactiveProvider.onActivityCreate(context);
        }
        if (seventhProvider != null) {
            seventhProvider.onActivityCreate(context);
        }
        if (stubProvider != null) {
            stubProvider.onActivityCreate(context);
        }
        if (eighthProvider != null) {
            eighthProvider.onActivityCreate(context);
        }
        if (blankProvider != null) {
            blankProvider.onActivityCreate(context);
        }
        if (disabledProvider != null) {
            disabledProvider.onActivityCreate(context);
        }
        if (ninthProvider != null) {
            ninthProvider.onActivityCreate(context);
        }
    }

    // reads each provider in turn without acting on it
    static void checkProvidersStart() {

        FallbackProvider provider;
        if (firstProvider != null) {
            provider = firstProvider;
        }
        if (secondProvider != null) {
            provider = secondProvider;
        }
        if (thirdProvider != null) {
            provider = thirdProvider;
        }
        if (fourthProvider != null) {
            provider = fourthProvider;
        }
        if (emptyProvider != null) {
            provider = emptyProvider;
        }
        if (fifthProvider != null) {
            provider = fifthProvider;
        }
        if (leadBoltProvider != null) {
            provider = leadBoltProvider;
        }
        if (sixthProvider != null) {
            provider = sixthProvider;
        }
        if (inactiveProvider != null) {
            provider = inactiveProvider;
        }
        if (seventhProvider != null) {
            provider = seventhProvider;
        }
        if (stubProvider != null) {
            provider = stubProvider;
        }
        if (eighthProvider != null) {
            provider = eighthProvider;
        }
        if (blankProvider != null) {
            provider = blankProvider;
        }
        if (disabledProvider != null) {
            provider = disabledProvider;
        }
        if (ninthProvider != null) {
            provider = ninthProvider;
        }
    }

    // dispatches activity start to all providers
    static void dispatchStart(final Activity context) {
        // Same slot order as dispatchCreate; a slot filled after the create dispatch receives
        // start without ever having received create.
        if (firstProvider != null) {
            firstProvider.onActivityStart(context);
        }
        if (secondProvider != null) {
            secondProvider.onActivityStart(context);
        }
        if (thirdProvider != null) {
            thirdProvider.onActivityStart(context);
        }
        if (fourthProvider != null) {
            fourthProvider.onActivityStart(context);
        }
        if (emptyProvider != null) {
            emptyProvider.onActivityStart(context);
        }
        if (fifthProvider != null) {
            fifthProvider.onActivityStart(context);
        }
        if (leadBoltProvider != null) {
            leadBoltProvider.onActivityStart(context);
        }
        if (sixthProvider != null) {
            sixthProvider.onActivityStart(context);
        }
        if (inactiveProvider != null) {
            inactiveProvider.onActivityStart(context);
        }
        if (seventhProvider != null) {
            seventhProvider.onActivityStart(context);
        }
        if (stubProvider != null) {
            stubProvider.onActivityStart(context);
        }
        if (eighthProvider != null) {
            eighthProvider.onActivityStart(context);
        }
        if (blankProvider != null) {
            blankProvider.onActivityStart(context);
        }
        if (disabledProvider != null) {
            disabledProvider.onActivityStart(context);
        }
        if (ninthProvider != null) {
            ninthProvider.onActivityStart(context);
        }
    }

    // reads each provider in turn without acting on it
    static void checkProvidersStop() {

        FallbackProvider provider;
        if (firstProvider != null) {
            provider = firstProvider;
        }
        if (secondProvider != null) {
            provider = secondProvider;
        }
        if (thirdProvider != null) {
            provider = thirdProvider;
        }
        if (fourthProvider != null) {
            provider = fourthProvider;
        }
        if (emptyProvider != null) {
            provider = emptyProvider;
        }
        if (fifthProvider != null) {
            provider = fifthProvider;
        }
        if (leadBoltProvider != null) {
            provider = leadBoltProvider;
        }
        if (sixthProvider != null) {
            provider = sixthProvider;
        }
        if (inactiveProvider != null) {
            provider = inactiveProvider;
        }
        if (seventhProvider != null) {
            provider = seventhProvider;
        }
        if (stubProvider != null) {
            provider = stubProvider;
        }
        if (eighthProvider != null) {
            provider = eighthProvider;
        }
        if (blankProvider != null) {
            provider = blankProvider;
        }
        if (disabledProvider != null) {
            provider = disabledProvider;
        }
        if (ninthProvider != null) {
            provider = ninthProvider;
        }
    }

    // dispatches activity stop to all providers
    static void dispatchStop(final Activity context) {
        // Stop goes in the same order as start, not in reverse.
        if (firstProvider != null) {
            firstProvider.onActivityStop(context);
        }
        if (secondProvider != null) {
            secondProvider.onActivityStop(context);
        }
        if (thirdProvider != null) {
            thirdProvider.onActivityStop(context);
        }
        if (fourthProvider != null) {
            fourthProvider.onActivityStop(context);
        }
        if (emptyProvider != null) {
            emptyProvider.onActivityStop(context);
        }
        if (fifthProvider != null) {
            fifthProvider.onActivityStop(context);
        }
        if (leadBoltProvider != null) {
            leadBoltProvider.onActivityStop(context);
        }
        if (sixthProvider != null) {
            sixthProvider.onActivityStop(context);
        }
        if (inactiveProvider != null) {
            inactiveProvider.onActivityStop(context);
        }
        if (seventhProvider != null) {
            seventhProvider.onActivityStop(context);
        }
        if (stubProvider != null) {
            stubProvider.onActivityStop(context);
        }
        if (eighthProvider != null) {
            eighthProvider.onActivityStop(context);
        }
        if (blankProvider != null) {
            blankProvider.onActivityStop(context);
        }
        if (disabledProvider != null) {
            disabledProvider.onActivityStop(context);
        }
        if (ninthProvider != null) {
            ninthProvider.onActivityStop(context);
        }
    }

    // no-op
    static void onBootstrap() {
    }

    // ---- Interface implementation (FallbackEventListener) ----

    @Override
    public final void onFallbackReset() {
        // Only the cursor is cleared; providers already created stay in their static slots.
        currentFallbackIndex = 0;
    }

    @Override
    public final void onFallbackRequested(final Activity context, final View adsContainer) {
        // A null container makes the request a no-op, and the cursor is not advanced.
        if (adsContainer != null) {
            FallbackProvider fallbackProvider = null;
            // Incremented before the scan, so repeated requests start one index later each time:
            // scans run 1..9, then 2..9, and so on. Once the cursor passes 9 the loop body does
            // not run and no provider is chosen until onFallbackReset.
            currentFallbackIndex++;
            int index = currentFallbackIndex;

            // Try each fallback network by index
            for (int i = index; i <= maxFallbackIndex; i++) {
                if (enableLogging && i == -1) {
                    // On a match the cursor jumps to the matched index, the provider is created
                    // once and kept in its static slot, and the scan stops.
                    currentFallbackIndex = i;
                    if (leadBoltProvider == null) {
                        leadBoltProvider = new LeadBoltProvider();
                    }
                    fallbackProvider = leadBoltProvider;
                    break;
                }
            }

            // The listener is set before the provider shows anything, so events it raises come
            // back to this manager.
            if (fallbackProvider != null) {
                fallbackProvider.listener = this;
                fallbackProvider.fallbackMode = true;
            }

            // If a provider was chosen, pass the ads container to it
            if (fallbackProvider != null) {
                // The provider's own container id picks the child view; if no child has it,
                // nothing is shown, and the boolean from showInContainer is not used.
                View fallbackView = ViewLookup.findView(adsContainer, fallbackProvider.getContainerViewId());
                if (fallbackView != null) {
                    fallbackProvider.showInContainer(context, fallbackView);
                }
            }
        }
    }
}
