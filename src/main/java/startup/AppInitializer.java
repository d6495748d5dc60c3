package startup;

import android.content.Context;

import org.threeten.bp.zone.ZoneRulesProvider;

/**
 * Process-start setup that must run before any screen: the time-zone rules behind the threetenbp
 * date classes (history, statistics). threetenbp reads its zone database (TZDB.dat) from its own
 * jar; loading it here, once, keeps the first date a screen shows from paying for it.
 */
public final class AppInitializer {

    private AppInitializer() {
    }

    public static void init(Context context) {
        // The returned set is discarded; the call is made only for the loading of the zone rules
        // it triggers.
        ZoneRulesProvider.getAvailableZoneIds();
    }
}
