// Stand-in for the ModelEngine API: the entity a modeled entity stands on.
package com.ticxo.modelengine.api.entity;

import com.ticxo.modelengine.api.entity.data.EntityData;

import java.util.UUID;

import org.bukkit.Location;

/**
 * What a model needs from its base: who it is, where it is, its tracking data and how its body
 * turns.
 *
 * @param <T> the object the base wraps
 */
public interface BaseEntity<T> {

    T getOriginal();

    UUID getUUID();

    Location getLocation();

    EntityData getData();

    BodyRotationController getBodyRotationController();
}
