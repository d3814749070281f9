package main;

import java.io.File;
import java.io.FileInputStream;

/**
 * Reads the fixed-block format written by Compiler. Consecutive blocks with the same actor are
 * grouped into one NPC.
 */
public class Decompiler
{
	// The number of individual bytes in a block.
	static final int BLOCK_SIZE = 1516;
	
	/**
	 * Decompiles to a Script.
	 * 
	 * @param input
	 *            the location of the input file
	 * @return the Script
	 */
	public static Script decompile(File input)
	{
		try
		{
			// A single read call is assumed to fill the whole array. Any failure returns null
			// rather than reporting an error.
			byte[] bytes = new byte[(int) input.length()];
			short[] converted = new short[bytes.length];
			FileInputStream fin = new FileInputStream(input);
			fin.read(bytes, 0, bytes.length);
			fin.close();
			
			// Bytes are widened to unsigned values 0 to 255.
			for(int i = 0; i < bytes.length; i++)
				if(bytes[i] < 0)
					converted[i] = (short) (256 + bytes[i]);
				else
					converted[i] = bytes[i];
			
			return decompile(converted);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Decompiles a script from its binary data.
	 * 
	 * @param data
	 *            the unsigned bytes of the file
	 * @return the new Script
	 */
	public static Script decompile(short[] data)
	{
		// A size that is not a whole number of blocks is rejected with null.
		if(data.length % BLOCK_SIZE != 0)
		{
			return null;
		}
		else
		{
			int numberOfBlocks = data.length / BLOCK_SIZE;
			
			Script script = new Script();
			NPC currentNPC = null;
			
			for(int i = 0; i < numberOfBlocks; i++)
			{
				int point = i * BLOCK_SIZE;
				
				// NPC header
				int actor = getInteger(data, point);
				// Item and drop fields are stored one higher than in the editor, so a stored 0 is -1.
				int drop = getInteger(data, point + 4) - 1;
				int[] ifitem = new int[] { getInteger(data, point + 8) - 1, getInteger(data, point + 12) - 1, getInteger(data, point + 16) - 1 };
				int ifitemgoto = getInteger(data, point + 20);
				String name = getString(data, point + 24, 16).trim();
				String voice = getString(data, point + 40, 8).trim();
				String panel = getString(data, point + 48, 8).trim();
				String dialog = getString(data, point + 56, 320).trim();
				
				point += 376; // Skip to the first choice.
				
				if(currentNPC == null || currentNPC.actor != actor)
				{
					// updateModels is not called for the final NPC added after the loop.
					if(currentNPC != null && currentNPC.pages.size() != 0)
					{
						// Update models in NPC
						currentNPC.updateModels();
						
						// Finished processing one NPC
						script.NPCs.add(currentNPC);
					}
					
					// Creates a new NPC.
					currentNPC = new NPC();
					currentNPC.actor = actor;
				}
				
				// This block is always associated with the currently-processing NPC.
				DialogBlock block = new DialogBlock();
				block.drop = drop;
				block.if_item = ifitem;
				block.if_item_goto = ifitemgoto;
				block.setName(name);
				block.setVoice(voice);
				block.setPanel(panel);
				block.setDialog(dialog);
				
				for(int j = 0; j < 5; j++)
				{
					// A choice slot with blank text is treated as unused and skipped.
					String text = getString(data, point + 28, 32).trim();
					
					if(!text.equals(""))
					{
						int give = getInteger(data, point);
						int cost = getInteger(data, point + 4);
						int cost_check = getInteger(data, point + 16);
						
						boolean noDisplay = false;
						if(cost == 0)
						{
							noDisplay = true;
						}
						
						int hiddencost = getInteger(data, point + 8);
						
						// A nonzero second cost pair marks a non-displayed cost, which mirrors the
						// layout Compiler writes.
						if(hiddencost != 0)
						{
							noDisplay = true;
							cost = hiddencost;
							cost_check = getInteger(data, point + 20);
						}
						
						int altcost = getInteger(data, point + 12);
						int altcost_check = getInteger(data, point + 24);
						
						text = getString(data, point + 28, 32).trim();
						String yes = getString(data, point + 60, 80).trim();
						int link = getSignedInteger(data, point + 140);
						int log = getInteger(data, point + 144);
						String no = getString(data, point + 148, 80).trim();
						
						// A stored item of 0 is 'none', -1 in the editor.
						DialogChoice choice = new DialogChoice();
						choice.give = give == 0 ? -1 : give;
						choice.cost = cost == 0 ? -1 : cost;
						choice.cost_check = cost_check;
						choice.noDisplayCost = noDisplay;
						choice.altcost = altcost == 0 ? -1 : altcost;
						choice.altcost_check = altcost_check;
						choice.setText(text);
						choice.setYes(yes);
						
						if(link >= 0)
						{
							choice.showNext = false;
							// Reverses the one-based, sign-encoded link. For example a stored -3
							// gives showNext = true and link = 2.
							choice.link = link - 1;
						}
						else
						{
							choice.showNext = true;
							choice.link = -link - 1;
						}
						
						choice.log = log;
						choice.setNo(no);
						
						block.choices.add(choice);
					}
					point += 228;
				}
				
				// Finally, add the current block to the current NPC.
				currentNPC.pages.add(block);
			}
			
			// Add the last NPC processed.
			if(currentNPC != null)
				script.NPCs.add(currentNPC);
			
			return script;
		}
	}
	
	/**
	 * Grabs an integer from the binary stream.
	 * 
	 * @param data
	 *            the binary stream
	 * @param point
	 *            the current position in the file
	 * @return the next integer
	 */
	private static int getInteger(short[] data, int point)
	{
		// Little-endian. A top byte of 128 or more overflows the int and comes out negative.
		return data[point] + data[point + 1] * 256 + data[point + 2] * 65536 + data[point + 3] * 16777216;
	}
	
	/**
	 * Grabs a signed integer from the binary stream.
	 * 
	 * @param data
	 *            the binary stream
	 * @param point
	 *            the current position in the file
	 * @return the next signed integer
	 */
	private static int getSignedInteger(short[] data, int point)
	{
		int x = getInteger(data, point);
		// An int can never exceed MAX_VALUE, so this branch never runs. Negative values come only
		// from the overflow in getInteger.
		if(x > Integer.MAX_VALUE)
			x = -(x - Integer.MAX_VALUE);
		return x;
	}
	
	/**
	 * Reads a string from the binary data.
	 * 
	 * @param data
	 *            the binary stream
	 * @param point
	 *            the current position in the file
	 * @param length
	 *            the length of the string
	 * @return the string
	 */
	private static String getString(short[] data, int point, int length)
	{
		// Fixed-width field. Zero padding becomes '\0' characters, which the callers remove with
		// trim().
		char[] array = new char[length];
		for(int j = 0; j < length; j++)
		{
			array[j] = (char) data[point + j];
		}
		return new String(array);
	}
}
