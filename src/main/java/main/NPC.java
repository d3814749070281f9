package main;

import java.util.ArrayList;

import javax.swing.DefaultListModel;

/**
 * One speaker of the script: its actor number and its dialogue pages.
 */
public class NPC
{
	// The actor, a number from the config's mobj list.
	public int actor = 0;
	
	// The pages, numbered from 1 by the links of the choices.
	public ArrayList<DialogBlock> pages = new ArrayList<DialogBlock>();
	
	// The list model that the editor window shows the pages from.
	public DefaultListModel<DialogBlock> pageModel = new DefaultListModel<DialogBlock>();
	
	/**
	 * Brings the list model in step with the pages.
	 */
	public void updateModels()
	{
		// Must run after pages change; GUI.setPage and Script.newScript call it before the model
		// is shown.
		pageModel.clear();
		for(DialogBlock page : pages)
			pageModel.addElement(page);
	}
	
	public String toString()
	{
		// Named from the config's mobj list where it names the actor.
		if(actor >= 0 && actor < Main.configuration.mobj.size())
			return Main.configuration.mobj.get(actor);
		return "Actor " + actor;
	}
}
