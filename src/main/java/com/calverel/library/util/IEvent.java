/*
 * Callbacks for a selector-driven channel: write, read and connect for ready keys, and error for
 * failures.
 */
package com.calverel.library.util;

import java.io.IOException;
import java.nio.channels.SelectionKey;

public abstract interface IEvent {
    public void write() throws IOException;

    public void read(SelectionKey key) throws IOException;

    public void connect(SelectionKey key) throws IOException;

    public void error(Exception exception);
}
