/*
 * Buffers text records in memory and appends them to a file, one per line, when flushed.
 * PreferenceStore feeds it through add; nothing reaches the file until flush, which first makes
 * sure the file exists.
 */
package com.apptimize;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;

public class EventQueue implements Flushable {
    private static final String logTag = EventQueue.class.getSimpleName();

    private final File file;
    private final List<String> pending = new ArrayList<String>();

    public EventQueue(File file) {
        this.file = file;
    }

    public Flushable getFlushable() {
        return this;
    }

    void add(String record) {
        pending.add(record);
    }

    /**
     * createNewFile leaves an existing file alone, so earlier lines survive.
     */
    public void open() {
        try {
            file.createNewFile();
        } catch (IOException e) {
            Log.e(logTag, "Could not create " + file, e);
        }
    }

    // Appends each pending record as one line, then empties the queue.
    public void flush() {
        open();
        try (Writer writer = new FileWriter(file, true)) {
            for (String record : pending) {
                writer.write(record + "\n");
            }
            // Cleared only after every write succeeds; on an IOException the records stay queued
            // for the next flush.
            pending.clear();
        } catch (IOException e) {
            Log.e(logTag, "Could not write " + file, e);
        }
    }
}
