/*
 * Table model that keeps a parallel list of backing objects, one per row, so a row index maps back
 * to its object.
 */
package gui.util.tablemodel;

import java.util.Vector;

import javax.swing.table.DefaultTableModel;

public class ObjectTableModel<T> extends DefaultTableModel {
	private static final long serialVersionUID = 1L;

	private Vector<T> objects = new Vector<T>();

	public ObjectTableModel(String[] columnNames) {
		super(columnNames, 0);
	}

	public void addRow(T object, Vector<Object> row) {
		objects.add(object);
		addRow(row);
	}

	public T getValue(int row) {
		return objects.get(row);
	}

	@Override
	public void setRowCount(int rowCount) {
		// Resizing objects with the rows keeps both lists the same length; growing pads objects
		// with nulls.
		objects.setSize(rowCount);
		super.setRowCount(rowCount);
	}
}
