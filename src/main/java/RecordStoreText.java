import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * This is a class that provides access to a persistent record store system.
 * A record store is the java representation of what most people would
 * commonly refer to as a database. Writing, reading and modifying data
 * are the basic functions of a record store.
 * This class supports fixed size records only.
 */
final class RecordStoreText {

	/** The record store to read records from or write records to */
	private RecordStore store = null;
	
	/** The size in bytes allowed for each record in the record store */
	private int recordSize = 0;


	/**
	 * Constructor for a RecordStoreText object.
	 * Opens the record store if it already exists or creates one if it does not.
	 * 
	 * @param display
	 *            not used
	 * @param fileName
	 *            name of the record store to open or create
	 * @param recordSizeParam
	 *            not used; every record is 60 bytes
	 */
	public RecordStoreText( Display display,
			String fileName, int recordSizeParam ) {

		// The size is always 60, whatever recordSizeParam says.
		recordSize = 60 ;
  
		try {
			//	Open or create a record store with the given file name 
			store = null ;
			// The true flag creates the store if it is missing. If opening fails, store stays null
			// and every read and write returns null or false.
			store = RecordStore.openRecordStore( fileName, true ) ;
		}
		catch( RecordStoreFullException  rsfe ) {
			store = null ;
		}
		catch( RecordStoreNotOpenException  rsnoe ) {
			store = null ;
		}
		catch( RecordStoreException  rse ) {
			store = null ;
		}
	}
	
	
	/**
	 * Read a single record (if it exists) from the record store.
	 * The record store must first be opened before any data reads 
	 * can take place.
	 * 
	 * @param position
	 * 			the id of the record to read in the record store
	 * @return a String read from the record store or null if an error occurred
	 */
	public final String readRecord( int position ) {
		if( store != null ) {
			try {
				byte [] recordBytes = store.getRecord( position ) ;
				ByteArrayInputStream bais =
					new ByteArrayInputStream( recordBytes, 0, recordBytes.length ) ;
				DataInputStream dis = new DataInputStream( bais ) ;
				// readUTF reads the 2-byte length prefix, so the zero padding after the text is
				// not part of the value.
				String recordValue = dis.readUTF() ;
				if( recordValue.length() < recordSize )
					dis.skip( recordSize - recordValue.length() ) ;
				return( recordValue ) ;
			} 
			catch( java.io.IOException ioe ) {
				return( null ) ;
			}
			catch( RecordStoreException rse ) {
				return( null ) ;
			}
		}
		return( null ) ;
	}

	
	/**
	 * Write a String into the required record in the record store
	 * from which these Strs were read and is not closed.
	 * If the record does not exist yet, a new one is added.
	 * 
	 * @param index
	 * 			the record store index or position to put the str
	 * @param value
	 * 			the str to write into the record store
	 * @return a boolean is the save was successful or not
	 */
	public final boolean writeRecord( int index, String value)  {
		if( store != null ) {
			//	It is assumed that value is not bigger than recordSize
			ByteArrayOutputStream baos = new ByteArrayOutputStream() ;
			DataOutputStream dos = new DataOutputStream( baos ) ;
			try {
				dos.writeUTF( value ) ;
				// Padding is counted in characters. For example, "abc" is stored as 2 length
				// bytes, 3 text bytes and 57 zero bytes, 62 bytes in all.
				if( value.length() < recordSize )
					for( int i = value.length() ; i < recordSize ; i++ )
						dos.writeByte( 0 ) ;
				store.setRecord( index, baos.toByteArray(), 0, 
												baos.toByteArray().length ) ;
			} 
			catch( java.io.IOException ioe ) {
				return( false ) ;
			}
			catch( InvalidRecordIDException irie ) {
				//	This is defining a new index in the store
				try {
					// Blank 60-byte records fill the gap so the final addRecord gets the requested
					// id. A blank record reads back as "" because its first two zero bytes give a
					// length of 0.
					while( store.getNextRecordID() < index )
						store.addRecord( new byte[ recordSize ], 0, recordSize ) ;
					store.addRecord( baos.toByteArray(), 0, 
												baos.toByteArray().length ) ;
				} 
				catch( RecordStoreException rse ) {
					return( false ) ;
				}
			}
			catch( RecordStoreException rse ) {
				return( false ) ;
			}

			return( true ) ;
		}
		return( false ) ;
	}

	
/**
	 * This method is called when the client is finished using 
	 * the record store. The record store must be closed to 
	 * save any written data and to free up system resources.
	 * 
	 * @return a boolean is the close was successful or not
	 */
	public final boolean close() {
		try {
			// After a successful close, store is null, so reads and writes return null or false.
			store.closeRecordStore() ;
			store = null ;
			return( true ) ;
		} catch( RecordStoreException rse ) {
			return( false ) ;
		}
	}

} // End class RecordStoreText
