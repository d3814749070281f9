package wad;

import java.awt.Color;

/**
 * The 256 colours of a PLAYPAL palette, read from its RGB triples.
 */
public class Palette
{
	public Color[] palette = new Color[256];
	
	/**
	 * Reads the first palette of PLAYPAL: 768 bytes, three per colour.
	 */
	public Palette(short[] data)
	{
		// Only the first 768 values are read. java.awt.Color throws for a value outside 0 to 255.
		for (int i = 0; i < 256; i++)
			palette[i] = new Color(data[i * 3], data[i * 3 + 1], data[i * 3 + 2]);
	}
}
