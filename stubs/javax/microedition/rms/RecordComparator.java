/*
 * This project's replacement of the MIDP-on-Android layer (the real one can't be had); the callers
 * pass none.
 */
package javax.microedition.rms;

/**
 * Declares nothing here; MIDP's declares compare(byte[], byte[]).
 */
public interface RecordComparator
{
}
