package com.bp.core.callback.generic;

/**
 * Generic callback taking a value of type A and answering with a B.
 */
public interface Callback<A, B> {
    B onCallback(A value);
}
