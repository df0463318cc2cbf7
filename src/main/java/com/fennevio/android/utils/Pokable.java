package com.fennevio.android.utils;

/**
 * interface for objects that can be poked to perform a callback
 */
public interface Pokable {
    /**
     * poke to notify that callback operation declared in the impl is to be performed
     */
    void poke();
}
