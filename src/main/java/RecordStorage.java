/*
 * Keeps game settings and state in static in-memory arrays and saves or loads a single byte record
 * in an RMS record store. Reading opens the store, copies record 1 into a DataInputStream and
 * closes the store at once. Writing collects bytes in memory through openWriter, and nothing
 * reaches the store until flushAndClose(). Failures are swallowed and show up only as a null
 * reader.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStorage
{
    private static int page = 0;
    private static int screen = 5;
    public static int index = 0;
    public static int[] pageRows;
    public static boolean dirty;
    private static String storeName = null;
    private static ByteArrayOutputStream writeBuffer = null;
    private static DataOutputStream dataWriter = null;
    private static DataInputStream dataReader = null;
    /**
     * Fixed sizes, so a slot outside 0-12, 0-50 or 0 throws ArrayIndexOutOfBoundsException.
     */
    private static int[] settings = new int[13];
    private static int[] entryStates = new int[51];
    private static String[] stringSlots = new String[1];

    public static final void setSetting(int slot, int value)
    {
        settings[slot] = value;
    }

    public static final int getSetting(int slot)
    {
        return settings[slot];
    }

    public static final void setEntryState(int slot, int value)
    {
        entryStates[slot] = value;
    }

    public static final int getEntryState(int slot)
    {
        return entryStates[slot];
    }

    public static final void setStringSlot(int slot, String text)
    {
        stringSlots[slot] = text;
    }

    public static final String getStringSlot(int slot)
    {
        return stringSlots[slot];
    }

    public static final void setPage(int pageNo)
    {
        page = pageNo;
    }

    public static final int getPage()
    {
        return page;
    }

    public static final void setScreen(int screenNo)
    {
        screen = screenNo;
    }

    public static final int getScreen()
    {
        return screen;
    }

    public static final DataInputStream openReader(String name)
    {
        try
        {
            // false means a missing store is not created; that throws and the reader becomes null.
            RecordStore store = RecordStore.openRecordStore(name, false);
            dataReader = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
        }
        catch (Exception readerError)
        {
            dataReader = null;
        }

        return dataReader;
    }

    public static final DataOutputStream openWriter(String name)
    {
        try
        {
            // Only prepares the buffer; flushAndClose() must follow to persist, and calling
            // openWriter again first discards the earlier bytes.
            storeName = name;
            writeBuffer = new ByteArrayOutputStream();
            dataWriter = new DataOutputStream(writeBuffer);
        }
        catch (Exception writerError)
        {
        }

        return dataWriter;
    }

    public static final void flushAndClose()
    {
        try
        {
            if (writeBuffer != null)
            {
                // saveRecord runs first and nulls writeBuffer, so a second flushAndClose does not
                // write again.
                saveRecord();
            }

            if (dataWriter != null)
            {
                dataWriter.close();
                dataWriter = null;
            }

            if (dataReader != null)
            {
                dataReader.close();
                dataReader = null;
            }
        }
        catch (Exception ignore)
        {
        }
    }

    private static void saveRecord()
    {
        try
        {
            byte[] payload = writeBuffer.toByteArray();
            writeBuffer.close();
            writeBuffer = null;
            RecordStore store = RecordStore.openRecordStore(storeName, true);

            // The store holds one record; RMS gives the first added record ID 1, the ID that
            // setRecord and openReader use.
            if (store.getNumRecords() > 0)
            {
                store.setRecord(1, payload, 0, payload.length);
            }
            else
            {
                store.addRecord(payload, 0, payload.length);
            }

            store.closeRecordStore();
        }
        catch (Exception ignore)
        {
        }
    }
}
