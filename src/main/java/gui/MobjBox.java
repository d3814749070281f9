package gui;

import javax.swing.JComboBox;
import javax.swing.JTextField;

import main.Main;

/**
 * An actor or item number, shown by its name from the config's mobj list: the list index is the
 * number, no selection is -1 ('none'), and a typed number that the list does not name is kept.
 */
public class MobjBox extends JComboBox<String>
{
	public MobjBox()
	{
		// The names are copied once, so the config's mobj list must be read before the first box
		// is made, and names added later do not show.
		super(Main.configuration.mobj.toArray(new String[0]));
		setEditable(true);
	}
	
	// The field that is typed in and that shows the selected name.
	public JTextField editor()
	{
		return (JTextField) getEditor().getEditorComponent();
	}
	
	// The number shown, or old when the text is neither a name nor a number.
	public int getValue(int old)
	{
		String text = editor().getText();
		// Text that matches a name gives that name's index, even when the text is a number.
		int index = Main.configuration.mobj.indexOf(text);
		if(index != -1)
			return index;
		// Blank text gives -1, which is none.
		if(text.trim().equals(""))
			return -1;
		try
		{
			return Integer.parseInt(text.trim());
		}
		catch(NumberFormatException ex)
		{
			return old;
		}
	}
	
	public void setValue(int value)
	{
		if(value >= 0 && value < getItemCount())
			setSelectedIndex(value);
		else if(value == -1)
			setSelectedIndex(-1);
		else
			setSelectedItem(String.valueOf(value));
	}
}
