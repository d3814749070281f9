/*
 * Starts the editor and keeps its shared state in static fields: the chosen config, the iwad and
 * optional pwad, the palette, font and GUI, the current script and the page on show. main parses
 * the arguments, loads "<config>.cfg", opens the wads, picks the palette, builds the font and GUI,
 * and then shows the first NPC's first page. That order matters because Font reads iwad,
 * configuration and playpal, and setPage needs gui. readScript turns a line-based text script into
 * NPCs, pages and choices, and saveScript writes the script's own text form back to a file.
 */
package main;

import gui.GUI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;

import javax.swing.JFrame;

import wad.Font;
import wad.Lump;
import wad.Palette;
import wad.Wad;

public class Main
{
	public static String version = "v0.4 Alpha";
	/**
	 * Base name of the config; ".cfg" is appended before the file is checked and opened.
	 */
	public static String config = "strife";
	public static Config configuration;
	public static Wad iwad;
	public static Wad pwad;
	public static Palette playpal;
	public static Font font;
	public static GUI gui;
	/**
	 * The dialog block on show. updateBackdrop reads it, so change it only through setPage.
	 */
	public static DialogBlock page = null;
	/**
	 * If this is still null when main reaches the GUI step, it is replaced with a new script.
	 */
	public static Script script = null;
	
	public static void main(String[] args)
	{
		JFrame.setDefaultLookAndFeelDecorated(true);
		System.out.println("Reading Config");
		String lastThing = null;
		// Arguments pair up as flag then value: "-config doom" sets config to "doom" and "-file
		// mod.wad" opens a pwad. An unknown flag is skipped, and the next argument is read as a
		// flag again.
		for (int i = 0; i < args.length; i++)
		{
			// With exactly one argument, that argument is taken as a pwad path, so "mod.wad" alone
			// opens it.
			if (args.length == 1)
				lastThing = "file";
			if (lastThing == null)
			{
				if (args[i].equals("-config"))
					lastThing = "config";
				else if (args[i].equals("-file"))
					lastThing = "file";
			}
			else
			{
				if (lastThing.equals("config"))
					config = args[i];
				else if (lastThing.equals("file"))
					pwad = new Wad(args[i]);
				
				lastThing = null;
			}
		}
		// The file is checked before Config is built, so a missing file ends the program with a
		// message.
		if (!new File(config + ".cfg").exists())
		{
			fatalError("Config file does not exist.");
			return;
		}
		configuration = new Config(config + ".cfg");
		System.out.println("Reading IWad");
		iwad = new Wad(configuration.iwad);
		// A pwad given on the command line takes precedence. The config's pwad is opened only when
		// none was given and its name is not empty.
		if (pwad == null)
			if (!configuration.pwad.equals(""))
				pwad = new Wad(configuration.pwad);
		if (pwad != null)
		{
			System.out.println("Reading PWad");
			// The pwad's DLEDCONF lump is handed to the configuration after the .cfg file has been
			// read.
			configuration.readConfigLump(pwad.getDataForLump(pwad.getLumpByName("DLEDCONF")));
		}
		System.out.println("Retrieving Palette");
		Lump lump = iwad.getLumpByName("PLAYPAL");
		// Tracks which wad the chosen lump came from, since a lump's offset only means something
		// in the file it was read from.
		Wad paletteWad = iwad;
		// A PLAYPAL in the pwad overrides the iwad's.
		if (pwad != null)
			if (pwad.getLumpByName("PLAYPAL") != null)
			{
				lump = pwad.getLumpByName("PLAYPAL");
				paletteWad = pwad;
			}
		if (lump == null)
			fatalError("Could not find palette in wad(s).");
		// Only the first 768 bytes of the lump are read.
		playpal = new Palette(paletteWad.getDataForLump(lump,768));
		System.out.println("Preparing Font");
		// Must come after the palette and configuration are set, since the Font constructor uses
		// both.
		font = new Font(configuration.font);
		System.out.println("Init GUI");
		gui = new GUI();
		
		if (script == null)
			script = Script.newScript();
		// Shows the first page of the first NPC. readScript returns Script.newScript() instead of
		// a script with no NPC or no page.
		setPage(script.NPCs.get(0).pages.get(0));
	}
	
	/**
	 * Prints the message and the stack trace, then ends the process with exit status 0.
	 */
	public static void fatalError(Exception e, String text)
	{
		System.out.println("Fatal Error: " + text);
		e.printStackTrace();
		System.exit(0);
	}
	
	public static void fatalError(String text)
	{
		System.out.println("Fatal Error: " + text);
		System.exit(0);
	}
	
	/**
	 * Unlike fatalError, this only prints, and the caller carries on.
	 */
	public static void error(String text)
	{
		System.out.println("Error: " + text);
	}
	
	public static void error(Exception e, String text)
	{
		System.out.println("Error: " + text);
		e.printStackTrace();
	}

	/**
	 * The page is stored before updateBackdrop runs, because that method reads Main.page rather
	 * than taking a parameter.
	 */
	public static void setPage(DialogBlock page)
	{
		Main.page = page;
		gui.setPage(page);
		updateBackdrop();
	}
	
	/**
	 * Looks the panel name up in the iwad first and falls back to the pwad only when the iwad
	 * lacks it, so here, unlike the palette, iwad lumps win. Both dialog views get the same image,
	 * and with no panel in either wad both backdrops are removed.
	 */
	public static void updateBackdrop()
	{
		boolean useCustom = false;
		Lump panel = iwad.getLumpByName(page.getPanel());
		if (panel == null)
			if (pwad != null)
				if (pwad.getLumpByName(page.getPanel()) != null)
				{
					panel = pwad.getLumpByName(page.getPanel());
					useCustom = true;
				}
		if (panel != null)
		{
			if (useCustom)
			{
				// The data is read from the wad the lump was found in.
				gui.dialog.setBackdrop(pwad.getDataForLump(panel));
				gui.dialogCopy.setBackdrop(pwad.getDataForLump(panel));
			}
			else
			{
				gui.dialog.setBackdrop(iwad.getDataForLump(panel));
				gui.dialogCopy.setBackdrop(iwad.getDataForLump(panel));
			}
		}
		else
		{
			gui.dialog.removeBackdrop();
			gui.dialogCopy.removeBackdrop();
		}
	}
	
	/**
	 * Writes the trimmed script text in the platform default charset. A failure is reported
	 * through error and the method returns normally.
	 */
	public static void saveScript(File file)
	{
		try
		{
			FileOutputStream out = new FileOutputStream(file);
			out.write(script.makeScript().trim().getBytes());
			out.close();
		}
		catch (Exception e)
		{
			error(e, "Could not save.");
		}
	}
	
	/**
	 * Parses lines of the form INSTRUCTION value. Outside a block only ACTOR counts; it opens a
	 * page that collects fields until END, and inside that page CHOICE opens a choice that
	 * collects fields until ";". Unknown instructions are ignored. Any exception, such as a
	 * non-numeric value, stops reading and keeps what was parsed so far, and a block without END
	 * is never added.
	 */
	public static Script readScript(File file)
	{
		Script s = new Script();
		NPC npc = null;
		DialogBlock page = null;
		DialogChoice choice = null;
		// Actor number of the NPC now receiving pages; it is -1 before the first ACTOR.
		int currentActor = -1;
		
		boolean inBlock = false;
		boolean inChoice = false;
		
		try (BufferedReader in = new BufferedReader(new FileReader(file)))
		{
			String instruction = null;
			String current = null;
			String line;
			while ((line = in.readLine()) != null)
			{
				line = line.replace('\t', ' ');
				line = line.trim();
				
				// Everything after the last "#" on a line is dropped as a comment, unless an odd
				// number of quotes before it puts it inside a quoted value.
				if (line.lastIndexOf("#") != -1 && line.substring(0, line.lastIndexOf("#")).chars().filter(chr -> chr == '"').count() % 2 == 0)
					line = line.substring(0, line.lastIndexOf("#")).trim();
				if (line.length() == 0)
					continue;
				
				instruction = null;
				current = null;
				
				// The first word is the instruction and the trimmed rest is its value: "DROP 12"
				// gives "DROP" and "12", and a bare "END" gives an empty value.
				if (line.indexOf(" ") != -1)
				{
					instruction = line.substring(0, line.indexOf(" ")).trim();
					current = line.substring(line.indexOf(" ") + 1).trim();	
				}
				else
				{
					instruction = line.trim();	
					current = "";
				}
				
				if (inBlock)
				{
					if (!inChoice)
					{
						if (instruction.equals("DROP"))
							page.drop = Integer.parseInt(current);
						else if (instruction.equals("IF_ITEM"))
							page.if_item[0] = Integer.parseInt(current);
						else if (instruction.equals("IF_ITEM2"))
							page.if_item[1] = Integer.parseInt(current);
						else if (instruction.equals("IF_ITEM3"))
							page.if_item[2] = Integer.parseInt(current);
						else if (instruction.equals("GOTO"))
							page.if_item_goto = Integer.parseInt(current);
						else if (instruction.equals("NAME"))
						{
							// A quoted value keeps the text between the first and last quote, so
							// NAME "Guard" stores Guard; an unquoted value is stored as it is.
							if (current.indexOf("\"") != -1)
								page.setName(current.substring(current.indexOf("\"") + 1, current.lastIndexOf("\"")));
							else
								page.setName(current);
						}
						else if (instruction.equals("VOICE"))
						{
							if (current.indexOf("\"") != -1)
								page.setVoice(current.substring(current.indexOf("\"") + 1, current.lastIndexOf("\"")));
							else
								page.setVoice(current);
						}
						else if (instruction.equals("PANEL"))
						{
							if (current.indexOf("\"") != -1)
								page.setPanel(current.substring(current.indexOf("\"") + 1, current.lastIndexOf("\"")));
							else
								page.setPanel(current);
						}
						else if (instruction.equals("DIALOG"))
						{
							if (current.indexOf("\"") != -1)
								page.setDialog(current.substring(current.indexOf("\"") + 1, current.lastIndexOf("\"")));
							else
								page.setDialog(current);
						}
						else if (instruction.equals("END"))
						{
							// END is recognised only while no choice is open, and only here is the
							// page added to the NPC.
							npc.pages.add(page);
							page = null;
							inBlock = false;
						}
						else if (instruction.equals("CHOICE"))
						{
							choice = new DialogChoice();
							inChoice = true;
						}
					}
					else
					{
						if (instruction.equals("GIVE"))
							choice.give = Integer.parseInt(current);
						else if (instruction.equals("TEXT"))
						{
							if (current.indexOf("\"") != -1)
								choice.setText(current.substring(current.indexOf("\"") + 1, current.lastIndexOf("\"")));
							else
								choice.setText(current);
						}
						else if (instruction.equals("LOG"))
							choice.log = Integer.parseInt(current);
						else if (instruction.equals("YES"))
						{
							if (current.indexOf("\"") != -1)
								choice.setYes(current.substring(current.indexOf("\"") + 1, current.lastIndexOf("\"")));
							else
								choice.setYes(current);
						}
						else if (instruction.equals("NO"))
						{
							if (current.indexOf("\"") != -1)
								choice.setNo(current.substring(current.indexOf("\"") + 1, current.lastIndexOf("\"")));
							else
								choice.setNo(current);
						}
						else if (instruction.equals("COST"))
						{
							// The value must be "amount * check": "10 * 3" sets cost 10 and
							// cost_check 3. Without " * " the line is skipped.
							if (current.indexOf(" * ") == -1)
								continue;
							int cost = Integer.parseInt(current.substring(0, current.indexOf(" * ")).trim());
							int cost_check = Integer.parseInt(current.substring(current.indexOf(" * ") + 3).trim());
							choice.cost = cost;
							choice.cost_check = cost_check;
							choice.noDisplayCost = false;
						}
						else if (instruction.equals("NODISPLAYCOST"))
						{
							// Takes the same form as COST but marks the cost as not displayed.
							if (current.indexOf(" * ") == -1)
								continue;
							int cost = Integer.parseInt(current.substring(0, current.indexOf(" * ")).trim());
							int cost_check = Integer.parseInt(current.substring(current.indexOf(" * ") + 3).trim());
							choice.cost = cost;
							choice.cost_check = cost_check;
							choice.noDisplayCost = true;
						}
						else if (instruction.equals("ALTCOST"))
						{
							// Fills the altcost fields and leaves noDisplayCost unchanged.
							if (current.indexOf(" * ") == -1)
								continue;
							int cost = Integer.parseInt(current.substring(0, current.indexOf(" * ")).trim());
							int cost_check = Integer.parseInt(current.substring(current.indexOf(" * ") + 3).trim());
							choice.altcost = cost;
							choice.altcost_check = cost_check;
						}
						else if (instruction.equals("LINK"))
						{
							// A negative link stores its magnitude minus one and sets showNext; any
							// other link is decremented and clears showNext. E.g. -3 gives 2 with
							// showNext, 5 gives 4 and 0 gives -1.
							int link = Integer.parseInt(current);
							if (link < 0)
							{
								link *= -1;
								link--;
								choice.showNext = true;
							}
							else
							{
								link--;
								choice.showNext = false;
							}
							choice.link = link;
						}
						else if (instruction.equals(";"))
						{
							// Closes the choice and adds it to the current page.
							page.choices.add(choice);
							choice = null;
							inChoice = false;
						}
					}
				}
				else
				{
					if (instruction.equals("ACTOR"))
					{
						// Consecutive blocks with the same actor number go to one NPC, while the
						// same number after a different actor starts a new NPC.
						if (Integer.parseInt(current) != currentActor)
						{
							npc = new NPC();
							npc.actor = Integer.parseInt(current);
							currentActor = npc.actor;
							s.NPCs.add(npc);
						}
						page = new DialogBlock();
						inBlock = true;
					}
				}
			}
		}
		catch (Exception e)
		{
			error(e, "Could not read script.");
		}
		// A file with no NPC, or whose first NPC has no page, yields a fresh Script.newScript()
		// instead.
		if (s.NPCs.size() == 0 || s.NPCs.get(0).pages.size() == 0)
			return Script.newScript();
		// Models are updated here for the first NPC only.
		s.NPCs.get(0).updateModels();
		return s;
	}
	
	public static Script decompile(Lump lump)
	{
		return Decompiler.decompile(iwad.getDataForLump(lump));
	}
	
	public static Script decompile(File file)
	{
		return Decompiler.decompile(file);
	}
	
	public static void compile(String file)
	{
		Compiler.compile(new File(file));
	}
}
