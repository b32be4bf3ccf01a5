/*
 * Tests FileList against a temporary directory holding four files and one subdirectory, reading
 * results back through the JTable it exposes. Each test starts from a fresh list loaded by setUp.
 */
package gui.filelist;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SortOrder;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileListTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Path dir;
	private FileList list;
	private JTable table;

	@Before
	public void setUp() throws Exception {
		dir = tmp.getRoot().toPath();
		// Sizes of 5000, 3, 2000 and 10 bytes make size order differ from name order: descending
		// gives a.txt, c.log, C.md, b.TXT.
		Files.write(dir.resolve("a.txt"), new byte[5000]);
		Files.write(dir.resolve("b.TXT"), new byte[3]);
		Files.write(dir.resolve("c.log"), new byte[2000]);
		Files.write(dir.resolve("C.md"), new byte[10]);
		// A fixed local time makes the Date column format to a known string in any time zone.
		Files.setLastModifiedTime(dir.resolve("C.md"), FileTime.from(LocalDateTime.of(2020, 1, 2, 3, 4).atZone(ZoneId.systemDefault()).toInstant()));
		Files.createDirectory(dir.resolve("sub"));
		list = new FileList(true, "Name", "Size", "Date");
		table = list.getFileTable();
		list.loadDir(dir);
	}

	/**
	 * Keyed by the displayed name; the value is the displayed size and date strings.
	 */
	private Map<String, String[]> rows() {
		Map<String, String[]> rows = new HashMap<String, String[]>();
		for(int i=0; i<table.getRowCount(); i++)
			rows.put(table.getValueAt(i, 0).toString(), new String[] {table.getValueAt(i, 1).toString(), table.getValueAt(i, 2).toString()});
		return rows;
	}

	private String name(int row) {
		return table.getValueAt(row, 0).toString();
	}

	/**
	 * Searches the popup menus attached to the table, casting every popup child to JMenuItem, and
	 * fails with the wanted text when none matches.
	 */
	private JMenuItem menuItem(String text) {
		for(Component c : table.getComponents())
			if(c instanceof JPopupMenu)
				for(Component item : ((JPopupMenu) c).getComponents())
					if(((JMenuItem) item).getText().equals(text))
						return (JMenuItem) item;
		throw new AssertionError(text);
	}

	@Test
	public void loadDirListsFilesWithSizeAndDate() throws Exception {
		Map<String, String[]> rows = rows();
		assertEquals(4, rows.size());
		assertFalse(rows.containsKey("sub"));
		assertEquals("3 B", rows.get("b.TXT")[0]);
		// 5000/1024 is about 4.88, shown with one decimal; the character class accepts either
		// decimal separator, since formatting follows the locale.
		assertTrue(rows.get("a.txt")[0].matches("4[.,]9 KB"));
		assertEquals("2020-01-02 03:04", rows.get("C.md")[1]);
		// Passing null is expected to keep the current four rows.
		list.loadDir(null);
		assertEquals(4, table.getRowCount());
		list.clear();
		assertEquals(0, table.getRowCount());
	}

	@Test
	public void refreshAndMenuRefreshPickUpNewFiles() throws Exception {
		Files.write(dir.resolve("new1"), new byte[1]);
		list.refresh();
		assertTrue(rows().containsKey("new1"));
		Files.write(dir.resolve("new2"), new byte[1]);
		menuItem("Refresh").doClick();
		// Four original files plus new1 and new2.
		assertEquals(6, table.getRowCount());
		for(int i=0; i<table.getRowCount(); i++)
			if(name(i).equals("new2"))
				table.setRowSelectionInterval(i, i);
		assertArrayEquals(new Path[] {dir.resolve("new2")}, list.getSelectedFiles());
	}

	@Test
	public void filters() throws Exception {
		list.addFileFilter(f -> f.getFileName().toString().toLowerCase().endsWith(".txt"));
		// A null filter is expected to be accepted without breaking the listing.
		list.addFileFilter(null);
		list.refresh();
		assertEquals(rows().keySet(), new HashSet<String>(Arrays.asList("a.txt", "b.TXT")));
		list.removeAllFilters();
		list.refresh();
		// Removing all filters also drops whatever kept sub out, so five rows show.
		assertTrue(rows().containsKey("sub"));
		assertEquals(5, table.getRowCount());
	}

	@Test
	public void nameColumnRendersNameWithIcon() {
		JLabel label = (JLabel) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0);
		assertEquals(name(0), label.getText());
		assertNotNull(label.getIcon());
	}

	@Test
	public void sorting() {
		// Column 1 is Size.
		list.setSortKey(1, "descending");
		assertEquals("a.txt c.log C.md b.TXT", name(0) + " " + name(1) + " " + name(2) + " " + name(3));
		assertEquals(1, list.getSortKey().getColumn());
		assertEquals(SortOrder.DESCENDING, list.getSortKey().getSortOrder());
		// Column 3 lies past the three columns, so the sort key is expected to stay on column 1.
		list.setSortKey(3, "ascending");
		assertEquals(1, list.getSortKey().getColumn());
		list.setSortKey(0, "ascending");
		// Names sort ignoring case.
		assertEquals("a.txt b.TXT c.log C.md", name(0) + " " + name(1) + " " + name(2) + " " + name(3));
	}

	@Test
	public void selectedFilesAndToolTipFollowTheSortedView() {
		// Nothing selected yields null, not an empty array.
		assertNull(list.getSelectedFiles());
		list.setSortKey(1, "descending");
		// Row 0 is a view index; the selected path must come from the sorted row, not model row 0.
		table.setRowSelectionInterval(0, 0);
		assertArrayEquals(new Path[] {dir.resolve("a.txt")}, list.getSelectedFiles());
		assertEquals("a.txt", table.getToolTipText(null));
		list.setSortKey(1, "ascending");
		table.setRowSelectionInterval(0, 0);
		assertArrayEquals(new Path[] {dir.resolve("b.TXT")}, list.getSelectedFiles());
		assertEquals("b.TXT", table.getToolTipText(null));
	}

	@Test
	public void popupMenuSelections() {
		menuItem("Select All").doClick();
		assertEquals(4, table.getSelectedRowCount());
		menuItem("Select None").doClick();
		assertEquals(0, table.getSelectedRowCount());
		table.setRowSelectionInterval(1, 1);
		menuItem("Invert Selection").doClick();
		assertArrayEquals(new int[] {0, 2, 3}, table.getSelectedRows());
		list.clear();
		menuItem("Select All").doClick();
		assertEquals(0, table.getSelectedRowCount());
	}

	@Test
	public void typeAheadSelectsNextRowWithThatLetter() {
		list.setSortKey(0, "ascending");
		// Sorted order is a.txt, b.TXT, c.log, C.md: "C" lands on c.log ignoring case, then "c"
		// advances to the next match, C.md.
		for(char c : "Cc".toCharArray()) {
			for(KeyListener l : table.getKeyListeners())
				l.keyPressed(new KeyEvent(table, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.getExtendedKeyCodeForChar(c), c));
		}
		assertEquals("C.md", name(table.getSelectedRow()));
	}

	@Test
	public void doubleClickRunsAction() {
		int[] runs = {0};
		list.addDoubleClickActionListener(e -> runs[0]++);
		// A single click at (5,5) must not run the action; a click count of 2 must run it exactly
		// once.
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		assertEquals(0, runs[0]);
		table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
		assertEquals(1, runs[0]);
	}

	@Test
	public void fileName() {
		// FileName compares ignoring case; getExt returns the text after the last dot, or null
		// when there is no dot.
		assertEquals(0, new FileName("Read.ME").compareTo(new FileName("read.me")));
		assertTrue(new FileName("a").compareTo(new FileName("B")) < 0);
		assertEquals("gz", new FileName("x.tar.gz").getExt());
		assertNull(new FileName("README").getExt());
	}
}
