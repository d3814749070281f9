package main;

import java.io.File;
import java.io.FileOutputStream;

public class Compiler
{
	/**
	 * Compiles the current script to the binary dialogue format.
	 * 
	 * @param file
	 *            the file to write to
	 */
	public static void compile(File file)
	{
		// Every page is written as one fixed-size block holding the NPC header,
		// the page strings and five choices (unused choices are written blank).
		try(FileOutputStream os = new FileOutputStream(file))
		{
			for(NPC npc : Main.script.NPCs)
			{
				int actor = npc.actor;
				
				for(DialogBlock page : npc.pages)
				{
					os.write(putInteger(actor)); // Actor
					// Item and drop fields are stored one higher than in the editor, so an editor
					// value of -1 is stored as 0.
					os.write(putInteger(page.drop + 1)); // DROP
					os.write(putInteger(page.if_item[0] + 1)); // IFITEM 1
					os.write(putInteger(page.if_item[1] + 1)); // IFITEM 2
					os.write(putInteger(page.if_item[2] + 1)); // IFITEM 3
					os.write(putInteger(page.if_item_goto)); // IFITEMGOTO
					// Page NPC data
					os.write(putString(page.getName(), 16));
					os.write(putString(page.getVoice(), 8));
					os.write(putString(page.getPanel(), 8));
					os.write(putString(page.getDialog(), 320));
					
					// Choices
					for(int i = 0; i < 5; i++)
					{
						// Unused slots out of the five are filled from a default DialogChoice so
						// that the block size never changes.
						DialogChoice choice = new DialogChoice();
						
						if(i < page.choices.size())
							choice = page.choices.get(i);
						
						// Links are stored one-based, and showNext is encoded as a negative sign.
						int link = choice.link + 1;
						if(choice.showNext)
							link *= -1;
						
						int give = choice.give;
						int cost = choice.cost;
						int altcost = choice.altcost;
						
						if(choice.give == -1)
							give = 0;
						os.write(putInteger(give));
						if(choice.cost == -1)
							cost = 0;
						if(choice.altcost == -1)
							altcost = 0;
						// A displayed cost goes in the first item and amount pair, which the game shows
						// as "for N"; a hidden one in the second.
						if(!choice.noDisplayCost)
						{
							os.write(putInteger(cost));
							os.write(putInteger(0));
							os.write(putInteger(altcost));
							os.write(putInteger(choice.cost_check));
							os.write(putInteger(0));
							os.write(putInteger(choice.altcost_check));
						}
						else
						{
							os.write(putInteger(0));
							os.write(putInteger(cost));
							os.write(putInteger(altcost));
							os.write(putInteger(0));
							os.write(putInteger(choice.cost_check));
							os.write(putInteger(choice.altcost_check));
						}
						os.write(putString(choice.getText(), 32));
						os.write(putString(choice.getYes(), 80));
						os.write(putInteger(link));
						os.write(putInteger(choice.log));
						os.write(putString(choice.getNo(), 80));
					}
				}
			}
		}
		catch(Exception ex)
		{
			Main.error(ex, "Could not write compiled output.");
		}
	}
	
	/**
	 * Converts an integer to four bytes, least significant byte first.
	 * 
	 * @param x
	 *            the integer to convert to a byte array
	 * @return the corresponding byte array
	 */
	private static byte[] putInteger(int x)
	{
		String hex = Integer.toHexString(x);
		hexLoop: while(true)
		{
			if(hex.length() == 8)
				break hexLoop;
			hex = "0" + hex;
		}
		// The bytes are emitted least significant first. toHexString of a negative int is already
		// 8 digits, so negative values are also encoded as two's complement.
		return new byte[] { (byte) Integer.parseInt(hex.substring(6, 8), 16), (byte) Integer.parseInt(hex.substring(4, 6), 16),
				(byte) Integer.parseInt(hex.substring(2, 4), 16), (byte) Integer.parseInt(hex.substring(0, 2), 16) };
	}
	
	/**
	 * Converts a string to an array of bytes.
	 * 
	 * @param string
	 *            the string to convert to a byte array
	 * @param length
	 *            the length of the string in the compiled file
	 * @return the corresponding byte array
	 */
	private static byte[] putString(String string, int length)
	{
		// Output is zero-padded to the given length, and each char is cut to its low byte. A
		// string longer than length throws ArrayIndexOutOfBoundsException.
		char[] internal = string.toCharArray();
		byte[] sendback = new byte[length];
		for(int j = 0; j < internal.length; j++)
		{
			sendback[j] = (byte) internal[j];
		}
		return sendback;
	}
}
