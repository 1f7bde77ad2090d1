/*
 * Builds a two-button alert dialog from the arguments that newInstance stores; callers assign
 * posListener on the returned fragment before it is shown, because onCreateDialog reads the field
 * when the dialog is built.
 */
package com.velrinix;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

/**
 * A confirm dialog. The positive button runs posListener; the negative button only closes the
 * dialog.
 */
public class AlertDialogFragment extends DialogFragment {

	/**
	 * Not kept in the arguments Bundle, so it lives only on this instance; when it is null the
	 * positive button just closes the dialog.
	 */
	public DialogInterface.OnClickListener posListener;

	public static AlertDialogFragment newInstance(String title, String message, int iconId, String positiveText, String negativeText) {
		AlertDialogFragment fragment = new AlertDialogFragment();
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		args.putInt("iconId", iconId);
		args.putString("positiveText", positiveText);
		args.putString("negativeText", negativeText);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments();
		return new AlertDialog.Builder(getActivity())
			.setTitle(args.getString("title"))
			.setMessage(args.getString("message"))
			.setIcon(args.getInt("iconId"))
			.setPositiveButton(args.getString("positiveText"), posListener)
			.setNegativeButton(args.getString("negativeText"), null)
			.create();
	}
}
