/*
 * Builds the app's dialogs from layout resources and manages one toast-like Dialog kept in the
 * static toastDialog field. Each create method returns a new Dialog that nothing here shows, so
 * callers must call show(). Only the cancel buttons and the location ok button dismiss a dialog;
 * DialogCallback handlers run by other buttons leave it open. showToast reuses toastDialog while
 * it is showing and replaces it otherwise. dismissToastAfter and dismissDialog clear that field,
 * locking on the class around the final null check and reset, and showToastFor chains showToast
 * then dismissToastAfter.
 */
package com.torrinia.system.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.torrinia.system.R;

public class DialogHelper {
	/**
	 * Shared by all the static toast methods; null means no toast is held, and showToast may
	 * replace it.
	 */
	static Dialog toastDialog;

	/**
	 * Each of the two buttons runs its own callback when that callback is non-null, and neither
	 * button dismisses the dialog. Only outside touches are blocked, so back still cancels it
	 * under Dialog's default cancelable setting.
	 */
	public static Dialog createEditHeadDialog(Context context,
			final DialogCallback localListener,
			final DialogCallback photoListener) {
		final Dialog dialog = new Dialog(context, R.style.myDialog);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_edit_head);

		TextView localHead = (TextView) dialog.findViewById(R.id.bt_local_head);
		TextView photoHead = (TextView) dialog
				.findViewById(R.id.bt_photograph_head);
		localHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (localListener != null)
					localListener.onAction();
			}
		});
		photoHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (photoListener != null)
					photoListener.onAction();
			}
		});
		return dialog;
	}

	/**
	 * Cancel only dismisses; ok only runs callback (skipped when null) and leaves the dialog open.
	 * With back and outside touches disabled, cancel or code in the callback is needed to close
	 * it.
	 */
	public static Dialog createConfirmDialog(Context context, String content,
			final DialogCallback callback) {
		final Dialog dialog = new Dialog(context, R.style.myDialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_confirm);

		TextView tv = (TextView) dialog.findViewById(R.id.tv_dialog);
		tv.setText(content);
		TextView cancel = (TextView) dialog.findViewById(R.id.tv_dialog_cancel);
		TextView ok = (TextView) dialog.findViewById(R.id.tv_dialog_ok);

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (callback != null)
					callback.onAction();
			}
		});
		return dialog;
	}

	/**
	 * Shows the three given strings in their own text views; ok is the only control and just
	 * dismisses, since back and outside touches are disabled.
	 */
	public static Dialog createLocationDialog(Context context, String capital,
			String city, String area) {
		final Dialog dialog = new Dialog(context, R.style.myDialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_location);

		TextView tvCapital = (TextView) dialog.findViewById(R.id.tv_dialog_capital);
		tvCapital.setText(capital);
		TextView tvCity = (TextView) dialog.findViewById(R.id.tv_dialog_city);
		tvCity.setText(city);
		TextView tvArea = (TextView) dialog.findViewById(R.id.tv_dialog_area);
		tvArea.setText(area);

		TextView ok = (TextView) dialog.findViewById(R.id.tv_dialog_ok);

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		return dialog;
	}

	/**
	 * Unlike createConfirmDialog, ok calls callback with no null check, so callback must be
	 * non-null by the time ok is pressed or a NullPointerException follows. Cancel dismisses; ok
	 * leaves the dialog open.
	 */
	public static Dialog createCouponDialog(Context context, String point,
			String havepoint, String time, final DialogCallback callback) {
		final Dialog dialog = new Dialog(context, R.style.myDialog);
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(R.layout.dialog_get_coupon);

		TextView tvPoint = (TextView) dialog.findViewById(R.id.tv_dialog_needpoint);
		tvPoint.setText(point);
		TextView tvTime = (TextView) dialog.findViewById(R.id.tv_dialog_time);
		tvTime.setText(time);
		TextView tvHavePoint = (TextView) dialog.findViewById(R.id.tv_dialog_havepoint);
		tvHavePoint.setText(havepoint);
		
		TextView ok = (TextView) dialog.findViewById(R.id.tv_dialog_ok);
		TextView cancel = (TextView) dialog.findViewById(R.id.tv_dialog_cancel);
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				callback.onAction();
			}
		});
		return dialog;
	}

	/**
	 * The unlocked test skips locking when no toast is held, and the locked test stops a caller
	 * that lost the race from calling dismiss on null. Unlike dismissToastAfter, this dismisses
	 * even a toast that is no longer showing.
	 */
	public static void dismissDialog() {
		if (toastDialog != null)
			synchronized (DialogHelper.class) {
				if (toastDialog != null) {
					toastDialog.dismiss();
					toastDialog = null;
				}
			}
	}

	/**
	 * Posts to the toast's message view, so the runnable runs on the UI thread after millis ms; if
	 * no toast is held now, nothing is scheduled. The field is read when the runnable runs, so it
	 * ends whichever toast is current then. For example, showToast 1500 ms into a 2000 ms delay
	 * only changes the text, and the same toast still closes at 2000 ms.
	 */
	public static void dismissToastAfter(long millis) {
		if (toastDialog != null) {
			TextView textView = (TextView) toastDialog
					.findViewById(R.id.toast_msg);
			textView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (toastDialog != null) {
						synchronized (DialogHelper.class) {
							// Skips a toast that was already hidden. Exceptions from dismiss are
							// ignored, and the toast is let go either way.
							if (toastDialog != null && toastDialog.isShowing()) {
								try {
									toastDialog.dismiss();
								} catch (Exception e) {

								}
								toastDialog = null;
							}
						}
					}

				}
			}, millis);
		}

	}

	/**
	 * If a toast is showing, only its text changes and context is ignored. Otherwise a new toast is
	 * built and shown, and one that no longer shows is let go.
	 */
	public static void showToast(String message, Context context) {
		if (toastDialog != null && toastDialog.isShowing())
			((TextView) (toastDialog.findViewById(R.id.toast_msg)))
					.setText(message);
		else {
			toastDialog = new Dialog(context, R.style.myToast);
			// Back cannot close the toast, so it stays until dismissDialog or dismissToastAfter
			// runs; showToast alone never hides it.
			toastDialog.setCancelable(false);
			toastDialog.setCanceledOnTouchOutside(false);
			toastDialog.setContentView(R.layout.toast_layout);

			// no dimming, and touches pass through to the window behind
			WindowManager.LayoutParams attributes = toastDialog.getWindow()
					.getAttributes();
			attributes.dimAmount = 0.0F;
			// OR keeps the flags the window already has; NOT_FOCUSABLE also leaves key input and
			// the soft keyboard with the window behind.
			attributes.flags = attributes.flags
					| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
					| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
			// Pushes the edited attributes back to the window before show.
			toastDialog.getWindow().setAttributes(attributes);
			((TextView) (toastDialog.findViewById(R.id.toast_msg)))
					.setText(message);
			toastDialog.show();
		}
	}

	/**
	 * Example: a call with 2000 shows or updates the toast and schedules its end 2000 ms later. A
	 * second call while it shows adds another timer; the earlier timer closes the toast, and the
	 * later one finds the field null and does nothing unless a new toast has been made meanwhile.
	 */
	public static void showToastFor(String message, Context context,
			long millis) {
		showToast(message, context);
		dismissToastAfter(millis);
	}

	/**
	 * Single-method callback run by the ok or head buttons; it gets no reference to the dialog, so
	 * a handler that must close it needs its own reference.
	 */
	public interface DialogCallback {
		public void onAction();
	}
}
