/*
 * Saves and loads game data through the record store API, keeping one record per store. Saving
 * deletes the named store, recreates it and writes a single record built in memory. Loading opens
 * the store without creating it and reads its first record, which for a store written by saveGame
 * is that record. The store name also picks the payload: the game store carries the two record
 * values held on X.game, and the settings store goes through the settings helpers. Every method
 * that opens a store uses the shared static rsobj_loadsave handle and closes it before returning,
 * printing errors instead of rethrowing them.
 */
package sk.minotra.pizzaninja;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public class State
{
        public static int INT_NULL = -9999;
        
        static RecordStore rsobj_settings = null;
        static RecordStore rsobj_loadsave = null;
        
        
        static final String RS_SETTINGS = "A";
        static final String RS_LOADSAVE = "B";
        static final String RS_TMPSAVE = "C";

        private void saveGame(DataOutputStream data) throws IOException
        {
                System.out.println("saveGame(data) - in");
                
                try {
                        // recordMode1 is written before recordMode2 and loadGame(DataInputStream)
                        // reads them in the same order, so this order is the record format.
                        data.writeInt(X.game.recordMode1);
                        data.writeInt(X.game.recordMode2);
                } catch (Exception e) {System.out.println("Error saveGame: " + e);}
                
                System.out.println("saveGame(data) - out");
        }

        private void saveSettings(DataOutputStream data) throws IOException
        {
                System.out.println("saveGame(data) - in");
                System.out.println("saveGame(data) - out");
        }
        
        /**
         * Any earlier store of this name is deleted first, so the store ends up holding only the
         * record added below.
         */
        public void saveGame(String rstoreName)
        {
                System.out.println("saveGame() - in");
                
                deleteSavedGame(rstoreName);
                try
                {
                        rsobj_loadsave = RecordStore.openRecordStore(rstoreName, true);
                        ByteArrayOutputStream array = new ByteArrayOutputStream();
                        DataOutputStream data = new DataOutputStream(array);
                        // The names are compared with ==, so only the RS_LOADSAVE and RS_SETTINGS
                        // constants themselves select a payload; any other string, even one equal
                        // in content, adds an empty record.
                        if(rstoreName == RS_LOADSAVE) saveGame(data);
                        else if(rstoreName == RS_SETTINGS) saveSettings(data);
                        rsobj_loadsave.addRecord(array.toByteArray(), 0, array.toByteArray().length);
                        rsobj_loadsave.closeRecordStore();
                } 
                catch(Exception ex) 
                {
                        System.out.println(ex.toString());
                        // On any failure the store is deleted again, so no half-written store is
                        // left for canLoadGame to report as loadable.
                        deleteSavedGame(rstoreName);
                } 
                finally 
                {
                        // After a successful save the store is already closed, so this second
                        // close may throw; any exception from it is ignored.
                        if (rsobj_loadsave != null) 
                        {
                                try 
                                {
                                        rsobj_loadsave.closeRecordStore();
                                } 
                                catch (Exception ignored) 
                                {
                                }
                        }
                }
                
                System.out.println("saveGame() - out");
        }

        public void deleteSavedGame(String rstoreName)
        {
                System.out.println("deleteSavedGame(boolean) - in");
                
                try
                {
                        // A missing store makes deleteRecordStore throw; that is printed and
                        // swallowed, so callers may delete a store that does not exist.
                        RecordStore.deleteRecordStore(rstoreName);
                }
                catch (Exception ex)
                {
                        System.out.println(ex.toString());
                }
                
                System.out.println("deleteSavedGame(boolean) - out");
        }

        public void deleteSavedGame()
        {
                System.out.println("deleteSavedGame(boolean) - in");
                
                try
                {
                        RecordStore.deleteRecordStore(RS_LOADSAVE);
                }
                catch (Exception ex)
                {
                        System.out.println(ex.toString());
                }
                
                System.out.println("deleteSavedGame(boolean) - out");
        }

        private void loadGame(DataInputStream data) throws IOException
        {
                System.out.println("loadGame(data) - in");
                
                try {
                        X.game.recordMode1 = data.readInt();
                        X.game.recordMode2 = data.readInt();
                } catch (Exception e) {System.out.println("error loadGame: " + e);}
                
                System.out.println("loadGame(data) - out");
        }
        
        private void loadSettings(DataInputStream data) throws IOException
        {
                System.out.println("loadGame(data) - in");
                System.out.println("loadGame(data) - out");
        }

        public void loadGame(String rstoreName)
        {
                System.out.println("loadGame() - in");
                
                try
                {
                        // Passing false means a missing store is not created: the exception is
                        // printed and nothing is loaded, so the current values stay as they were.
                        rsobj_loadsave = RecordStore.openRecordStore(rstoreName, false);
                        // No filter, no comparator and no live updates; the first ID it yields is
                        // the single record saveGame wrote. An empty store makes nextRecordId
                        // throw, which is caught below.
                        RecordEnumeration renum = rsobj_loadsave.enumerateRecords(null, null, false);
                        int i = renum.nextRecordId();
                        byte[] record = rsobj_loadsave.getRecord(i);
                        DataInputStream data = new DataInputStream(new ByteArrayInputStream(record));
                        if(rstoreName == RS_LOADSAVE) loadGame(data);
                        else if(rstoreName == RS_SETTINGS) loadSettings(data);
                        rsobj_loadsave.closeRecordStore();

                } 
                catch (Exception ex) 
                {
                        System.out.println(ex.toString());
                } 
                finally 
                {
                        if (rsobj_loadsave != null) 
                        {
                                try 
                                {
                                        rsobj_loadsave.closeRecordStore();
                                } 
                                catch (Exception ignored) 
                                {
                                }
                        }
                }
                
                System.out.println("loadGame() - out");
        }

        /**
         * Returns true only when the store exists and holds at least one record; any failure to
         * open or enumerate yields false.
         */
        public static boolean canLoadGame(String rstoreName)
        {
                System.out.println("canLoadGame() - in");
                
                boolean RetVal;
                try
                {
                        rsobj_loadsave = RecordStore.openRecordStore(rstoreName, false);
                        if(rsobj_loadsave.enumerateRecords(null, null, false).numRecords()>0) RetVal = true;
                        else RetVal = false;
                        rsobj_loadsave.closeRecordStore();
                        // Clearing the shared handle after the normal close leaves the cleanup
                        // below to run only when an exception left the store open.
                        rsobj_loadsave = null;
                        System.gc();
                } 
                catch (Exception ex) 
                {
                        RetVal = false;
                }
                
                if (rsobj_loadsave != null) 
                {
                        try 
                        {
                                rsobj_loadsave.closeRecordStore();
                        } 
                        catch (Exception ignored) 
                        {
                        } 
                }
                rsobj_loadsave = null;
                System.gc();
                System.out.println("canLoadGame() - out");
                
                return RetVal;
        }

}
