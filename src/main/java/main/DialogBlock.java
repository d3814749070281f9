package main;

import java.util.ArrayList;

/**
 * One dialogue page of an NPC: who speaks, what is said, and the choices offered.
 */
public class DialogBlock
{
	// The item dropped by the NPC. -1 for 'no item'.
	public int drop = -1;
	
	// The items checked for the jump to if_item_goto. -1 for 'no item'.
	public int[] if_item = { -1, -1, -1 };
	
	// The page to show when the player has the items.
	public int if_item_goto = 0;
	
	// The speaker's name shown above the dialogue.
	private String name = "";
	
	// The voice lump played with the page.
	private String voice = "";
	
	// The backdrop panel lump.
	private String panel = "";
	
	// The dialogue text.
	private String dialog = "";
	
	// The choices on the page; five fit in a compiled page.
	public ArrayList<DialogChoice> choices = new ArrayList<DialogChoice>();
	
	/**
	 * Shown by the page list, which adds each page's number in front.
	 */
	public String toString()
	{
		return name;
	}
	
	public String getName()
	{
		return name;
	}
	
	public void setName(String name)
	{
		// Text fields are capped at the width of their compiled fields: 16 bytes for the name, 8
		// for voice and panel and 320 for the dialogue.
		this.name = cap(name, 16);
	}
	
	public String getVoice()
	{
		return voice;
	}
	
	public void setVoice(String voice)
	{
		this.voice = cap(voice, 8);
	}
	
	public String getPanel()
	{
		return panel;
	}
	
	public void setPanel(String panel)
	{
		this.panel = cap(panel, 8);
	}
	
	public String getDialog()
	{
		return dialog;
	}
	
	public void setDialog(String dialog)
	{
		this.dialog = cap(dialog, 320);
	}
	
	/**
	 * The width counts chars: a 20-character name keeps its first 16. Null text throws.
	 */
	private static String cap(String text, int width)
	{
		if(text.length() <= width)
			return text;
		return text.substring(0, width);
	}
}
