/*
 * Renders a file-list cell with the system icon of the file it names, resolving the cell text
 * against the list's current directory.
 */
package gui.filelist;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.filechooser.FileSystemView;
import javax.swing.table.DefaultTableCellRenderer;

public class FileListCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;

	private FileList fileList;

	public FileListCellRenderer(FileList fileList) {
		this.fileList = fileList;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The super call applies the text and the selection and focus colours, so only the icon is
		// added; returning this hands back that same label.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// The cell value must be non-null and hold a name relative to getDir(), or the icon lookup
		// cannot find the file.
		setIcon(FileSystemView.getFileSystemView().getSystemIcon(fileList.getDir().resolve(value.toString()).toFile()));
		return this;
	}
}
