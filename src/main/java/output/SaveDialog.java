/*
 * show stores album, artist, title and extension as fragment arguments, which onCreateDialog reads
 * to prefill the field and later to build the path; the listener is kept in a plain field. On Save
 * the typed name is trimmed and joined with the extension, and the resulting OutputFile goes to
 * the listener.
 */
package output;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.galvolix.videocompressos.R;

import java.io.File;

/**
 * Asks for the output file's name, filled with the title. Save hands on an OutputFile in the
 * album's folder of the device's Movies folder; Cancel does nothing.
 */
public class SaveDialog extends DialogFragment {

    public interface OnSaveListener {
        void onSave(OutputFile output);
    }

    /**
     * Not part of the arguments, so a dialog the system restores comes back with it null, which
     * the Save handler checks.
     */
    private OnSaveListener listener;

    /**
     * option is taken and not used.
     */
    public static void show(FragmentManager manager, String album, String artist, String title,
                            String extension, int option, OnSaveListener listener) {
        // Stored as arguments because the fragment framework keeps them when it recreates the
        // dialog.
        Bundle args = new Bundle();
        args.putString("album", album);
        args.putString("artist", artist);
        args.putString("title", title);
        args.putString("extension", extension);
        SaveDialog dialog = new SaveDialog();
        dialog.setArguments(args);
        dialog.listener = listener;
        dialog.show(manager, "SaveDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final EditText name = new EditText(getActivity());
        name.setSingleLine();
        // Prefilled with the title; whatever the user leaves there becomes the name.
        name.setText(args.getString("title"));
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.file_name)
                .setView(name)
                .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String album = args.getString("album");
                        // The album becomes a subfolder of shared Movies; nothing here creates
                        // that folder.
                        File folder = new File(Environment.getExternalStoragePublicDirectory(
                                Environment.DIRECTORY_MOVIES), album);
                        // Trimmed so stray spaces stay out of the name; an empty entry gives a
                        // name of only the dot and extension.
                        String title = name.getText().toString().trim();
                        // The extension argument is expected without its dot, since one is added
                        // here.
                        String path = new File(folder, title + "." + args.getString("extension"))
                                .getPath();
                        if (listener != null) {
                            listener.onSave(new OutputFile(title, args.getString("artist"), album,
                                    path));
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
