/*
 * Shows a dialog listing the writable entries of the directory named by the "dir" argument, and
 * lets the user walk the tree one dialog at a time. onCreateDialog builds the list. Clicking an
 * entry either asks to confirm a file, when the "getFile" argument is true, or opens a new
 * FileBrowserFragment for the clicked path and passes on the arguments and the listener. The
 * choice reaches the caller only through FileSelectListener, so setListener must be called before
 * the user picks. The listener is held only in a field, not in the arguments, so a fragment the
 * system recreates has none.
 */
package app.sheets;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.minono.mylist.R;

import java.io.File;
import java.util.Arrays;

public class FileBrowserFragment extends DialogFragment {
    /**
     * Receives the chosen folder or file; while null, selections are dropped without notice.
     */
    private FileSelectListener listener;
    /**
     * Set in onCreateDialog and read later by the click handlers to build child and parent paths.
     */
    private File currentDir;
    /**
     * The click handler maps the clicked index back to a name through this array, so it must match
     * the dialog items in order.
     */
    private CharSequence[] items;

    /**
     * Filter for File.list that keeps an entry only when the process can write to it.
     */
    private static boolean canWriteFile(File dir, String fileName) {
        File file = new File(dir.getPath() + "/" + fileName);
        return file.canWrite();
    }

    /**
     * Same check as canWriteFile, used with listFiles, so any writable child is kept, file or
     * directory alike.
     */
    private static boolean canWriteDir(File dir, String fileName) {
        File file = new File(dir.getPath() + "/" + fileName);
        return file.canWrite();
    }

    /**
     * Arguments are swapped so newer entries sort first: with lastModified 200 for file1 and 100
     * for file2, Long.compare(100, 200) is negative and file1 comes first.
     */
    private static int compareByLastModified(File file1, File file2) {
        return Long.compare(file2.lastModified(), file1.lastModified());
    }

    @Override
    public Dialog onCreateDialog(Bundle bundle) {
        // Without an argument bundle the path is empty, and "getFile" defaults to false, which
        // puts the dialog in folder-picking mode.
        String initPath = getArguments() == null ? "" : getArguments().getString("dir");
        final boolean getFile = getArguments() != null && getArguments().getBoolean("getFile", false);
        currentDir = new File(initPath);
        // Holds names only, in the order File.list returns them; they are shown only when the
        // parent is not writable.
        final String[] flsName = currentDir.list((dir, name) -> canWriteFile(dir, name));
        final File[] directories = currentDir.listFiles((dir, name) -> canWriteDir(dir, name));
        if (directories != null) {
            // Only this array is sorted; flsName keeps the filesystem order.
            Arrays.sort(directories, (file1, file2) -> compareByLastModified(file1, file2));
        }

        int index = 0;
        if (directories != null) {
            // With a writable parent the list is ".." followed by the sorted entries; otherwise it
            // falls back to the unsorted names from flsName, with no entry leading up.
            if (currentDir.getParentFile().canWrite()) {
                items = new CharSequence[directories.length + 1];
                items[index++] = "..";
                for (File dir : directories) {
                    items[index++] = dir.getName();
                }
            } else {
                items = flsName;
            }
        } else {
            // listFiles returns null when currentDir is not a listable directory, and the dialog
            // then shows an empty list.
            items = new CharSequence[0];
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FileBrowserFragment fragment = new FileBrowserFragment();
                        String path;
                        // The ".." label leads to the parent path; any other label is joined to
                        // the current path with a slash.
                        if (String.valueOf(items[which]).equals("..")) {
                            path = currentDir.getParent();
                        } else {
                            path = currentDir.getPath() + "/" + String.valueOf(items[which]);
                        }
                        final File selectedFile = new File(path);
                        // A confirmation appears only in file mode and only for an existing
                        // regular file; every other click opens another browser level.
                        if (getFile && selectedFile.exists() && selectedFile.isFile()) {
                            new MessageDialogBuilder(getActivity(), R.style.AppTheme)
                                    .setTitle(R.string.preference_select_music)
                                    .setMessage(selectedFile.getName())
                                    .setNegativeButton(android.R.string.cancel,
                                            null)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (listener != null) {
                                                // Splits the path by trimming the name's length off
                                                // the end, so the directory keeps its trailing
                                                // slash: "/m/songs/a.mp3" gives "/m/songs/" and
                                                // "a.mp3".
                                                listener.onFileSelected(selectedFile.getPath()
                                                                .substring(0, selectedFile.getPath().length() - selectedFile.getName().length()),
                                                        selectedFile.getName());
                                            }
                                        }
                                    })
                                    .show();
                        } else {
                            // Copying the old arguments carries "getFile" into the next level;
                            // only "dir" is replaced.
                            Bundle bundle = getArguments() == null ? new Bundle() : new Bundle(getArguments());
                            bundle.putString("dir", path);
                            fragment.setArguments(bundle);
                            if (listener != null) fragment.setListener(listener);
                            fragment.show(FileBrowserFragment.this.getParentFragmentManager(), null);
                        }
                    }
                })
                .setTitle(getString(R.string.current_directory) + ": \n" + currentDir.getName())
                .setNegativeButton(android.R.string.cancel, null);
        // In file mode there is no button for the current folder, so a file must be tapped.
        if (!getFile) {
            builder.setPositiveButton(R.string.select_folder, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (listener != null) {
                        // Reports the full folder path plus its last name component, whereas the
                        // file case passes the containing directory first.
                        listener.onFileSelected(currentDir.getPath(), currentDir.getName());
                    }
                }
            });
        }

        AlertDialog dialog = builder.create();
        ListView listView = dialog.getListView();
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setDividerHeight(2);
        return dialog;
    }

    public void setListener(FileSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setCancelable(true);
    }

    public interface FileSelectListener {
        void onFileSelected(String filePath, String fileName);
    }
}
