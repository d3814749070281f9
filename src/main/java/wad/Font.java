/*
 * Builds three colour variants of each glyph for character codes 33 to 95 from iwad lumps named
 * font name + "0" + code, for example name + "065" for A. getImage decodes a column-based picture
 * lump into an ARGB image and remaps palette indices through the configuration's translation
 * ranges for the green and white variants. It reads Main.iwad, Main.configuration and
 * Main.playpal, so all three must be set before a Font is built.
 */
package wad;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import main.Main;

public class Font
{
	private final int TRANSLATION_NONE = 0;
	private final int TRANSLATION_GREEN = 1;
	private final int TRANSLATION_WHITE = 2;
	
	private String fontName;
	/**
	 * Indexed as [translation][code - 33]; the 63 slots cover codes 33 to 95.
	 */
	public DoomImage[][] font = {new DoomImage[63],new DoomImage[63],new DoomImage[63]};
	
	/**Gets all characters for a font, one lump per character code
	 * from 33 (!) to 95 (_): ! " # $ % & ' ( ) * + , - . / 0 1 2 3 4 5 6 7 8 9
	 * : ; < = > ? @ A B C D E F G H I J K L M N O P Q R S T U V W X Y Z [ \ ] ^ _*/
	public Font(String name)
	{
		fontName = name;
		Lump[] lump = new Lump[63];
		for (int i = 0; i < 63; i++)
		{
			lump[i] = Main.iwad.getLumpByName(name + "0" + (i + 33));
			if (lump[i] != null && !lump[i].name.equals(""))
			{
				font[TRANSLATION_NONE][i] = getImage(Main.iwad.getDataForLump(lump[i]),TRANSLATION_NONE);
				font[TRANSLATION_GREEN][i] = getImage(Main.iwad.getDataForLump(lump[i]),TRANSLATION_GREEN);
				font[TRANSLATION_WHITE][i] = getImage(Main.iwad.getDataForLump(lump[i]),TRANSLATION_WHITE);
			}
			else
			{
				// A missing glyph becomes one 1x1 transparent image shared by all three variants.
				font[0][i] = new DoomImage(new BufferedImage(1,1,BufferedImage.TYPE_INT_ARGB));
				font[1][i] = font[0][i];
				font[2][i] = font[0][i];
			}
		}
	}
	
	/**Gets a character for a font.*/
	public DoomImage getImage(short[] data, int translation)
	{
		// Header fields are little-endian 16-bit values: width at bytes 0-1, height at 2-3 and the
		// x and y offsets at 4-7. One 32-bit offset per column follows from byte 8.
		int width = data[0] + data[1]*256;
		int height = data[2] + data[3]*256;
		
		int p = 8;
		int[] columns = new int[width];
		
		for (int i = 0; i < width; i++)
		{
			columns[i] = data[p] + data[p+1]*256 + data[p+2]*65536 + data[p+3]*16777216;
			p += 4;
		}
		
		BufferedImage image = new BufferedImage(width,height,BufferedImage.TYPE_INT_ARGB);
		Graphics2D graphics = image.createGraphics();
		int column = 0;

		// Reads posts starting just after the column table. Each post is a top row, a pixel count,
		// one skipped byte, the pixels and one more skipped byte. A 255 where a post would start
		// ends the column and jumps to the next column's offset, and decoding stops after the last
		// column or at the end of the data.
		while(true)
		{
			if (p >= data.length)
				break;
			if (data[p] == 255)
			{
				column++;
				if (column == width)
					break;
				p = columns[column];
			}
			else
			{
				int topdelta = data[p];
				int length = data[p + 1];
				int paletteNumber;
				p += 3;
				for (int i = 0; i < length; i++) 
				{
					paletteNumber = data[p];
					switch (translation)
					{
						case TRANSLATION_GREEN:
							// Indices from translation[0] to translation[1] shift by the same
							// distance into the target range. For example, with a range starting
							// at 100 and green starting at 200, index 105 becomes 205.
							// translation[2] maps to a single target index.
							if ((paletteNumber >= Main.configuration.translation[0]) && (paletteNumber <= Main.configuration.translation[1]))
								paletteNumber = Main.configuration.translation_green[0] + (paletteNumber - Main.configuration.translation[0]);
							else if (paletteNumber == Main.configuration.translation[2])
								paletteNumber = Main.configuration.translation_green[2];
							break;
						case TRANSLATION_WHITE:
							if ((paletteNumber >= Main.configuration.translation[0]) && (paletteNumber <= Main.configuration.translation[1]))
								paletteNumber = Main.configuration.translation_white[0] + (paletteNumber - Main.configuration.translation[0]);
							else if (paletteNumber == Main.configuration.translation[2])
								paletteNumber = Main.configuration.translation_white[2];
							break;
						
					}
					graphics.setColor(Main.playpal.palette[paletteNumber]);
					graphics.drawLine(column, topdelta, column, topdelta);
					topdelta++;
					p++;
				}
				p++;
			}
		}
		DoomImage dimage = new DoomImage(image);
		dimage.xoffset = data[4] + data[5]*256;
		// Values above 65215 are read as negative 16-bit numbers, so 65535 becomes -1.
		if (dimage.xoffset > 65215)
			dimage.xoffset = -(65536 - dimage.xoffset);
		dimage.yoffset = data[6] + data[7]*256;
		if (dimage.yoffset > 65215)
			dimage.yoffset = -(65536 - dimage.yoffset);
		return dimage;
	}
}
