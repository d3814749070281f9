package gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

import main.Main;

import wad.DoomImage;

/**
 * Swing panel that renders the current page into a fixed 320x200 back buffer, then scales that
 * buffer to the panel's size when painting.
 */
public class Dialog extends JPanel
{	
	// The various types of colour remapping used in fonts.
	private final int TRANSLATION_NONE = 0;
	private final int TRANSLATION_GREEN = 1;
	private final int TRANSLATION_WHITE = 2;
	
	// Size of the border used in displaying the
	// dialog panel. Expressed in pixels.
	private final int BORDER = 16;
	
	// The height of the font used to display the dialog strings.
	private final int FONT_HEIGHT = Main.font.font[TRANSLATION_NONE][0].image.getHeight() + 2;
	
	// This stores the background image used for the dialog pane.
	// If this is null, then it is rendered as a blank pane.
	private DoomImage backdrop = null;
	
	// These image-like objects store a buffered 320x200 form of the
	// dialog pane, which is then drawn scaled onto the panel.
	Image backBuffer;
	Graphics bb;
	
	// This is the colour used for shadowing text in rendered dialog panes.
	// Stands for semi-transparent black.
	private final Color shadow = new Color(0, 0, 0, 127);
	
	@Override
	public void addNotify()
			{
		super.addNotify();
		// createImage returns null until the panel has a native peer, so the buffer is made here,
		// after super.addNotify(), and not in a constructor.
		backBuffer = createImage(320, 200);
		bb = backBuffer.getGraphics();
			}
	
	@Override
	public void paint(Graphics g)
	{
		// Nothing is drawn until a page is loaded. The buffer is also left untouched, so the last
		// frame stays on screen.
		if(Main.page == null)
			return;
		
		bb.setColor(Color.WHITE);
		bb.fillRect(0, 0, 320, 200);
		
		// Draw the backdrop, or a shadow behind the dialogue if there is none.
		if(backdrop != null)
			bb.drawImage(backdrop.image, -backdrop.xoffset, -backdrop.yoffset, this);
		else
		{
			// Measure the dialogue without drawing it to size the shadow.
			bb.setColor(shadow);
			// Passing extFlags 1 measures the wrapped dialogue without drawing it. The shadow
			// height follows the text height plus one line and a 10-pixel margin.
			bb.fillRect(BORDER - 2, BORDER - 2, 320 - (BORDER + 14), drawString(bb, Main.page.getDialog(), BORDER + 8, 32, TRANSLATION_NONE, 1).height + FONT_HEIGHT + 10);
		}
		
		// Draw the name.
		drawString(bb, Main.page.getName(), BORDER, BORDER, TRANSLATION_WHITE);
		
		// Draw the dialogue.
		drawString(bb, Main.page.getDialog(), BORDER + 8, 32, TRANSLATION_NONE);
		
		// Draw the choices.
		bb.setColor(shadow);
		// The box holds one row per choice plus the fixed farewell row. Rows step FONT_HEIGHT - 1,
		// so with 3 choices and FONT_HEIGHT 10 the box is 3 + 9 * 4 = 39 pixels tall.
		bb.fillRect(BORDER + 12, 32 + BORDER + 90, 320 - 2 * (BORDER + 12) + 8, 3 + (FONT_HEIGHT - 1) * (Main.page.choices.size() + 1));
		for(int i = 0; i < Main.page.choices.size(); i++)
		{
			// Numbers are right-aligned so that they end at x = BORDER + 38.
			drawString(bb, (i + 1) + ".", BORDER + 38 - getWidth((i + 1) + "."), 32 + BORDER + 92 + (FONT_HEIGHT - 1) * i, TRANSLATION_WHITE);
			// Choice text uses extFlags 2, so it is never word-wrapped and stays on its single
			// row.
			drawString(bb, Main.page.choices.get(i).toString(), BORDER + 52, 32 + BORDER + 92 + (FONT_HEIGHT - 1) * i, TRANSLATION_GREEN, 2);
		}
		// The closing option always takes the number after the last choice, so it is 1 on a page
		// with no choices.
		drawString(bb, (Main.page.choices.size() + 1) + ".", BORDER + 38 - getWidth((Main.page.choices.size() + 1) + "."), 32 + BORDER + 92 + (FONT_HEIGHT - 1) * Main.page.choices.size(), TRANSLATION_WHITE);
		drawString(bb, "Thanks, bye!", BORDER + 52, 32 + BORDER + 92 + (FONT_HEIGHT - 1) * Main.page.choices.size(), TRANSLATION_GREEN);
		
		g.drawImage(backBuffer, 0, 0, getSize().width, getSize().height, 0, 0, 320, 200, Color.CYAN, this);
	}
	
	// Returns the total width of a given string.
	public int getWidth(String s)
	{
		// Glyph lookup is by chr - 33 in an upper-case font. A space or any character below '!'
		// gives a negative index and throws.
		s = s.toUpperCase();
		int w = 0;
		
		char[] c = s.toCharArray();
		
		for(char chr : c)
			w += Main.font.font[TRANSLATION_NONE][chr - 33].image.getWidth();
		
		return w;
	}
	
	// Calls Dialog.drawString with a final 'extFlags' value of 0.
	public void drawString(Graphics g, String s, int x, int y, int translation)
	{
		drawString(g, s, x, y, translation, 0);
	}
	
	// Draws a given string on the dialog pane.
	// extFlags: 1 = measure only, without drawing; 2 = no automatic word wrapping.
	public Dimension drawString(Graphics g, String s, int x, int y, int translation, int extFlags)
	{
		// Work out some application specific variables.
		boolean drawChars = true, autoWrapNewLines = true;
		
		// extFlags is treated as a bit set: subtract 2 for no-wrap, then 1 for measure-only.
		// Values above 3 act like 3.
		if(extFlags >= 2)
		{
			autoWrapNewLines = false;
			extFlags -= 2;
		}
		
		if(extFlags >= 1)
		{
			drawChars = false;
			extFlags -= 1;
		}
		
		s = s.toUpperCase();
		char[] c = s.toCharArray();
		int xx = x, yy = y;
		
		int counter = 0;
		for(char chr : c)
		{
			if(chr == ' ')
			{
				// If a space would leave the pen within 21 pixels of x = 304, it breaks the line
				// instead of advancing. This break happens even when wrapping is turned off.
				if(xx + 5 + 16 >= 304)
				{
					// Next line if at edge of pane.
					yy += FONT_HEIGHT;
					xx = x;
				}
				else
				{
					xx += 5;
					// The next word is looked ahead so the line breaks before a word that would
					// pass x = 298, rather than partway through it.
					String more = s.substring(counter + 1);
					if(more.indexOf(' ') != -1)
						more = more.substring(0, more.indexOf(' '));
					if(more.indexOf('\n') != -1)
						more = more.substring(0, more.indexOf('\n'));
					
					if(xx + getWidth(more) > 298 && autoWrapNewLines)
					{
						yy += FONT_HEIGHT;
						xx = x;
					}
				}
			}
			else
				if(chr == '\n')
				{
					yy += FONT_HEIGHT;
					xx = x;
				}
				else
				{
					// Draw the character...
					DoomImage image = Main.font.font[translation][chr - 33];
					
					// Perform necessary line breaks and spacing.
					if(xx + image.image.getWidth() > 298 && autoWrapNewLines)
					{
						yy += FONT_HEIGHT;
						xx = x;
					}
					
					if(drawChars)
						g.drawImage(image.image, xx - image.xoffset, yy - image.yoffset, this);
					
					xx += image.image.getWidth();
				}
			counter++;
		}
		
		// Return the size of the rendered text.
		return new Dimension(320, yy - y + FONT_HEIGHT);
	}
	
	// Sets the backdrop of the dialog panel. This accepts a patch data array.
	public void setBackdrop(short[] data)
	{
		// Patch header layout: little-endian 16-bit width, height, x offset and y offset, followed
		// by one 32-bit column offset per column, starting at byte 8.
		int width = data[0] + data[1] * 256;
		int height = data[2] + data[3] * 256;
		int point = 8;
		
		int[] columns = new int[width];
		
		int i;
		for(i = 0; i < width; i++)
		{
			columns[i] = data[point] + data[point + 1] * 256 + data[point + 2] * 65536 + data[point + 3] * 16777216;
			point += 4;
		}
		
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D drawable = img.createGraphics();
		
		i = 0;
		while(point < data.length)
		{
			// A 255 top byte ends a column's posts. The read then jumps to the next column's
			// recorded offset and stops after the last column.
			if(data[point] == 255)
			{
				i++;
				if(i == width)
					break;
				point = columns[i];
			}
			else
			{
				int top = data[point];
				short length = data[point + 1];
				// Skips the top and length bytes plus one padding byte before the pixels. The
				// point++ after the loop skips the trailing padding byte.
				point += 3;
				for(int a = 0; a < length; a++)
				{
					short colour = data[point];
					drawable.setColor(Main.playpal.palette[colour]);
					drawable.drawLine(i, top, i, top);
					top++;
					point++;
				}
				point++;
			}
		}
		
		backdrop = new DoomImage(img);
		backdrop.xoffset = data[4] + data[5] * 256;
		// The offsets are 16-bit two's complement. Values above 65215 are taken as negative, so
		// 65534 becomes -2.
		if(backdrop.xoffset > 65215)
			backdrop.xoffset = -(65536 - backdrop.xoffset);
		backdrop.yoffset = data[6] + data[7] * 256;
		if(backdrop.yoffset > 65215)
			backdrop.yoffset = -(65536 - backdrop.yoffset);
		
		repaint();
	}
	
	// Removes the backdrop, forcing a draw-only-the-dialogue panel render of the pane.
	public void removeBackdrop()
	{
		backdrop = null;
		repaint();
	}
}
