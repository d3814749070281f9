package main;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;

/**
 * Holds settings read from "key = value" lines. Text after "//" is ignored, and later lines
 * override earlier ones.
 */
public class Config
{
	// The current IWAD path.
	public String iwad = "";
	
	// The current PWAD setting.
	public String pwad = "";
	
	// The current font setting.
	public String font = "";
	
	// The three font translation tables.
	public int[] translation = { 0, 0, 0 };
	public int[] translation_green = { 0, 0, 0 };
	public int[] translation_white = { 0, 0, 0 };
	
	// The MOBJ list.
	public ArrayList<String> mobj = new ArrayList<String>();
	
	/**
	 * Parses the config and sets up the variables.
	 * 
	 * @param fileName
	 *            the name of the config file
	 */
	public Config(String fileName)
	{
		// Any read or parse failure here is fatal.
		try
		{
			BufferedReader br = new BufferedReader(new FileReader(fileName));
			String s = null;
			
			while((s = br.readLine()) != null)
			{
				// Discards everything after a "//" comment.
				if(s.indexOf("//") != -1)
				{
					s = s.substring(0, s.indexOf("//"));
				}
				
				if(s.indexOf("=") != -1)
				{
					String key = s.substring(0, s.indexOf("=")).trim();
					String value = s.substring(s.indexOf("=") + 1).trim();
					
					parseSetting(key, value);
				}
			}
			
			br.close();
		}
		catch(Exception ex)
		{
			Main.fatalError(ex, "Could not read the config file.");
		}
	}
	
	/**
	 * If the config is stored in a WAD, then this will read it.
	 * 
	 * @param data
	 *            the byte data of the config
	 */
	public void readConfigLump(short[] data)
	{
		try
		{
			int point = 0;
			while(true)
			{
				if(point == data.length)
					break;
				
				String s = null;
				StringBuffer sb = new StringBuffer();
				while(true)
				{
					if(point == data.length)
						break;
					
					// Lines are split on byte 10 only, so a carriage return stays on the line. It
					// is then removed by trim(), except when it falls inside a value.
					if(data[point] == 10)
					{
						point++;
						break;
					}
					
					sb.append((char) data[point]);
					point++;
				}
				s = sb.toString();
				
				// Discards everything after a "//" comment.
				if(s.indexOf("//") != -1)
				{
					s = s.substring(0, s.indexOf("//"));
				}
				
				if(s.indexOf("=") != -1)
				{
					String key = s.substring(0, s.indexOf("=")).trim();
					String value = s.substring(s.indexOf("=") + 1).trim();
					
					parseSetting(key, value);
				}
			}
		}
		catch(Exception ex)
		{
			Main.fatalError(ex, "Could not read the config lump.");
		}
	}
	
	/**
	 * Implements the various config settings.
	 * 
	 * @param key
	 *            the setting to update
	 * @param value
	 *            the new value for the setting
	 * @throws Exception
	 *            if a setting value cannot be parsed
	 */
	private void parseSetting(String key, String value) throws Exception
	{
		if(key.equals("iwad"))
		{
			iwad = value;
		}
		else if(key.equals("pwad"))
		{
			pwad = value;
		}
		else if(key.equals("font"))
		{
			font = value;
		}
		else if(key.equals("font_remap_default"))
		{
			// A remap value must have the form "a:b,c". A missing ':' or ',' throws, and the error
			// becomes fatal.
			translation[0] = Integer.parseInt(value.substring(0, value.indexOf(":")));
			translation[1] = Integer.parseInt(value.substring(value.indexOf(":") + 1, value.indexOf(",")));
			translation[2] = Integer.parseInt(value.substring(value.indexOf(",") + 1).trim());
		}
		else if(key.equals("font_remap_green"))
		{
			translation_green[0] = Integer.parseInt(value.substring(0, value.indexOf(":")));
			translation_green[1] = Integer.parseInt(value.substring(value.indexOf(":") + 1, value.indexOf(",")));
			translation_green[2] = Integer.parseInt(value.substring(value.indexOf(",") + 1).trim());
		}
		else if(key.equals("font_remap_white"))
		{
			translation_white[0] = Integer.parseInt(value.substring(0, value.indexOf(":")));
			translation_white[1] = Integer.parseInt(value.substring(value.indexOf(":") + 1, value.indexOf(",")));
			translation_white[2] = Integer.parseInt(value.substring(value.indexOf(",") + 1).trim());
		}
		else if(key.equals("mobj"))
		{
			// Place -2 means no explicit index was given, and the value is then appended as is,
			// without a number prefix. Place -1 appends with the next index as a prefix.
			int place = -2;
			if(value.indexOf(",") != -1)
			{
				try
				{
					place = Integer.parseInt(value.substring(0, value.indexOf(",")).trim());
					// An index below -1 is ignored and the whole text is kept as the name. A
					// non-numeric prefix is also kept as part of the name.
					if(place < -1)
						place = -2;
					else
						value = value.substring(value.indexOf(",") + 1).trim();
				}
				catch(NumberFormatException ex)
				{
					// Do nothing.
				}
			}
			
			// Trailing space matches the filler entries written below, which are "<index> <Unkown
			// Mobj>".
			if(value.equals("<Unkown Mobj>"))
			{
				value = "<Unkown Mobj> ";
			}
			
			if(place == -1)
			{
				mobj.add(mobj.size() + " " + value);
			}
			else if(place < mobj.size() && place != -2)
			{
				mobj.set(place, place + " " + value);
			}
			else if(place == -2)
			{
				mobj.add(value);
			}
			else
			{
				// Fills any gap with numbered placeholders, so that the list index always equals
				// the explicit number given.
				for(int l = mobj.size(); l < place; l++)
				{
					mobj.add(l + " " + "<Unkown Mobj>");
				}
				mobj.add(place + " " + value);
			}
		}
	}
}
