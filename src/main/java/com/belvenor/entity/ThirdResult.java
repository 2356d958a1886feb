package com.belvenor.entity;

/**
 * The login reply of a third-party account; ext holds what the channel adds to it.
 */
public class ThirdResult<T> extends User {
    /**
     * Gson can fill T only when the TypeToken it is given names the full type.
     */
    private T ext;

    public T getExt() {
        return ext;
    }
}
