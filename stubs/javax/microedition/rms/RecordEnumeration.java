/*
 * This project's replacement of the MIDP-on-Android layer (the real one can't be had): the record
 * ids of a store in the order they were added.
 */
package javax.microedition.rms;

import java.util.NoSuchElementException;

public class RecordEnumeration
{
	private final int count;
	private int next = 1;

	RecordEnumeration(int count)
	{
		this.count = count;
	}

	public int numRecords()
	{
		return count;
	}

	/** Throws past the last record. */
	public int nextRecordId()
	{
		// MIDP throws InvalidRecordIDException here; this stub throws NoSuchElementException.
		if (next > count)
			throw new NoSuchElementException("No more records");
		return next++;
	}
}
