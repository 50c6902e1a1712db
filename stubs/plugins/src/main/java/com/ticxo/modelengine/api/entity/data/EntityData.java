// Stand-in for the ModelEngine API: the tracking side of a model base.
package com.ticxo.modelengine.api.entity.data;

import com.ticxo.modelengine.api.entity.BaseEntity;

/**
 * Data a base keeps for sending its models to viewers.
 */
public interface EntityData {

    BaseEntity<?> getBase();
}
