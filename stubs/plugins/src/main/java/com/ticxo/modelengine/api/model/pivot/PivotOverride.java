// Stand-in for the ModelEngine API: makes a model turn around another entity instead of its base.
package com.ticxo.modelengine.api.model.pivot;

import java.util.UUID;

/**
 * @param entityId the entity the model pivots on
 */
public record PivotOverride(UUID entityId) {
}
