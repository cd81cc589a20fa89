package com.dorvalor.plugin.a.c;

/**
 * One stored ad config; d is its JSON text.
 */
public class b {
    /**
     * May hold empty text or text that is not valid JSON; AdBuilderTest expects a null ad for
     * both.
     */
    public String d;
}
