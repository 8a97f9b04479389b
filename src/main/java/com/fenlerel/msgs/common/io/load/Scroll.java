package com.fenlerel.msgs.common.io.load;

/**
 * A random-access run of items read from a source (a cursor, a list). init opens it and fixes the
 * size, getItem reads one item by position, destroy releases the source; no read before init or
 * after destroy.
 */
public interface Scroll<T> {

    void init();

    int getSize();

    T getItem(int position);

    void destroy();
}
