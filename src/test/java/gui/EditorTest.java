/*
 * Starts the editor once through Main.main with the stubs/strife config, then drives the real
 * window the way a user would. It finds fields by their form labels and buttons by their list
 * titles, sets text, and checks what lands in Main's static state: the script, the current page,
 * the mobj list, the palette and the font. Window work runs on the Swing event thread through
 * invokeAndWait. The assertions that follow run only after the queued edits have finished.
 */
package gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import main.DialogChoice;
import main.Main;
import main.NPC;
import main.Script;
import wad.Palette;

/**
 * The editor started as a user starts it, on the stand-in wads of stubs/; needs a display.
 */
class EditorTest
{
	@BeforeAll
	static void start()
	{
		// Main.script is static, so a script left by another test class in the same JVM is cleared
		// before startup.
		Main.script = null;
		Main.main(new String[] { "-config", "stubs/strife" });
	}
	
	@Test
	void startReadsTheWadsAndOpensTheFirstPage()
	{
		assertTrue(Main.gui.isVisible());
		assertSame(Main.script.NPCs.get(0).pages.get(0), Main.page);
		// The PWAD's settings lump adds to the config's mobj list, filling the gap to 12.
		assertEquals("Macil", Main.configuration.mobj.get(6));
		assertEquals("12 Templar", Main.configuration.mobj.get(12));
		// The PWAD's palette wins over the IWAD's.
		Palette iwad = new Palette(Main.iwad.getDataForLump(Main.iwad.getLumpByName("PLAYPAL"), 768));
		Palette pwad = new Palette(Main.pwad.getDataForLump(Main.pwad.getLumpByName("PLAYPAL"), 768));
		assertNotEquals(iwad.palette[64], Main.playpal.palette[64]);
		assertEquals(pwad.palette[64], Main.playpal.palette[64]);
		// The glyphs in their three colours: plain, green and white.
		assertEquals(Main.playpal.palette[64].getRGB(), Main.font.font[0][0].image.getRGB(0, 0));
		assertEquals(Main.playpal.palette[112].getRGB(), Main.font.font[1][0].image.getRGB(0, 0));
		assertEquals(Main.playpal.palette[96].getRGB(), Main.font.font[2][0].image.getRGB(0, 0));
	}
	
	@Test
	void previewShowsTheIwadPanelElseThePwadOneElseAShadowBox() throws Exception
	{
		// Setting text fires the document listeners at once, so each assertion sees the page and
		// both previews already updated.
		SwingUtilities.invokeAndWait(() ->
		{
			Main.script = Script.newScript();
			Main.setPage(Main.script.NPCs.get(0).pages.get(0));
			((JTextField) field("Panel")).setText("PANEL1");
			assertEquals(Main.playpal.palette[54], corner(Main.gui.dialog));
			assertEquals(Main.playpal.palette[54], corner(Main.gui.dialogCopy));
			((JTextField) field("Panel")).setText("PANEL2");
			// PANEL2 is found only in the PWAD, where MakeWads fills it with index 86 (5*16+6).
			// PANEL1 uses 54 (3*16+6).
			assertEquals(Main.playpal.palette[86], corner(Main.gui.dialogCopy));
			((JTextField) field("Panel")).setText("");
			assertEquals(Color.WHITE, corner(Main.gui.dialog));
			// A decompiled text can hold a line break after a word.
			Main.page.setDialog("Hello there\nfriend");
			assertEquals(Color.WHITE, corner(Main.gui.dialog));
		});
	}
	
	@Test
	void editsInTheWindowLandInTheScript() throws Exception
	{
		SwingUtilities.invokeAndWait(() ->
		{
			Main.script = Script.newScript();
			Main.setPage(Main.script.NPCs.get(0).pages.get(0));
			// The new choice is selected, so the listenChoice fields below write into it and not
			// into a null selection.
			button("Choices", "Add").doClick();
			((JTextField) field("Text")).setText("Gold");
			((MobjBox) field("Give")).setValue(4);
			((JTextField) field("Name")).setText("REBEL");
			// A number that the mobj list does not name is taken too.
			((MobjBox) field("Actor")).editor().setText("300");
			button("Pages", "Add").doClick();
		});
		NPC npc = Main.script.NPCs.get(0);
		assertEquals(300, npc.actor);
		assertEquals(2, npc.pages.size());
		assertSame(npc.pages.get(1), Main.page);
		assertEquals("REBEL", npc.pages.get(0).getName());
		DialogChoice choice = npc.pages.get(0).choices.get(0);
		assertEquals("Gold", choice.getText());
		assertEquals(4, choice.give);
		assertTrue(Main.script.makeScript().contains("GIVE 4\n\t\tTEXT \"Gold\""));
	}
	
	@Test
	void decompilingTheIwadLumpGivesItsScript()
	{
		Script script = Main.decompile(Main.iwad.getLumpByName("SCRIPT00"));
		assertEquals(2, script.NPCs.size());
		assertEquals("Some gold for 10", script.NPCs.get(0).pages.get(0).choices.get(0).toString());
		assertEquals("PANEL2", script.NPCs.get(1).pages.get(0).getPanel());
	}
	
	/**
	 * Paints the preview offscreen at its laid-out size and samples pixel 2,2. The size is nonzero
	 * only because both windows were packed.
	 */
	private static Color corner(Dialog dialog)
	{
		BufferedImage image = new BufferedImage(dialog.getWidth(), dialog.getHeight(), BufferedImage.TYPE_INT_RGB);
		dialog.paint(image.getGraphics());
		return new Color(image.getRGB(2, 2));
	}
	
	// The field beside the label in its form.
	private static Component field(String label)
	{
		// The first label whose text matches exactly is used. Each form adds its label and then
		// its field, so the field is the label's next sibling.
		Component name = find(Main.gui.getContentPane(), c -> c instanceof JLabel && ((JLabel) c).getText().equals(label));
		Container form = name.getParent();
		return form.getComponent(Arrays.asList(form.getComponents()).indexOf(name) + 1);
	}
	
	private static AbstractButton button(String list, String text)
	{
		// Finds the titled panel built by GUI.list, then its button with the given text.
		Container panel = (Container) find(Main.gui.getContentPane(), c -> c instanceof JComponent
				&& ((JComponent) c).getBorder() instanceof TitledBorder && ((TitledBorder) ((JComponent) c).getBorder()).getTitle().equals(list));
		return (AbstractButton) find(panel, c -> c instanceof AbstractButton && ((AbstractButton) c).getText().equals(text));
	}
	
	/**
	 * Searches depth first in component order and returns the first match. It returns null when
	 * nothing matches.
	 */
	private static Component find(Container in, Predicate<Component> test)
	{
		for(Component c : in.getComponents())
		{
			if(test.test(c))
				return c;
			Component found = c instanceof Container ? find((Container) c, test) : null;
			if(found != null)
				return found;
		}
		return null;
	}
}
