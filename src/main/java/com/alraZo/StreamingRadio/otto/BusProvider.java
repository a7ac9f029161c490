package com.alraZo.StreamingRadio.otto;

import com.squareup.otto.Bus;

/**
 * The one Otto bus that RadioUtils, RadioService and RadioPlayerPlugin share.
 */
public final class BusProvider {
    private static final Bus BUS = new Bus();

    private BusProvider() {
    }

    public static Bus getInstance() {
        return BUS;
    }
}
