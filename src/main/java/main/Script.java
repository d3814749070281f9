package main;

import java.util.ArrayList;

/**
 * A whole conversation script: its NPCs in the order they are compiled.
 */
public class Script
{
	public ArrayList<NPC> NPCs = new ArrayList<NPC>();
	
	/**
	 * A fresh script of one NPC holding one blank page.
	 */
	public static Script newScript()
	{
		Script script = new Script();
		NPC npc = new NPC();
		npc.pages.add(new DialogBlock());
		npc.updateModels();
		script.NPCs.add(npc);
		return script;
	}
	
	/**
	 * Builds the script text that Main.readScript parses: one ACTOR block for each page.
	 */
	public String makeScript()
	{
		String fin = "";
		for(NPC npc : NPCs)
		{
			for(DialogBlock page : npc.pages)
			{
				// Every page is written as its own ACTOR block, repeating its NPC's actor.
				// ScriptTest reads two consecutive ACTOR 1 blocks back as one NPC with two pages.
				fin += "ACTOR " + npc.actor + "\n";
				fin += "\tNAME \"" + page.getName() + "\"\n";
				fin += "\tVOICE \"" + page.getVoice() + "\"\n";
				fin += "\tPANEL \"" + page.getPanel() + "\"\n";
				fin += "\tDIALOG \"" + page.getDialog() + "\"\n";
				fin += "\tDROP " + page.drop + "\n";
				fin += "\tIF_ITEM " + page.if_item[0] + "\n";
				fin += "\tIF_ITEM2 " + page.if_item[1] + "\n";
				fin += "\tIF_ITEM3 " + page.if_item[2] + "\n";
				fin += "\tGOTO " + page.if_item_goto + "\n";
				for(DialogChoice choice : page.choices)
					fin += choice.makeScript();
				// Each block ends in a blank line, so the text ends with one too.
				fin += "END\n\n";
			}
		}
		return fin;
	}
}
