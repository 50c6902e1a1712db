/*
 * Looks up cosmetics through the plugin's per-type managers, collects the ones a profile has not
 * unlocked, draws one at random by weight and records unlocks. pickRandomLockedCosmetic feeds the
 * locked list into the weighted draw. unlock saves the profile through the profile adapter at
 * once.
 */
package io.lumine.cosmetics.util;

import io.lumine.cosmetics.MCCosmeticsPlugin;
import io.lumine.cosmetics.api.cosmetics.Cosmetic;
import io.lumine.cosmetics.players.Profile;
import io.lumine.cosmetics.types.MCCosmeticsManager;
import io.lumine.mythic.bukkit.utils.collections.WeightedCollection;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Helpers for selecting and applying cosmetic unlocks.
 */
public final class CosmeticUnlocks {
	
	private CosmeticUnlocks() {
	}
	
	public static Optional<Cosmetic> findCosmetic(MCCosmeticsPlugin plugin, String cosmeticType, String cosmeticId) {
		Optional<MCCosmeticsManager> maybeManager = plugin.getCosmetics().getManager(cosmeticType);
		// An unknown type yields an empty Optional rather than an error.
		if (maybeManager.isEmpty()) return Optional.empty();

		return maybeManager.get().getCosmetic(cosmeticId).map(cosmetic -> (Cosmetic) cosmetic);
	}
	
	public static List<Cosmetic> getLockedCosmetics(MCCosmeticsPlugin plugin, Profile profile, String cosmeticType) {
		Optional<MCCosmeticsManager> maybeManager = plugin.getCosmetics().getManager(cosmeticType);
		// Unknown types give an unmodifiable empty list. Known types give a new mutable list in
		// the manager's iteration order.
		if (maybeManager.isEmpty()) return List.of();

		var locked = new ArrayList<Cosmetic>();
		for (Object cosmetic : maybeManager.get().getAllCosmetics()) {
			var typedCosmetic = (Cosmetic) cosmetic;
			if (!profile.isUnlocked(typedCosmetic)) {
				locked.add(typedCosmetic);
			}
		}
		return locked;
	}
	
	public static Optional<Cosmetic> pickRandomLockedCosmetic(MCCosmeticsPlugin plugin, Profile profile, String cosmeticType) {
		return pickWeightedCosmetic(getLockedCosmetics(plugin, profile, cosmeticType));
	}
	
	public static Optional<Cosmetic> pickWeightedCosmetic(Collection<? extends Cosmetic> cosmetics) {
		if (cosmetics.isEmpty()) return Optional.empty();

		var weighted = new WeightedCollection<Cosmetic>();
		var fallback = new ArrayList<Cosmetic>(cosmetics.size());
		for (var cosmetic : cosmetics) {
			fallback.add(cosmetic);
			// Only cosmetics with a positive weight enter the weighted draw, so a cosmetic with
			// weight 0 can only be chosen through the uniform fallback.
			if (cosmetic.getWeight() > 0) {
				weighted.add(cosmetic);
			}
		}

		// When nothing has a positive weight, e.g. three cosmetics all weighted 0, one is chosen
		// uniformly from all of them, each with a one-in-three chance.
		if (weighted.size() <= 0 || weighted.getWeight() <= 0) {
			return Optional.of(fallback.get(ThreadLocalRandom.current().nextInt(fallback.size())));
		}

		return Optional.of(weighted.get());
	}
	
	public static boolean unlock(MCCosmeticsPlugin plugin, Profile profile, Cosmetic cosmetic) {
		// A cosmetic that is already unlocked returns false without saving, so repeated calls
		// cause no extra writes.
		if (profile.isUnlocked(cosmetic)) return false;

		profile.unlock(cosmetic);
		plugin.getProfiles().getAdapter().save(profile.getUniqueId(), profile);
		return true;
	}
}
