import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * RMS-backed settings. Record 1 is an index of back-to-back entries (UTF name, int kind, int value
 * record id). Each value lives in its own record.
 */
public final class PersistentStore {


        /**
         * Record store holding the settings. Record 1 is an index of
         * setting names, types and the record ids holding their values.
         */   
	private RecordStore mRecordStore;
        

        /** 
         * Opens the record store, creating it and its index record if needed.
         */
	public PersistentStore(String databaseName) throws RecordStoreException {
            	// The empty record added to a new store receives id 1 and becomes the index.
            	this.mRecordStore = RecordStore.openRecordStore(databaseName, true);
                if (this.mRecordStore.getNumRecords() == 0)
                    this.mRecordStore.addRecord(null, 0, 0);
                
	}

        /**
         * Get a configuration item.
         *
         * @param aSetting
         *                the setting to read
         * @return the stored value
         */
        public final boolean getBoolean(final Setting aSetting) throws RecordStoreException, IOException {
            // The cast must match the setting's kind; a mismatch throws ClassCastException. A
            // value stored as null makes these unboxing getters throw NullPointerException.
            return ((Boolean)readValue(aSetting)).booleanValue();
        }

        public final byte getByte(final Setting aSetting) throws RecordStoreException, IOException {
            return ((Byte)readValue(aSetting)).byteValue();
        }
        
        public final int getInt(final Setting aSetting) throws RecordStoreException, IOException {
            return ((Integer)readValue(aSetting)).intValue();
        }        
        
        public final long getLong(final Setting aSetting) throws RecordStoreException, IOException {
            return ((Long)readValue(aSetting)).longValue();
        }

        public final String getString(final Setting aSetting) throws RecordStoreException, IOException {
            return (String)readValue(aSetting);
        }

        /**
         * Get a configuration item.
         *
         * @param aSetting
         *                the setting to read
         * @return the stored value, or the setting's default if not stored yet
         */
        private Object readValue(final Setting aSetting) throws RecordStoreException, IOException {
            // A record id of 0 means the setting was not found, since RMS record ids start at 1.
            Object aValue;
            int aRecordId = this.findRecordId(aSetting);
            if (aRecordId == 0) { //return default value
                //Immediately saves the default value of the setting
                this.writeRecord(aSetting, Setting.getValue(aSetting));
                return Setting.getValue(aSetting);
            } else { //return persistent preference value
                final byte[] aBuffer = this.mRecordStore.getRecord(aRecordId);
                final Kind type = aSetting.type;
                
                // A null value is stored as an empty record, which RMS returns as null.
                if (aBuffer == null)
                    return null;
                final ByteArrayInputStream bais = new ByteArrayInputStream(aBuffer);
                final DataInputStream ois = new DataInputStream(bais);
                aValue = null;
                switch (type.value) {

                case 1: // boolean
                    aValue = new Boolean(ois.readBoolean());
                    break;

                case 2: // byte
                    aValue = new Byte(ois.readByte());
                    break;

                case 3: // int
                    aValue = new Integer(ois.readInt());
                    break;

                case 4: // long
                    aValue = new Long(ois.readLong());
                    break;

                case 5: // string
                    aValue = ois.readUTF();
                    break;

                // A byte array is stored raw, without a length prefix, so the whole record is the
                // value.
                case 6: // byte array
                    aValue = aBuffer;
                    break;
                }

                ois.close();
                return aValue;
            }
        }

        /**
         * Save a setting value to the persistence storage.
         *
         * @param aSetting
         *                the setting to save
         * @param aValue
         *                the value to save
         */
	public final void putValue(Setting aSetting, Object aValue) throws RecordStoreException, IOException {
            // An existing setting is overwritten in its own record, and the index is left
            // unchanged.
            final int aRecordId = this.findRecordId(aSetting);
            
            if (aRecordId == 0) { //new key
                this.writeRecord(aSetting, aValue);
            } else { //existing key
            
                final byte[] aBuffer= serialize(aValue, aSetting.type);
                final int aLength = aBuffer == null? 0 : aBuffer.length;
                this.mRecordStore.setRecord(aRecordId, aBuffer, 0, aLength);

            }
	}
        
        /**
         * Record a setting which is not recorded in the database.
         * @param aSetting
         * @param aValue
         * @throws RecordStoreException
         * @throws IOException
         */
        private void writeRecord(Setting aSetting, Object aValue) throws RecordStoreException, IOException {
            
	    // The value record is added first because its new id must go into the index entry.
	    final byte[] aBuffer= serialize(aValue, aSetting.type);
            final int aLength = aBuffer == null? 0 : aBuffer.length; 
            final int aRecordId = this.mRecordStore.addRecord(aBuffer, 0, aLength);
            
		
            final ByteArrayOutputStream aByteStream = new ByteArrayOutputStream();
            final DataOutputStream aDataStream = new DataOutputStream(aByteStream);
			
            
            aDataStream.writeUTF(aSetting.name);
            aDataStream.writeInt(aSetting.type.value);
            aDataStream.writeInt(aRecordId);
            aDataStream.close();
            
            
            final byte[] aRecord = aByteStream.toByteArray();
            byte[] oldRecord;
            
            // RMS returns null for an empty record, so the first entry replaces the empty index
            // instead of being appended to it.
            if ((oldRecord = this.mRecordStore.getRecord(1)) == null){
                oldRecord = aRecord;
            } else 
                oldRecord = UiHelper.concatBytes(oldRecord, aRecord);
                  
                
            this.mRecordStore.setRecord(1, oldRecord, 0, oldRecord.length);
        }
        
        /**
         * Linear scan of the index; the first entry matching both name and kind wins. The same
         * name stored under another kind counts as a different setting.
         */
        private int findRecordId(Setting aSetting) throws RecordStoreException, IOException {
            final byte[] aBuffer = this.mRecordStore.getRecord(1);
            
            if (aBuffer == null)
                return 0;
            
            final ByteArrayInputStream aByteStream = new ByteArrayInputStream(aBuffer);
            final DataInputStream aDataStream = new DataInputStream(aByteStream);
            
                while (aDataStream.available() > 0) {
                    final String epName = aDataStream.readUTF();
                    final Kind epDataType = Kind.fromValue(aDataStream.readInt());
                
                    final int aRecordId = aDataStream.readInt();
                    if(epName.equals(aSetting.name) && epDataType == aSetting.type)
                        return aRecordId;
                }
            return 0;
        }

        /**
         * Serialize an object into bytes.
         *
         * @param aValue
         *                Object to serialize
         * @param aType
         *                Type of the object passed
         * @return The value as bytes, or null for a null value.
         */
	private static byte[] serialize(Object aValue, Kind aType) throws IOException {
            // Encoded sizes: boolean 1 byte, byte 1, int 4, long 8, string a 2-byte length plus
            // modified UTF-8.
            if (aValue == null)
                return null;
		final ByteArrayOutputStream aByteStream = new ByteArrayOutputStream();
                final DataOutputStream aDataStream = new DataOutputStream(aByteStream);                
                
                switch (aType.value) {

                case 1: // boolean
                    aDataStream.writeBoolean(((Boolean) aValue).booleanValue());
                    break;

                case 2: // byte
                    aDataStream.writeByte(((Byte) aValue).byteValue());
                    break;

                case 3: // int
                    aDataStream.writeInt(((Integer) aValue).intValue());
                    break;

                case 4: // long
                    aDataStream.writeLong(((Long) aValue).longValue());
                    break;

                case 5: // string
                    aDataStream.writeUTF((String) aValue);
                    break;

                case 6: // byte array
                    aDataStream.write((byte[]) aValue);
                    break;
                    
                } // switch
                
                aDataStream.close();

                return aByteStream.toByteArray();
	}

        /**
         * Close the database.
         */
	public final void close() {
		// Errors on close are printed and not rethrown.
		try {
			if (this.mRecordStore != null) {
				this.mRecordStore.closeRecordStore();
			}

		} catch (final Exception e) {
			System.out.println(e.getMessage());
		}
	}

}
