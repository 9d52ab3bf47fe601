/*
 * Bottom-sheet dialog offering photograph, photo album and cancel buttons. The Builder creates the
 * dialog in its constructor and collects the click listeners. create then inflates the layout,
 * stretches the window to screen width at the bottom and wires each listener to its button.
 * Listeners must be set before create, because create reads them only once.
 */
package com.belmera.afterdrivingdriver.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.belmera.afterdrivingdriver.R;
import com.belmera.afterdrivingdriver.utils.GraphicUtils;

public class PhotoSelectedDialog  extends Dialog {
	public PhotoSelectedDialog(Context context) {
		super(context);
	}

	public PhotoSelectedDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	public static class Builder {

		private Context context;
		private View contentView;

		private DialogInterface.OnClickListener photographButtonClickListener;
		private DialogInterface.OnClickListener photoAlbumButtonClickListener;
		private DialogInterface.OnClickListener cancelButtonClickListener;

		/**
		 * A single instance is created with the Dialog style, so getDialog returns the same object
		 * before and after create.
		 */
		private final PhotoSelectedDialog dialog;

		public Builder(Context context) {
			this.context = context;
			dialog = new PhotoSelectedDialog(context, R.style.Dialog);
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public PhotoSelectedDialog  getDialog(){
			return dialog;
		}
		public Builder setPhotographButton(
				DialogInterface.OnClickListener listener) {
			this.photographButtonClickListener = listener;
			return this;
		}
		public Builder setPhotoAlbumButton(
				DialogInterface.OnClickListener listener) {
			this.photoAlbumButtonClickListener = listener;
			return this;
		}
		public Builder setCancelButton(
				DialogInterface.OnClickListener listener) {
			this.cancelButtonClickListener = listener;
			return this;
		}

		public PhotoSelectedDialog  create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(R.layout.dialog_selecting_photograph, null);

			dialog.setContentView(layout);

			/**
			 * set the dialog window width
			 */
			Window window = dialog.getWindow();
			WindowManager.LayoutParams wl = window.getAttributes();
			// Full screen width, wrapped height and bottom gravity make the window span the bottom
			// edge.
			wl.width = GraphicUtils.getScreenWidth(context);
			wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			window.setGravity(Gravity.BOTTOM);
			window.setAttributes(wl);

			// set the photograph button
			if (photographButtonClickListener != null) {
				((Button) layout.findViewById(R.id.bt_photograph))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// All three buttons report BUTTON_POSITIVE, so one listener shared
								// by several buttons cannot tell them apart. None of them
								// dismisses the dialog, so that is left to the listener.
								photographButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_POSITIVE);
							}
						});
			}

			// set the photo album button
			if (photoAlbumButtonClickListener != null) {
				((Button) layout.findViewById(R.id.bt_photoAlbum))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								photoAlbumButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_POSITIVE);
							}
						});
			}
			// set the cancel button
			if (cancelButtonClickListener != null) {
				((Button) layout.findViewById(R.id.bt_cancel))
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								cancelButtonClickListener.onClick(dialog,
										DialogInterface.BUTTON_POSITIVE);
							}
						});
			}
			// Calling create again re-inflates the layout into this same dialog, replacing the
			// earlier content.
			return dialog;
		}
	}
}
