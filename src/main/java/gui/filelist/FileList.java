/*
 * Shows the files of one directory in a scrolling, sortable three-column table of name, size and
 * modification time. loadDir lists the directory through every registered filter and builds one
 * row per accepted entry, while the Path behind each row is read back in getSelectedFiles and the
 * Refresh menu item. The dir field holds the last directory loaded, and refresh reuses it. A
 * constructor-installed filter hides directories until removeAllFilters is called.
 */
package gui.filelist;

import gui.util.GuiUtil;
import gui.util.tablemodel.ObjectTableModel;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.ScrollPaneConstants;
import javax.swing.SortOrder;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableRowSorter;

public class FileList extends JScrollPane {
	private static final long serialVersionUID = 1L;

	private JTable fileList;
	private FileTableModel listModel = new FileTableModel();
	private Path dir;
	private JPopupMenu popupMenu;

	/**
	 * Wraps a modification time so the table shows formatted text but sorts by the underlying
	 * time.
	 */
	private class DisplayFileTime implements Comparable<DisplayFileTime> {
		private FileTime ft;
		public DisplayFileTime(FileTime ft) {
			this.ft = ft;
		}
		public String toString() {
			return GuiUtil.formatDate(ft.toMillis());
		}
		@Override
		public int compareTo(DisplayFileTime o) {
			return ft.compareTo(o.ft);
		}
	}

	/**
	 * Wraps a byte count so the table shows formatted text but sorts numerically.
	 */
	private class FileSize implements Comparable<FileSize> {
		private long fs;
		public FileSize(long fs) {
			this.fs = fs;
		}
		@Override
		public int compareTo(FileSize o) {
			// Explicit comparison gives the same order as Long.compare without the overflow that
			// subtracting two longs could cause.
			return (fs<o.fs ? -1 : (fs==o.fs ? 0 : 1));
		}
		public String toString() {
			return GuiUtil.formatBytes(fs);
		}
	}

	private static final DirectoryStream.Filter<Path> NO_DIRS_FILTER = f -> !Files.isDirectory(f);
	/**
	 * Every filter must accept an entry for loadDir to list it.
	 */
	private LinkedList<DirectoryStream.Filter<Path>> filters;

	public Path getDir() {
		return dir;
	}

	public FileList(boolean multiselect, String colName, String colSize, String colDate) {

		fileList = new JTable(listModel) {
			private static final long serialVersionUID = 1L;
			private FileListCellRenderer cr = new FileListCellRenderer(FileList.this);
			@Override
			public String getToolTipText(MouseEvent e) {
				if(fileList.getSelectedRow() > -1) {
					return listModel.getValueAt(fileList.convertRowIndexToModel(fileList.getSelectedRow()), 0).toString();
				}
				return null;
			}
			@Override
			public TableCellRenderer getCellRenderer(int row, int column) {
				if(column == 0) 
					return cr;
				else 
					return super.getCellRenderer(row, column);
			}
		};

		// The model starts with no columns, so these three calls fix the column order that
		// getColumnClass and getColumnCount rely on.
		listModel.addColumn(colName);
		listModel.addColumn(colSize);
		listModel.addColumn(colDate);
		fileList.setShowGrid(false);

		filters = new LinkedList<DirectoryStream.Filter<Path>>();
		addFileFilter(NO_DIRS_FILTER);

		fileList.setOpaque(true);
		fileList.setBackground(Color.WHITE);

		if(multiselect)
			fileList.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		else
			fileList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		fileList.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

		popupMenu = new JPopupMenu();
		final JMenuItem 
		selectAll = new JMenuItem("Select All"),
		invert = new JMenuItem("Invert Selection"),
		selectNone = new JMenuItem("Select None"),
		mRefresh = new JMenuItem("Refresh");

		selectAll.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if(listModel.getRowCount() > 0)
					fileList.setRowSelectionInterval(0, listModel.getRowCount()-1);
			}
		});
		selectNone.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileList.clearSelection();
			}
		});
		mRefresh.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					loadDir(dir);
				} catch (IOException e1) {
					e1.printStackTrace();
				}		
			}
		});
		invert.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Sized to the unselected rows: with 6 rows and rows 1 and 4 selected, it holds 4
				// entries, filled below as [0,2,3,5].
				int invert[] = new int[listModel.getRowCount()-fileList.getSelectedRows().length];
				int k=0;
				for(int i=0; i<listModel.getRowCount();i++) {
					if(!fileList.isRowSelected(i)) {
						invert[k]=i;
						k++;
					}
				}

				fileList.clearSelection();

				// select the previously unselected rows as runs of contiguous intervals
				if(invert.length>0) {
					int index0=invert[0];
					// A gap in the indices closes a run; [0,2,3,5] yields intervals 0-0 and 2-3,
					// and 5-5 is added after the loop.
					for(int i=1;i<invert.length;i++) {
						if(invert[i] != invert[i-1]+1) {
							fileList.getSelectionModel().addSelectionInterval(index0, invert[i-1]);
							index0 = invert[i];
						}
					}
					fileList.getSelectionModel().addSelectionInterval(index0, invert[invert.length-1]);
				}
			}
		});

		popupMenu.add(selectAll);
		popupMenu.add(selectNone);
		popupMenu.add(invert);
		popupMenu.add(mRefresh);

		fileList.add(popupMenu);

		fileList.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {
				if(e.isPopupTrigger())
					openPopup(e);
			}
			public void mousePressed(MouseEvent e) {
				if(e.isPopupTrigger())
					openPopup(e);
			}
			public void mouseExited(MouseEvent e) {
			}
			public void mouseEntered(MouseEvent e) {
			}
			public void mouseClicked(MouseEvent e) {
			}
		});
		fileList.addKeyListener(new KeyListener() {
			public void keyTyped(KeyEvent e) {}
			public void keyReleased(KeyEvent e) {}
			public void keyPressed(KeyEvent e) {
				// Keys with no character, such as arrows, keep their normal table handling.
				if(e.getKeyChar() == KeyEvent.CHAR_UNDEFINED)
					return;
				// Searches downward from the row after the selection, or from row 0 when nothing
				// is selected, for the next name starting with the typed letter in any case; it
				// does not wrap to the top.
				for(int i=fileList.getSelectedRow()+1; i<fileList.getRowCount(); i++)
					if(Character.toUpperCase(fileList.getValueAt(i, 0).toString().charAt(0)) == Character.toUpperCase(e.getKeyChar())) {
						fileList.setRowSelectionInterval(i, i);
						fileList.scrollRectToVisible(fileList.getCellRect(i, 0, false));
						break;
					}
			}
		});
		setViewportView(fileList);
		fileList.setFillsViewportHeight(true);
		// Sorting works through the Comparable wrappers declared by FileTableModel.getColumnClass.
		fileList.setRowSorter(new TableRowSorter<FileTableModel>(listModel));
		fileList.validate();
	}

	private void openPopup(MouseEvent e) {
		popupMenu.show(e.getComponent(), e.getX(), e.getY());
	}

	public void loadDir(Path dir) throws IOException {
		// A null directory leaves the current rows and dir unchanged.
		if(dir == null) return;
		// Rows are cleared before the readability check, so an unreadable directory shows an empty
		// list while still becoming dir.
		listModel.setRowCount(0);
		this.dir = dir;
		if(Files.isReadable(dir)) {
			try (DirectoryStream<Path> stream = Files.newDirectoryStream(	dir, 
					new DirectoryStream.Filter<Path>(){
				@Override
				public boolean accept(Path entry) throws IOException {
					for(DirectoryStream.Filter<Path> f : filters) 
						if(!f.accept(entry)) 
							return false;
					return true;
				}
			})) {

				// An IOException from size or time lookup ends the load and propagates, keeping
				// the rows added so far.
				for(Path f : stream) {
					Vector<Object> vFiles = new Vector<Object>();
					vFiles.add(new FileName(f.getFileName().toString()));
					vFiles.add(new FileSize(Files.size(f)));
					vFiles.add(new DisplayFileTime(Files.getLastModifiedTime(f)));
					// The Path is passed alongside the display values so getSelectedFiles can
					// return it.
					listModel.addRow(f,	vFiles);
				}
			}
		}
	}
	
	/**
	 * Returns null, not an empty array, when nothing is selected; view rows are converted to model
	 * rows so sorting does not change the result.
	 */
	public Path[] getSelectedFiles() {
		int[] rows = fileList.getSelectedRows();
		if(rows.length == 0)
			return null;
		else {
			Path[] f = new Path[rows.length];
			for(int i=0;i<rows.length;i++)
				f[i] = listModel.getValue(fileList.convertRowIndexToModel(rows[i]));
			return f;
		}
	}

	public void refresh() throws IOException {
		loadDir(dir);
	}

	public void addFileFilter(DirectoryStream.Filter<Path> f) {
		if(f==null) return;
		filters.add(f);		
	}
	
	/**
	 * This also drops the directory filter, so later loads list directories too.
	 */
	public void removeAllFilters() {
		filters.clear();
	}

	private class FileTableModel extends ObjectTableModel<Path> {
		private static final long serialVersionUID = 1L;
		private FileTableModel() {
			super(new String[0]);
		}
		@Override
		public boolean isCellEditable(int row, int col) {
			return false;
		}
		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Declaring the wrapper classes lets the row sorter compare cells through their
			// compareTo methods.
			if (columnIndex == 0) {
				return FileName.class;
			} else if (columnIndex == 1) {
				return FileSize.class;
			} else if (columnIndex == 2) {
				return DisplayFileTime.class;
			} else {
				return super.getColumnClass(columnIndex);
			}
		}
	}

	public void addSelectionListener(ListSelectionListener listener) {
		fileList.getSelectionModel().addListSelectionListener(listener);
	}

	/**
	 * Each call adds another listener, and the action receives a null event, so it must not depend
	 * on it.
	 */
	public void addDoubleClickActionListener(final ActionListener action) {
		fileList.addMouseListener(new MouseListener() {
			public void mouseReleased(MouseEvent e) {}	
			public void mousePressed(MouseEvent e) {}
			public void mouseExited(MouseEvent e) {}
			public void mouseEntered(MouseEvent e) {}
			public void mouseClicked(MouseEvent e) {
				if(e.getClickCount() == 2)
					action.actionPerformed(null);
			}
		});
	}

	/**
	 * Matches the three columns added in the constructor.
	 */
	public static int getColumnCount() {
		return 3;
	}

	public JTable getFileTable() {
		return fileList;
	}

	public void clear() {
		listModel.setRowCount(0);
	}

	/**
	 * Returns only the primary sort key, or null when the table is unsorted.
	 */
	public RowSorter.SortKey getSortKey() {
		List<? extends RowSorter.SortKey> keys = fileList.getRowSorter().getSortKeys();
		if(keys.size() > 0)
			return keys.get(0);
		else
			return null;
	}

	/**
	 * The order string is upper-cased and must name a SortOrder constant, so "ascending" works,
	 * while an unknown name throws IllegalArgumentException; an out-of-range column is ignored.
	 */
	public void setSortKey(int column, String order) {
		if(column > -1 && column < getColumnCount())
			fileList.getRowSorter().setSortKeys(Arrays.asList(new RowSorter.SortKey(column, SortOrder.valueOf(order.toUpperCase()))));
	}
}
