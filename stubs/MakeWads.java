/*
 * Stand-in game data. The game's own WADs are not shipped, so this program writes two small
 * stand-ins for the editor to read:
 * - stubs/strife1.wad, the stand-in IWAD: a plain PLAYPAL, the font glyphs STCFN033 to STCFN095
 *   as blank placeholder rectangles, the backdrop panel PANEL1 and a SCRIPT00 lump that the
 *   editor's own Compiler writes from the short two-NPC script below.
 * - stubs/custom.wad, the stand-in PWAD: a DLEDCONF settings lump, the panel PANEL2 that the IWAD
 *   lacks, and a PLAYPAL of its own, with red and blue swapped.
 * The art is placeholder: flat colours from a palette of sixteen ramps of sixteen shades.
 *
 * Run from the project's root after a build: java -cp target/classes stubs/MakeWads.java
 */
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import main.Compiler;
import main.DialogBlock;
import main.DialogChoice;
import main.Main;
import main.NPC;
import main.Script;

public class MakeWads
{
	// The base colour of each ramp of sixteen palette indices: 64 to 79 are the plain font's
	// yellow, 96 to 111 white and 112 to 127 green, as stubs/strife.cfg remaps them.
	static final int[][] RAMPS = { { 255, 255, 255 }, { 255, 0, 0 }, { 255, 128, 0 }, { 160, 96, 32 }, { 255, 224, 0 }, { 0, 64, 255 },
			{ 255, 255, 255 }, { 0, 255, 0 }, { 128, 0, 255 }, { 0, 255, 255 }, { 255, 0, 255 }, { 128, 128, 0 }, { 0, 128, 128 },
			{ 128, 0, 0 }, { 0, 0, 128 }, { 96, 96, 96 } };
	
	public static void main(String[] args) throws Exception
	{
		byte[] playpal = new byte[768];
		byte[] swapped = new byte[768];
		for(int i = 0; i < 256; i++)
			for(int c = 0; c < 3; c++)
			{
				// The white ramp starts at half brightness, the others at black.
				int shade = i / 16 == 6 ? 8 + (i % 16) / 2 : i % 16;
				playpal[i * 3 + c] = (byte) (RAMPS[i / 16][c] * (shade + 1) / 16);
				swapped[i * 3 + 2 - c] = playpal[i * 3 + c];
			}
		
		ArrayList<String> names = new ArrayList<String>();
		ArrayList<byte[]> lumps = new ArrayList<byte[]>();
		names.add("PLAYPAL");
		lumps.add(playpal);
		// Each glyph is five columns shaded from 64 down to 78, then one blank column as spacing.
		int[] glyphColumn = new int[8];
		for(int y = 0; y < 8; y++)
			glyphColumn[y] = 64 + 2 * y;
		int[][] glyph = { glyphColumn, glyphColumn, glyphColumn, glyphColumn, glyphColumn, {} };
		for(int c = 33; c <= 95; c++)
		{
			names.add("STCFN0" + c);
			lumps.add(patch(glyph, 8));
		}
		names.add("PANEL1");
		lumps.add(panel(3 * 16 + 6));
		names.add("SCRIPT00");
		lumps.add(script());
		write("stubs/strife1.wad", "IWAD", names, lumps);
		
		names.clear();
		lumps.clear();
		names.add("DLEDCONF");
		lumps.add("// Settings that the custom wad adds to the config\nmobj = Macil\nmobj = Oracle\nmobj = 12, Templar\n".getBytes());
		names.add("PANEL2");
		lumps.add(panel(5 * 16 + 6));
		names.add("PLAYPAL");
		lumps.add(swapped);
		write("stubs/custom.wad", "PWAD", names, lumps);
	}
	
	// A 320x200 panel of one colour.
	static byte[] panel(int colour)
	{
		int[] column = new int[200];
		Arrays.fill(column, colour);
		int[][] columns = new int[320][];
		Arrays.fill(columns, column);
		return patch(columns, 200);
	}
	
	// A patch whose columns each hold one post from the top: the header, the column offsets,
	// then the posts, each column ended by 255.
	static byte[] patch(int[][] columns, int height)
	{
		ByteArrayOutputStream posts = new ByteArrayOutputStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		short16(out, columns.length);
		short16(out, height);
		short16(out, 0);
		short16(out, 0);
		int start = 8 + 4 * columns.length;
		for(int[] column : columns)
		{
			int32(out, start + posts.size());
			if(column.length > 0)
			{
				posts.write(0);
				posts.write(column.length);
				posts.write(0);
				for(int pixel : column)
					posts.write(pixel);
				posts.write(0);
			}
			posts.write(255);
		}
		out.writeBytes(posts.toByteArray());
		return out.toByteArray();
	}
	
	// The SCRIPT00 lump, compiled by the editor's Compiler.
	static byte[] script() throws Exception
	{
		Script script = new Script();
		NPC rebel = new NPC();
		rebel.actor = 1;
		rebel.pages.add(page("REBEL", "PANEL1", "Welcome to the front. What do you need?"));
		rebel.pages.add(page("REBEL", "", "Back again? Take what you need."));
		DialogChoice gold = choice("Some gold", 2);
		gold.give = 4;
		gold.cost = 5;
		gold.cost_check = 10;
		rebel.pages.get(0).choices.add(gold);
		rebel.pages.get(0).choices.add(choice("Nothing", 0));
		NPC peasant = new NPC();
		peasant.actor = 2;
		peasant.pages.add(page("PEASANT", "PANEL2", "Leave me alone."));
		peasant.pages.get(0).choices.add(choice("Sorry", 0));
		script.NPCs.add(rebel);
		script.NPCs.add(peasant);
		
		Main.script = script;
		File file = File.createTempFile("SCRIPT00", ".bin");
		Compiler.compile(file);
		byte[] data = Files.readAllBytes(file.toPath());
		file.delete();
		return data;
	}
	
	static DialogBlock page(String name, String panel, String dialog)
	{
		DialogBlock page = new DialogBlock();
		page.setName(name);
		page.setPanel(panel);
		page.setDialog(dialog);
		return page;
	}
	
	// A choice linking to a page numbered from 1, as in the script text; 0 is no page.
	static DialogChoice choice(String text, int link)
	{
		DialogChoice choice = new DialogChoice();
		choice.setText(text);
		choice.link = link - 1;
		return choice;
	}
	
	// A wad: the header, the lumps one after the other, then the directory.
	static void write(String file, String type, ArrayList<String> names, ArrayList<byte[]> lumps) throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.writeBytes(type.getBytes());
		int size = 0;
		for(byte[] lump : lumps)
			size += lump.length;
		int32(out, names.size());
		int32(out, 12 + size);
		for(byte[] lump : lumps)
			out.writeBytes(lump);
		int offset = 12;
		for(int i = 0; i < names.size(); i++)
		{
			int32(out, offset);
			int32(out, lumps.get(i).length);
			out.writeBytes(Arrays.copyOf(names.get(i).getBytes(), 8));
			offset += lumps.get(i).length;
		}
		FileOutputStream os = new FileOutputStream(file);
		os.write(out.toByteArray());
		os.close();
	}
	
	static void short16(ByteArrayOutputStream out, int x)
	{
		out.write(x & 255);
		out.write(x >> 8 & 255);
	}
	
	static void int32(ByteArrayOutputStream out, int x)
	{
		short16(out, x & 65535);
		short16(out, x >> 16 & 65535);
	}
}
