package main;

/**
 * One selectable answer on a dialogue page, with its cost, reward, reply texts and link.
 */
public class DialogChoice
{
	// The item given when the choice is picked. -1 for 'no item'.
	public int give = -1;

	// The message - or title - shown for the choice.
	private String text = "";

	// Which message to write to the log.
	public int log = 0;

	// What to say if the player picks the choice.
	private String yes = "";

	// What to say if the conditions aren't met for the choice.
	private String no = "";

	// The item checked as the cost of the choice. -1 for no cost.
	public int cost = -1;

	// The amount shown and checked for the cost.
	public int cost_check = 0;

	// Whether the cost is left out of the choice's displayed text.
	public boolean noDisplayCost = false;

	// An alternative cost check for the choice. -1 for none.
	public int altcost = -1;

	// The amount checked for the alternative cost.
	public int altcost_check = 0;

	// What page to link to when the choice is selected.
	public int link = 0;

	// Whether the link is stored as a negative value.
	public boolean showNext = false;

	/**
	 * Builds the script-text form of the choice. GIVE and ALTCOST are left out when their value is
	 * -1, and LOG is left out when it is 0.
	 */
	public String makeScript()
	{
		String fin = "\n\tCHOICE\n";
		if(give != -1)
			fin += "\t\tGIVE " + give + "\n";
		fin += "\t\tTEXT \"" + text + "\"\n";
		if(log != 0)
			fin += "\t\tLOG " + log + "\n";
		if(!yes.equals(""))
			fin += "\t\tYES \"" + yes + "\"\n";
		if(!no.equals(""))
			fin += "\t\tNO \"" + no + "\"\n";
		if(cost != -1 && !noDisplayCost)
			fin += "\t\tCOST " + cost + " * " + cost_check + "\n";
		else if(cost != -1 && noDisplayCost)
			fin += "\t\tNODISPLAYCOST " + cost + " * " + cost_check + "\n";
		if(altcost != -1)
			fin += "\t\tALTCOST " + altcost + " * " + altcost_check + "\n";
		fin += "\t\tLINK ";
		if(showNext)
			fin += "-";
		// Written one-based, with a leading '-' when showNext is set, matching the compiled
		// encoding.
		fin += (link + 1) + "\n";
		fin += "\t;\n";
		return fin;
	}

	public String toString()
	{
		String string = getText();
		// The cost amount is appended only when the cost is displayed.
		if(cost != -1 && !noDisplayCost)
		{
			string += " for " + cost_check;
		}
		return string;
	}
	
	public String getText()
	{
		return text;
	}

	public void setText(String text)
	{
		// Text fields are capped at the width of their compiled fields: 32 bytes here, and 80
		// bytes for yes and no.
		if(text.length() <= 32)
			this.text = text;
		else
			this.text = text.substring(0, 32);
	}

	public String getYes()
	{
		return yes;
	}
	
	public void setYes(String yes)
	{
		if(yes.length() <= 80)
			this.yes = yes;
		else
			this.yes = yes.substring(0, 80);
	}

	public String getNo()
	{
		return no;
	}
	
	public void setNo(String no)
	{
		if(no.length() <= 80)
			this.no = no;
		else
			this.no = no.substring(0, 80);
	}
}
