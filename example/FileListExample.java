/*
 * Lists the directory named by the first argument in a FileList with Name, Size and Date columns,
 * shows it in a window, and prints the selected paths on double-click.
 */
import gui.filelist.FileList;

import java.nio.file.Paths;
import java.util.Arrays;

import javax.swing.JFrame;

public class FileListExample {
	public static void main(String[] args) throws Exception {
		FileList list = new FileList(true, "Name", "Size", "Date");
		list.loadDir(Paths.get(args[0]));
		list.addDoubleClickActionListener(e -> System.out.println(Arrays.toString(list.getSelectedFiles())));
		JFrame frame = new JFrame("FileList");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.add(list);
		frame.setSize(600, 400);
		frame.setVisible(true);
	}
}
