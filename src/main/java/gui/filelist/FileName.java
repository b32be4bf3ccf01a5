/*
 * Holds a file name for table cells, showing it as is and ordering names case-insensitively.
 */
package gui.filelist;

public class FileName implements Comparable<FileName>{
	private String fileName;
	public FileName(String fileName) {
		this.fileName = fileName;
	}
	@Override
	public int compareTo(FileName o) {
		return fileName.compareToIgnoreCase(o.fileName);
	}
	@Override
	public String toString() {
		return fileName;
	}
	/**
	 * Takes text after the last dot; returns null without one.
	 */
	public String getExt() {
		int k = fileName.lastIndexOf('.');
		if(k > -1) {
			return fileName.substring(k+1);
		}
		return null;
	}
}
