/*
 * Loads text resources bundled with the classes and looks up strings by ID. getString scans the
 * compiled bundle at STRING_BIN from its start on every call, and getHashedString puts a memo
 * table in front of it so each ID is read from the resource once. loadTextResource separately
 * reads a whole resource into stringBuffer and decodes it with fromUTF8, a hand-written decoder
 * for one- to three-byte UTF-8 sequences.
 */
package sk.minotra.pizzaninja;

import java.io.DataInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

class Texts
{
        public static String STRING_BIN = "/g.csr";

        // Holds all the strings in loaded text resource
        public StringBuffer stringBuffer = new StringBuffer();

        // Container for strings which were requested via getHashedString.
        // This ensures that duplicitly referred strings will be extracted from csr resource only once
        final Hashtable hashedStrings = new Hashtable();

        /**
         * The char array is sized to the byte count because each decoded char takes at least one
         * byte, and p counts the chars written. Lead bytes below 0x80 copy through and those below
         * 0xE0 take one continuation byte, e.g. C3 A9 gives (0x03<<6)|0x29 = 0xE9. A sequence cut
         * off at the end of the buffer throws ArrayIndexOutOfBoundsException.
         */
        String fromUTF8( byte[] buffer )
        {
                int     size = buffer.length;
                char[]  string = new char[size];
                char    c1,c2,c3;
                int     j, p;

                p = 0;
                for( int i=0; i < size; i++ )
                {
                        c1 = (char) (buffer[i] & 0xff);
                        if(c1 < 0x80)
                                string[p++] = c1;
                        else if(c1 < 0xe0)
                                string[p++] = (char)(((c1 & 0x1f)<<6) | (buffer[++i]&0x3f));
                        else
                        {
                                // Three-byte form: four bits from the lead byte and six from each
                                // continuation byte, so EF BB BF assembles to 0xFEFF and is
                                // dropped below.
                                c2 = (char)((c1 & 0xf) << 12);
                                c2 |= ((buffer[++i]&0x3f) << 6);
                                c2 |= ((buffer[++i]&0x3f));

                                // skip the byte order mark
                                if(c2 != 0xfeff)
                                        string[p++] = c2;
                        }
                }

                return new String(string, 0, p);
        }

        // Load text resource.
        final boolean loadTextResource(String name)
        {
                MainCanvas.trace("loadTextResource() - in");

                boolean RetVal = false;

                //the string buffer is declared as a class member to prevent repeated allocation

                stringBuffer.setLength(0);
                InputStream is = null;

                try
                {
                        // Get the compiled string bundle
                        is = this.getClass().getResourceAsStream( name );
                        // A missing resource leaves is null and makes this constructor throw; that
                        // is caught below and RetVal stays false.
                        InputStreamReader isr = new InputStreamReader(is);

                        // Chars are read one at a time through the platform default charset.
                        for(int ch = isr.read(); ch != -1; ch = isr.read())
                                stringBuffer.append((char)ch);
                        RetVal = true;
                        
                        System.gc();
                }
                catch( Throwable e )
                {
                        MainCanvas.trace("loadTextResource exception : " + e.toString());
                }
                finally
                {
                        try
                        {
                                if(is != null) is.close();
                        }
                        catch (Throwable ignored)
                        {
                        }
                }

                // Runs even after a failure, on whatever was read: the text is turned back into
                // bytes with the default charset, decoded again by fromUTF8, and the result
                // replaces the buffer contents.
                String tmpString = this.fromUTF8(stringBuffer.toString().getBytes());
                stringBuffer.setLength(0);
                stringBuffer.append(tmpString);
                
                System.gc();

                MainCanvas.trace("loadTextResource() - out");
                return RetVal;
        }

        // Return string with given id
        final String getString( String id )
        {
                InputStream is = null;

                try
                {
                        // Get the compiled string bundle
                        is = this.getClass().getResourceAsStream(STRING_BIN);
                        DataInputStream dis = new DataInputStream(is);

                        // Bundle layout: an int count, then count pairs of key and value strings,
                        // each read with readUTF and scanned in order until the key matches.
                        int count = dis.readInt();

                        while( count-- > 0 )
                        {
                                String key =  dis.readUTF();
                                String value = dis.readUTF();

                                if(key.equals(id))
                                {
                                        // Returning here still runs the finally block, which
                                        // closes the stream.
                                        return value.trim();
                                }
                        }
                }
                catch(Throwable ignored)
                {
                        MainCanvas.trace("ERROR executing getString: " + ignored.toString());
                }
                finally
                {
                        try
                        {
                                if(is != null) is.close();
                        }
                        catch (Throwable ignored)
                        {
                        }
                }
                // Reached when no key matches or when reading fails partway.
                MainCanvas.trace("WARNING getString(" + id + ") returns null!");
                return null;
        }

        final String getHashedString(String id)
        {
                String value;
                if (hashedStrings.containsKey(id))
                {
                        value = (String)hashedStrings.get(id);
                }
                else
                {
                        value = getString(id);
                        hashedStrings.put(id, value);
                }
                return value;
        }
}
