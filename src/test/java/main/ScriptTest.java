package main;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Opening, saving, compiling and decompiling a script through Main's own calls.
 */
class ScriptTest
{
	// Two NPCs, several pages, and choices with no items, items, displayed and hidden costs, an
	// altcost, a forward link, a show-next link and link 0; a "#" in a quoted value is no comment.
	static final String TEXT = """
			ACTOR 1
				NAME "REBEL"
				VOICE "VOC1"
				PANEL "PANEL1"
				DIALOG "Welcome to post #3. What do you need?"
				DROP 4
				IF_ITEM 5
				IF_ITEM2 -1
				IF_ITEM3 7
				GOTO 2
			
				CHOICE
					TEXT "Nothing"
					LINK 0
				;
			
				CHOICE
					GIVE 4
					TEXT "Gold"
					LOG 3
					YES "Here you are."
					NO "You have nothing to trade."
					COST 5 * 3
					ALTCOST 6 * 1
					LINK 2
				;
			
				CHOICE
					TEXT "Secret"
					NODISPLAYCOST 7 * 2
					LINK -3
				;
			END
			
			ACTOR 1
				NAME "REBEL"
				VOICE ""
				PANEL ""
				DIALOG "Back again?"
				DROP -1
				IF_ITEM -1
				IF_ITEM2 -1
				IF_ITEM3 -1
				GOTO 0
			END
			
			ACTOR 2
				NAME "PEASANT"
				VOICE ""
				PANEL "PANEL2"
				DIALOG "Leave me alone."
				DROP -1
				IF_ITEM -1
				IF_ITEM2 -1
				IF_ITEM3 -1
				GOTO 0
			
				CHOICE
					TEXT "Sorry"
					LINK 1
				;
			END""";
	
	/**
	 * JUnit gives each test a fresh empty directory.
	 */
	@TempDir
	Path dir;
	
	private File write(String name, String text) throws Exception
	{
		return Files.writeString(dir.resolve(name), text).toFile();
	}
	
	@Test
	void openThenSaveGivesBackTheSameText() throws Exception
	{
		Main.script = Main.readScript(write("in.txt", TEXT));
		assertEquals(2, Main.script.NPCs.size());
		assertEquals(2, Main.script.NPCs.get(0).pages.size());
		File out = dir.resolve("out.txt").toFile();
		Main.saveScript(out);
		// The saved text must match the input exactly, including the quoted "#" and the order of
		// keys.
		assertEquals(TEXT, Files.readString(out.toPath()));
	}
	
	@Test
	void compileThenDecompileGivesBackTheScriptAndItsBytes() throws Exception
	{
		Main.script = Main.readScript(write("in.txt", TEXT));
		Main.compile(dir.resolve("first.bin").toString());
		byte[] first = Files.readAllBytes(dir.resolve("first.bin"));
		// Three pages make three blocks, one block per page whichever NPC holds it.
		assertEquals(3 * Decompiler.BLOCK_SIZE, first.length);
		
		Main.script = Main.decompile(dir.resolve("first.bin").toFile());
		// makeScript ends every page with "END" and a blank line. TEXT ends at the last "END", so
		// the trailing breaks are trimmed.
		assertEquals(TEXT, Main.script.makeScript().trim());
		Main.compile(dir.resolve("second.bin").toString());
		assertArrayEquals(first, Files.readAllBytes(dir.resolve("second.bin")));
	}
	
	@Test
	void decompileSkipsABlankChoiceAndKeepsTheOnesAfterIt() throws Exception
	{
		Main.script = Main.readScript(write("in.txt", "ACTOR 3\nCHOICE\n;\nCHOICE\nTEXT \"Go\"\nLINK 2\n;\nEND"));
		Main.compile(dir.resolve("out.bin").toString());
		DialogBlock page = Main.decompile(dir.resolve("out.bin").toFile()).NPCs.get(0).pages.get(0);
		assertEquals(1, page.choices.size());
		assertEquals("Go", page.choices.get(0).getText());
		// LINK 2 in the text is stored one lower, so the kept choice still points at page 2.
		assertEquals(1, page.choices.get(0).link);
	}
	
	@Test
	void badInputIsRefused() throws Exception
	{
		// A compiled file that is not whole blocks gives null; a text with no page a new script.
		assertNull(Main.decompile(write("short.bin", "not a script")));
		// Lines outside any ACTOR block add no page, so the result is a fresh script with one
		// blank page whose drop is -1.
		Script script = Main.readScript(write("empty.txt", "# nothing but a comment\nNAME \"X\"\n"));
		assertEquals(1, script.NPCs.size());
		assertEquals(1, script.NPCs.get(0).pages.size());
		assertEquals(-1, script.NPCs.get(0).pages.get(0).drop);
	}
}
