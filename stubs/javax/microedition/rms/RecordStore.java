/*
 * This project's replacement of the MIDP-on-Android layer (the real one can't be had): a record
 * store kept as one file in the app's private storage, so that it survives a restart.
 */
package javax.microedition.rms;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Vector;

import inlogic.android.app.InlogicMidletActivity;

public class RecordStore
{
	private final File file;
	private final Vector<byte[]> records = new Vector<byte[]>();
	private boolean open = true;

	private RecordStore(File file)
	{
		this.file = file;
	}

	private static File storeFile(String name)
	{
		return new File(InlogicMidletActivity.DEFAULT_ACTIVITY.getFilesDir(), "rms_" + name);
	}

	/** Without create, a missing store throws. */
	public static RecordStore openRecordStore(String name, boolean create) throws IOException
	{
		// A missing store opened without create throws FileNotFoundException, and
		// deleteRecordStore does the same; MIDP throws RecordStoreNotFoundException in both cases.
		RecordStore store = new RecordStore(storeFile(name));
		if (store.file.exists())
		{
			DataInputStream in = new DataInputStream(new FileInputStream(store.file));
			try
			{
				for (int n = in.readInt(); n > 0; n--)
				{
					byte[] record = new byte[in.readInt()];
					in.readFully(record);
					store.records.add(record);
				}
			}
			finally
			{
				in.close();
			}
		}
		else if (create)
			store.write();
		else
			throw new FileNotFoundException("No record store " + name);
		return store;
	}

	public static void deleteRecordStore(String name) throws IOException
	{
		if (!storeFile(name).delete())
			throw new FileNotFoundException("No record store " + name);
	}

	private void write() throws IOException
	{
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try
		{
			out.writeInt(records.size());
			for (byte[] record : records)
			{
				out.writeInt(record.length);
				out.write(record);
			}
		}
		finally
		{
			out.close();
		}
	}

	/** Returns the new record's id; ids start at 1. */
	public int addRecord(byte[] data, int offset, int numBytes) throws IOException
	{
		records.add(Arrays.copyOfRange(data, offset, offset + numBytes));
		write();
		return records.size();
	}

	public byte[] getRecord(int recordId)
	{
		// A bad id throws ArrayIndexOutOfBoundsException here where MIDP throws
		// InvalidRecordIDException, and reads still work after close, unlike MIDP.
		return records.get(recordId - 1).clone();
	}

	public RecordEnumeration enumerateRecords(RecordFilter filter, RecordComparator comparator, boolean keepUpdated)
	{
		return new RecordEnumeration(records.size());
	}

	/** A second close throws. */
	public void closeRecordStore()
	{
		if (!open)
			throw new IllegalStateException("Record store not open");
		open = false;
	}
}
