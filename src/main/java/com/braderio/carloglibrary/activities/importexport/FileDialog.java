/*
 * Each showDialog call builds a list dialog for currentPath. It shows ".." when there is a parent,
 * then the entries sorted by path; in folder mode it shows only directories. Tapping a folder or
 * ".." dismisses the dialog and reopens it at that folder, and currentPath keeps the change for
 * later calls. Tapping a file notifies the file listeners in the order they were added. In folder
 * mode an OK button reports the folder shown to the directory listeners.
 */
package com.braderio.carloglibrary.activities.importexport;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Browses the folders from a start path. In file mode a tapped file goes to the file listeners; in
 * folder mode the OK button hands the folder shown to the directory listeners.
 */
public class FileDialog {

	/**
	 * Row name that stands for the parent folder and is told apart by name when tapped.
	 */
	private static final String PARENT_DIR = "..";

	public interface FileSelectedListener {
		void fileSelected(File file);
	}

	public interface DirectorySelectedListener {
		void directorySelected(File directory);
	}

	private final Activity activity;
	private final String caption;
	private File currentPath;
	/**
	 * Defaults to false, which is file mode.
	 */
	private boolean selectDirectoryOption;
	private final List<FileSelectedListener> fileListeners = new ArrayList<FileSelectedListener>();
	private final List<DirectorySelectedListener> directoryListeners = new ArrayList<DirectorySelectedListener>();

	public FileDialog(Activity activity, File path, String caption) {
		this.activity = activity;
		this.currentPath = path;
		this.caption = caption;
	}

	public void addFileListener(FileSelectedListener listener) {
		fileListeners.add(listener);
	}

	public void addDirectoryListener(DirectorySelectedListener listener) {
		directoryListeners.add(listener);
	}

	public void setSelectDirectoryOption(boolean selectDirectoryOption) {
		this.selectDirectoryOption = selectDirectoryOption;
	}

	public void showDialog() {
		final List<String> names = new ArrayList<String>();
		if (currentPath.getParentFile() != null) {
			names.add(PARENT_DIR);
		}
		// listFiles returns null when the path cannot be listed; then only ".." is offered.
		File[] entries = currentPath.listFiles();
		if (entries != null) {
			// File sorting compares the path names.
			Arrays.sort(entries);
			for (File entry : entries) {
				if (entry.isDirectory() || !selectDirectoryOption) {
					names.add(entry.getName());
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(caption + ": " + currentPath.getPath())
				.setItems(names.toArray(new String[names.size()]), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String name = names.get(which);
						// The index refers to the names list built above, so ".." resolves to the
						// parent.
						File chosen = PARENT_DIR.equals(name) ? currentPath.getParentFile() : new File(currentPath, name);
						dialog.dismiss();
						// The parent is a directory too, so ".." always navigates up instead of
						// notifying listeners.
						if (chosen.isDirectory()) {
							currentPath = chosen;
							showDialog();
						} else {
							for (FileSelectedListener listener : fileListeners) {
								listener.fileSelected(chosen);
							}
						}
					}
				});
		// OK reports the folder currently shown, not a tapped row.
		if (selectDirectoryOption) {
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					for (DirectorySelectedListener listener : directoryListeners) {
						listener.directorySelected(currentPath);
					}
				}
			});
		}
		builder.show();
	}
}
