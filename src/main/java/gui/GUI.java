package gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.io.File;
import java.util.ArrayList;
import java.util.function.Consumer;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import main.DialogBlock;
import main.DialogChoice;
import main.Main;
import main.NPC;
import main.Script;

import wad.Lump;

/**
 * The editor window: lists of the script's NPCs, the selected NPC's pages and the page's choices,
 * the fields of the page and of the selected choice, and the page preview. A second, resizable
 * window shows the same preview.
 */
public class GUI extends JFrame
{
	// The page preview in the main window, and its copy in the preview window.
	public Dialog dialog = new Dialog();
	/**
	 * Every edit repaints both previews through changed(), so the two always show the same page.
	 */
	public Dialog dialogCopy = new Dialog();
	
	/**
	 * Built with the window but shown only from the View menu; a JFrame hides on close by default,
	 * so closing the preview does not end the program.
	 */
	private JFrame preview = new JFrame("Preview");
	/**
	 * One chooser for every menu entry, so each dialog opens where the last one was left; it
	 * starts in the working folder.
	 */
	private JFileChooser chooser = new JFileChooser(".");
	
	// The NPC whose page is shown.
	private NPC npc;
	
	private DefaultListModel<NPC> npcModel = new DefaultListModel<NPC>();
	private DefaultListModel<DialogChoice> choiceModel = new DefaultListModel<DialogChoice>();
	private JList<NPC> npcList = new JList<NPC>(npcModel);
	private JList<DialogBlock> pageList = new JList<DialogBlock>();
	private JList<DialogChoice> choiceList = new JList<DialogChoice>(choiceModel);
	
	// The fields of the NPC and its page.
	private MobjBox actor = new MobjBox();
	private JTextField name = new JTextField(), voice = new JTextField(), panel = new JTextField(), dialogText = new JTextField();
	private MobjBox drop = new MobjBox();
	private MobjBox[] ifItem = { new MobjBox(), new MobjBox(), new MobjBox() };
	private JTextField ifItemGoto = new JTextField();
	
	// The fields of the selected choice.
	private JTextField text = new JTextField(), yes = new JTextField(), no = new JTextField();
	private MobjBox give = new MobjBox(), cost = new MobjBox(), altcost = new MobjBox();
	private JTextField costAmount = new JTextField(), altcostAmount = new JTextField(), link = new JTextField(), log = new JTextField();
	private JCheckBox noDisplayCost = new JCheckBox("no display cost"), showNext = new JCheckBox("show next");
	
	// Set while the fields are filled from the script, so that their listeners write nothing back.
	private boolean filling = false;
	
	public GUI()
	{
		super("Strife dialogue editor " + Main.version);
		// Closing the main window ends the program, even while the preview window is open.
		setDefaultCloseOperation(EXIT_ON_CLOSE);
		
		JMenuBar menu = new JMenuBar();
		JMenu file = new JMenu("File");
		item(file, "New", () -> load(Script.newScript()));
		item(file, "Open script...", () -> { if(choose(false)) load(Main.readScript(chooser.getSelectedFile())); });
		item(file, "Save script...", () -> { if(choose(true)) Main.saveScript(chooser.getSelectedFile()); });
		item(file, "Compile...", () -> { if(choose(true)) Main.compile(chooser.getSelectedFile().getPath()); });
		item(file, "Decompile file...", () -> { if(choose(false)) load(Main.decompile(chooser.getSelectedFile())); });
		item(file, "Decompile lump...", this::decompileLump);
		file.addSeparator();
		item(file, "Exit", () -> System.exit(0));
		menu.add(file);
		JMenu view = new JMenu("View");
		item(view, "Preview window", () -> preview.setVisible(true));
		menu.add(view);
		setJMenuBar(menu);
		
		// The lists, each with its add and remove buttons.
		npcList.addListSelectionListener(e -> { if(!filling && npcList.getSelectedValue() != null) Main.setPage(npcList.getSelectedValue().pages.get(0)); });
		pageList.addListSelectionListener(e -> { if(!filling && pageList.getSelectedValue() != null) Main.setPage(pageList.getSelectedValue()); });
		choiceList.addListSelectionListener(e -> { if(!filling) showChoice(choiceList.getSelectedValue()); });
		JPanel lists = new JPanel(new GridLayout(3, 1));
		lists.add(list("NPCs", npcList, false, () ->
		{
			// Taken from a fresh script so the NPC comes with one blank page and a filled page
			// model.
			NPC added = Script.newScript().NPCs.get(0);
			Main.script.NPCs.add(added);
			Main.setPage(added.pages.get(0));
		}, () ->
		{
			// A script keeps at least one NPC, and an NPC one page, so there is always a page.
			if(Main.script.NPCs.size() > 1)
			{
				// Removes the NPC whose page is shown, which setPage also keeps selected in the
				// list.
				Main.script.NPCs.remove(npc);
				Main.setPage(Main.script.NPCs.get(0).pages.get(0));
			}
		}));
		lists.add(list("Pages", pageList, true, () ->
		{
			// New pages go at the end; setPage rebuilds the page model from npc.pages.
			npc.pages.add(new DialogBlock());
			Main.setPage(npc.pages.get(npc.pages.size() - 1));
		}, () ->
		{
			if(npc.pages.size() > 1)
			{
				// Removes the page shown, not the list selection, though setPage keeps them the
				// same.
				npc.pages.remove(Main.page);
				Main.setPage(npc.pages.get(0));
			}
		}));
		lists.add(list("Choices", choiceList, true, () ->
		{
			// A compiled page holds five choices.
			if(Main.page.choices.size() < 5)
			{
				DialogChoice choice = new DialogChoice();
				Main.page.choices.add(choice);
				// setPage is not called here, so the list model is kept in step with page.choices
				// by hand.
				choiceModel.addElement(choice);
				showChoice(choice);
				changed();
			}
		}, () ->
		{
			DialogChoice choice = choiceList.getSelectedValue();
			if(choice != null)
			{
				Main.page.choices.remove(choice);
				choiceModel.removeElement(choice);
				// The first remaining choice is shown, or blank, disabled fields when none is
				// left.
				showChoice(choiceModel.isEmpty() ? null : choiceModel.get(0));
				changed();
			}
		}));
		
		// Each edit lands in the script at once.
		listen(actor.editor(), () -> npc.actor = actor.getValue(npc.actor));
		listen(name, () -> Main.page.setName(name.getText()));
		listen(voice, () -> Main.page.setVoice(voice.getText()));
		listen(panel, () ->
		{
			Main.page.setPanel(panel.getText());
			// The panel name picks the backdrop, so the backdrop is reloaded on each keystroke.
			Main.updateBackdrop();
		});
		listen(dialogText, () -> Main.page.setDialog(dialogText.getText()));
		listen(drop.editor(), () -> Main.page.drop = drop.getValue(Main.page.drop));
		for(int i = 0; i < 3; i++)
		{
			final int n = i;
			// n is a fresh copy for each pass, so each listener writes its own slot of if_item.
			listen(ifItem[n].editor(), () -> Main.page.if_item[n] = ifItem[n].getValue(Main.page.if_item[n]));
		}
		// While the text is not a number, for example empty midway through retyping, the old goto
		// is kept.
		listen(ifItemGoto, () -> Main.page.if_item_goto = number(ifItemGoto, Main.page.if_item_goto));
		listenChoice(text, c -> c.setText(text.getText()));
		listenChoice(yes, c -> c.setYes(yes.getText()));
		listenChoice(no, c -> c.setNo(no.getText()));
		listenChoice(give.editor(), c -> c.give = give.getValue(c.give));
		listenChoice(cost.editor(), c -> c.cost = cost.getValue(c.cost));
		listenChoice(costAmount, c -> c.cost_check = number(costAmount, c.cost_check));
		listenChoice(altcost.editor(), c -> c.altcost = altcost.getValue(c.altcost));
		listenChoice(altcostAmount, c -> c.altcost_check = number(altcostAmount, c.altcost_check));
		// Links are shown counted from 1 and stored from 0: typing 3 stores 2. The old value is
		// offered as c.link + 1, so text that is not a number leaves the link unchanged.
		listenChoice(link, c -> c.link = number(link, c.link + 1) - 1);
		listenChoice(log, c -> c.log = number(log, c.log));
		// The boxes are disabled while no choice is selected, and a disabled box fires no action,
		// so a choice is selected here.
		noDisplayCost.addActionListener(e -> edited(() -> choiceList.getSelectedValue().noDisplayCost = noDisplayCost.isSelected()));
		showNext.addActionListener(e -> edited(() -> choiceList.getSelectedValue().showNext = showNext.isSelected()));
		
		JPanel fields = new JPanel(new GridLayout(1, 2));
		fields.add(form("Page", "Actor", actor, "Name", name, "Voice", voice, "Panel", panel, "Dialogue", dialogText, "Drop", drop,
				"If item", ifItem[0], "If item 2", ifItem[1], "If item 3", ifItem[2], "Goto", ifItemGoto));
		// An empty label puts the checkbox on its own row under the field it belongs to, in the
		// two-column grid.
		fields.add(form("Choice", "Text", text, "Yes", yes, "No", no, "Give", give, "Cost", row(cost, costAmount), "", noDisplayCost,
				"Altcost", row(altcost, altcostAmount), "Link", link, "", showNext, "Log", log));
		
		// Set before pack so that pack sizes the window around a 640x400 preview.
		dialog.setPreferredSize(new Dimension(640, 400));
		add(lists, BorderLayout.WEST);
		add(dialog, BorderLayout.CENTER);
		add(fields, BorderLayout.SOUTH);
		pack();
		setVisible(true);
		
		dialogCopy.setPreferredSize(new Dimension(640, 400));
		preview.add(dialogCopy);
		preview.pack();
	}
	
	/**
	 * Shows the page: its NPC and the page selected in the lists, its fields and choices filled in,
	 * and both previews repainted.
	 */
	public void setPage(DialogBlock page)
	{
		// Cleared only by showChoice at the end, so showChoice must stay the last step that fills
		// fields, or every later edit would be dropped.
		filling = true;
		npcModel.clear();
		for(NPC n : Main.script.NPCs)
		{
			npcModel.addElement(n);
			// The page must belong to an NPC of the script; otherwise npc keeps the NPC from
			// before.
			if(n.pages.contains(page))
				npc = n;
		}
		npcList.setSelectedValue(npc, true);
		// Rebuilt because pages may have been added or removed since the model was last filled.
		npc.updateModels();
		pageList.setModel(npc.pageModel);
		pageList.setSelectedValue(page, true);
		actor.setValue(npc.actor);
		name.setText(page.getName());
		voice.setText(page.getVoice());
		panel.setText(page.getPanel());
		dialogText.setText(page.getDialog());
		drop.setValue(page.drop);
		for(int i = 0; i < 3; i++)
			ifItem[i].setValue(page.if_item[i]);
		ifItemGoto.setText("" + page.if_item_goto);
		choiceModel.clear();
		for(DialogChoice choice : page.choices)
			choiceModel.addElement(choice);
		showChoice(page.choices.isEmpty() ? null : page.choices.get(0));
		// Runs after filling is cleared and repaints the lists and both previews for the new page.
		changed();
	}
	
	// Selects the choice and fills in its fields; with none they are blank and disabled.
	private void showChoice(DialogChoice choice)
	{
		filling = true;
		choiceList.setSelectedValue(choice, true);
		// With no choice, a blank DialogChoice supplies the default values that the fields show.
		DialogChoice c = choice == null ? new DialogChoice() : choice;
		text.setText(c.getText());
		yes.setText(c.getYes());
		no.setText(c.getNo());
		give.setValue(c.give);
		cost.setValue(c.cost);
		costAmount.setText("" + c.cost_check);
		noDisplayCost.setSelected(c.noDisplayCost);
		altcost.setValue(c.altcost);
		altcostAmount.setText("" + c.altcost_check);
		link.setText("" + (c.link + 1));
		showNext.setSelected(c.showNext);
		log.setText("" + c.log);
		// Disabled fields take no typing, so listenChoice never runs without a selected choice.
		for(JComponent field : new JComponent[] { text, yes, no, give, cost, costAmount, noDisplayCost, altcost, altcostAmount, link, showNext, log })
			field.setEnabled(choice != null);
		filling = false;
	}
	
	// Makes a script the current one and shows its first page. The Decompiler gives null for a
	// file that is not whole blocks; then the current script stays.
	private void load(Script script)
	{
		// A script with no NPC is refused too, because there would be no page to show.
		if(script == null || script.NPCs.isEmpty())
		{
			Main.error("Not a compiled script: its size is not a whole number of 1516-byte blocks, or it holds no page.");
			return;
		}
		Main.script = script;
		Main.setPage(script.NPCs.get(0).pages.get(0));
	}
	
	private void decompileLump()
	{
		ArrayList<Lump> lumps = new ArrayList<Lump>();
		// Only the IWAD's lumps are offered, and any lump whose name begins with SCRIPT matches.
		for(Lump lump : Main.iwad.directory)
			if(lump.name.startsWith("SCRIPT"))
				lumps.add(lump);
		if(lumps.isEmpty())
		{
			Main.error("The IWAD holds no SCRIPT lump.");
			return;
		}
		// Given an array, the dialog offers a drop-down of the lumps by their toString. It gives
		// null when cancelled.
		Object lump = JOptionPane.showInputDialog(this, "Lump:", "Decompile lump", JOptionPane.PLAIN_MESSAGE, null, lumps.toArray(), lumps.get(0));
		if(lump != null)
			load(Main.decompile((Lump) lump));
	}
	
	// Asks for a file to open or save; true when one was chosen.
	private boolean choose(boolean save)
	{
		int answer = save ? chooser.showSaveDialog(this) : chooser.showOpenDialog(this);
		// Cancel and a failed dialog both give false.
		return answer == JFileChooser.APPROVE_OPTION;
	}
	
	// Repaints the lists, whose names may have changed, and both previews.
	private void changed()
	{
		npcList.repaint();
		pageList.repaint();
		choiceList.repaint();
		dialog.repaint();
		dialogCopy.repaint();
	}
	
	private void edited(Runnable edit)
	{
		if(filling)
			return;
		edit.run();
		changed();
	}
	
	private void listen(JTextComponent field, Runnable edit)
	{
		// setText fires a remove and then an insert, so each refill would write twice without the
		// filling guard.
		field.getDocument().addDocumentListener(new DocumentListener()
		{
			public void insertUpdate(DocumentEvent e)
			{
				edited(edit);
			}
			
			public void removeUpdate(DocumentEvent e)
			{
				edited(edit);
			}
			
			public void changedUpdate(DocumentEvent e)
			{
				edited(edit);
			}
		});
	}
	
	private void listenChoice(JTextComponent field, Consumer<DialogChoice> edit)
	{
		// The choice is looked up at each edit, so edits go to whichever choice is selected then.
		listen(field, () -> edit.accept(choiceList.getSelectedValue()));
	}
	
	// The number in the field, or old while it holds none.
	private static int number(JTextField field, int old)
	{
		try
		{
			// Spaces around the number are accepted. A value beyond int range throws too, so the
			// old value stays.
			return Integer.parseInt(field.getText().trim());
		}
		catch(NumberFormatException ex)
		{
			return old;
		}
	}
	
	private static void item(JMenu menu, String label, Runnable action)
	{
		JMenuItem item = new JMenuItem(label);
		item.addActionListener(e -> action.run());
		menu.add(item);
	}
	
	// A titled list with its add and remove buttons; a numbered one shows each entry by its number.
	private static JPanel list(String title, JList<?> list, boolean numbered, Runnable add, Runnable remove)
	{
		list.setFixedCellWidth(180);
		if(numbered)
			list.setCellRenderer(new DefaultListCellRenderer()
			{
				public Component getListCellRendererComponent(JList<?> l, Object value, int index, boolean selected, boolean focus)
				{
					// Numbered from 1, as the choices' links count pages.
					return super.getListCellRendererComponent(l, (index + 1) + ". " + value, index, selected, focus);
				}
			});
		JPanel buttons = new JPanel(new GridLayout(1, 2));
		JButton plus = new JButton("Add");
		plus.addActionListener(e -> add.run());
		JButton minus = new JButton("Remove");
		minus.addActionListener(e -> remove.run());
		buttons.add(plus);
		buttons.add(minus);
		JPanel panel = new JPanel(new BorderLayout());
		panel.setBorder(BorderFactory.createTitledBorder(title));
		panel.add(new JScrollPane(list), BorderLayout.CENTER);
		panel.add(buttons, BorderLayout.SOUTH);
		return panel;
	}
	
	// A titled form of label and field pairs.
	private static JPanel form(String title, Object... pairs)
	{
		// Rows grow with the pairs. The pairs must alternate a String and a Component; an odd
		// count or a wrong type throws.
		JPanel form = new JPanel(new GridLayout(0, 2));
		form.setBorder(BorderFactory.createTitledBorder(title));
		for(int i = 0; i < pairs.length; i += 2)
		{
			form.add(new JLabel((String) pairs[i]));
			form.add((Component) pairs[i + 1]);
		}
		return form;
	}
	
	private static JPanel row(Component left, Component right)
	{
		JPanel row = new JPanel(new GridLayout(1, 2));
		row.add(left);
		row.add(right);
		return row;
	}
}
