// Stand-in for the framework plug-in's weighted collection: random draws in proportion to each element's weight.
package io.lumine.mythic.bukkit.utils.collections;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Elements with positive weight; get() draws one, each with chance weight / total weight.
 */
public class WeightedCollection<E extends Weighted> {

    private final List<E> elements = new ArrayList<>();
    private double total;

    /**
     * Adds the element with its own weight; elements with no positive weight are not added.
     */
    public WeightedCollection<E> add(E element) {
        double weight = element.getWeight();
        if (weight > 0) {
            this.elements.add(element);
            this.total += weight;
        }
        return this;
    }

    public int size() {
        return this.elements.size();
    }

    /**
     * The sum of the weights.
     */
    public double getWeight() {
        return this.total;
    }

    /**
     * A weighted random element; null when empty.
     */
    public E get() {
        if (this.elements.isEmpty()) {
            return null;
        }
        double roll = ThreadLocalRandom.current().nextDouble() * this.total;
        for (E element : this.elements) {
            roll -= element.getWeight();
            if (roll < 0) {
                return element;
            }
        }
        return this.elements.get(this.elements.size() - 1);
    }
}
