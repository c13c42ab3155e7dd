import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStorage
{
    private static int stateA = 0;
    private static int stateB = 5;
    public static int index = 0;
    public static int[] intValues;
    public static boolean dirty;
    private static String storeName = null;
    private static ByteArrayOutputStream writeBuffer = null;
    private static DataOutputStream dataWriter = null;
    private static DataInputStream dataReader = null;
    private static int[] firstIntSlots = new int[13];
    private static int[] secondIntSlots = new int[51];
    private static String[] stringSlots = new String[1];

    public static final void setFirstSlot(int slot, int value)
    {
        firstIntSlots[slot] = value;
    }

    public static final int getFirstSlot(int slot)
    {
        return firstIntSlots[slot];
    }

    public static final void setSecondSlot(int slot, int value)
    {
        secondIntSlots[slot] = value;
    }

    public static final int getSecondSlot(int slot)
    {
        return secondIntSlots[slot];
    }

    public static final void setStringSlot(int slot, String text)
    {
        stringSlots[slot] = text;
    }

    public static final String getStringSlot(int slot)
    {
        return stringSlots[slot];
    }

    public static final void setStateA(int state)
    {
        stateA = state;
    }

    public static final int getStateA()
    {
        return stateA;
    }

    public static final void setStateB(int state)
    {
        stateB = state;
    }

    public static final int getStateB()
    {
        return stateB;
    }

    public static final DataInputStream openReader(String storeNum)
    {
        try
        {
            RecordStore store = RecordStore.openRecordStore(storeNum, false);
            dataReader = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
            store.closeRecordStore();
        }
        catch (Exception readerError)
        {
            dataReader = null;
        }

        return dataReader;
    }

    public static final DataOutputStream openWriter(String storeNum)
    {
        try
        {
            storeName = storeNum;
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
