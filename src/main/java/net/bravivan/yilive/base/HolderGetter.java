/*
 * Generic contract: an implementer hands out its holder object of type T.
 */
package net.bravivan.yilive.base;

public interface HolderGetter<T> {
    T getHolder();
}
