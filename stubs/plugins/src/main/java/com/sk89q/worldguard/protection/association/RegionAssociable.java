// Stand-in for the WorldGuard API: who a region query is asked for.
package com.sk89q.worldguard.protection.association;

/**
 * A query subject; the stand-in's flags do not depend on it (null is fine).
 */
public interface RegionAssociable {
}
