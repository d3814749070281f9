/*
 * Reads a wad file's header and lump directory into a list of Lumps, then finds lumps by exact
 * name and returns their bytes on request. initWad reads the directory once, while every
 * getDataForLump call reopens the file and skips to the lump's offset. Bytes come back as shorts
 * holding 0 to 255.
 */
package wad;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;

import main.Main;

public class Wad
{
	public String wadFile;
	public ArrayList<Lump> directory;
	public long directoryOffset = 0;
	public long numLumps = 0;
	
	public Wad(String file)
	{
		wadFile = file;
		
		try
		{
			File wad = new File(wadFile);
			// fatalError exits the process, so initWad only runs for a file that exists.
			if (!wad.exists())
				Main.fatalError("Could not find wad.");
		}
		catch (Exception e)
		{
			Main.fatalError(e, "Wad read error.");
		}
		initWad();
	}
	
	public void initWad()
	{
		directory = new ArrayList<Lump>();
		
		try
		{
			FileInputStream wad = new FileInputStream(wadFile);
			// Skips the four identification bytes. The lump count and the directory offset follow
			// as little-endian 32-bit values.
			wad.skip(4);
			numLumps = wad.read();
		    numLumps = numLumps + wad.read()*256;
		    numLumps = numLumps + wad.read()*65536;
		    numLumps = numLumps + wad.read()*16777216;
		    
		    directoryOffset = wad.read();
		    directoryOffset = directoryOffset + wad.read()*256;
		    directoryOffset = directoryOffset + wad.read()*65536;
		    directoryOffset = directoryOffset + wad.read()*16777216;
		    
		    // Twelve header bytes have already been consumed, so skipping the offset minus 12
		    // lands on the directory.
		    wad.skip(directoryOffset - 12);
		    
		    // Each 16-byte entry holds the data offset, then the size, then an 8-byte name.
		    for (int i = 0; i < numLumps; i++)
		    {
		    	long offset = wad.read();
		    	offset = offset + wad.read()*256;
		    	offset = offset + wad.read()*65536;
		    	offset = offset + wad.read()*16777216;
		    	long size = wad.read();
		    	size = size + wad.read()*256;
		    	size = size + wad.read()*65536;
		    	size = size + wad.read()*16777216;
		    	
		    	char[] name = {(char)wad.read(), (char)wad.read(), (char)wad.read(), (char)wad.read(), (char)wad.read(), (char)wad.read(), (char)wad.read(), (char)wad.read()};
		    
		    	directory.add(new Lump(size,offset,name));
		    }
		    
		    wad.close();
		}
		catch (Exception e)
		{
			Main.fatalError(e, "Wad read error.");
		}
	}
	
	/**
	 * Returns the first lump whose name matches exactly, or null if none does.
	 */
	public Lump getLumpByName(String name)
	{
		for (Lump l : directory)
		{
			if (l.name.equals(name))
				return l;
		}
		return null;
	}
	
	public short[] getDataForLump(Lump l)
	{
		// Reads the whole lump, using its directory size.
		return getDataForLump(l,(int)l.size);
	}
	
	/**
	 * Reads size bytes from the lump's offset. size may be smaller than the lump, as with the
	 * 768-byte palette read.
	 */
	public short[] getDataForLump(Lump l, int size)
	{
		byte[] nbyte = new byte[size];
		short[] nshort = new short[size];
		
		try
		{
			FileInputStream wad = new FileInputStream(wadFile);
			wad.skip(l.offset);
			wad.read(nbyte,0,size);
			wad.close();
		}
		catch (Exception e)
		{
			Main.fatalError(e, "Wad read error.");
		}
		
		for (int i = 0; i < size; i++)
		{
			// Signed bytes become unsigned values, so -1 becomes 255.
			if (nbyte[i] < 0)
				nshort[i] = (short)(256 + nbyte[i]);
			else
				nshort[i] = nbyte[i];
		}
		
		return nshort;
	}
}
