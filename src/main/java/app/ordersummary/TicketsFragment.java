/*
 * Lists the user's stored tickets from a content-provider cursor and lets the user open one,
 * select non-active ones to delete or to resend their receipt, or delete all expired tickets from
 * the options menu. onCreateView builds the adapter from the injected fields and starts loader 1.
 * onCreateLoader queries filtered, sorted ticket rows, and onLoadFinished hands the cursor to the
 * adapter and wires the list view. A long-click starts an action mode whose callback opens the
 * delete and send-receipt dialogs; the actionMode field is non-null only while that mode runs. The
 * profile load begun in onStart is held in subscriptions and disposed in onDestroy.
 */
package app.ordersummary;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import javax.inject.Inject;

import dagger.android.support.AndroidSupportInjection;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.internal.observers.ConsumerSingleObserver;

import app.callbacks.ActionCallback;
import app.callbacks.ActionModeHolder;
import app.main2.PtaSyncManager;
import app.main2.TicketsAdapter;
import app.sync.ProfileStore;
import dialogs.DialogFactory;
import model.TicketContract;
import net.jalvovia.ApiClient;
import payment.PaymentType;
import prefs.DatasetPreferences;
import profile.MobileProfile;
import util.Colors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import no.ralmelin.android.activity.TicketsActivity;
import no.ralmelin.android.activity.TravelCardActivity;
import no.ralmelin.android.storage.DatabaseMonitorReceiver;
import no.welvador.android.R;

/**
 * The tickets fragment.
 */
public final class TicketsFragment extends ListFragment
		implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
					LoaderManager.LoaderCallbacks<Cursor>, ActionModeHolder
{
	public static final Logger LOG = LoggerFactory.getLogger(TicketsFragment.class);

	// The adapter for the list.
	public TicketsAdapter adapter;

	/**
	 * Set in onItemLongClick and cleared in onDestroyActionMode; onItemClick and onItemLongClick
	 * branch on whether it is null.
	 */
	public ActionMode actionMode;

	public final ActionModeCallback actionModeCallback = new ActionModeCallback();

	public FloatingActionButton travelCardFab;

	@Inject public DatasetPreferences ticketProvider;

	public final CompositeDisposable subscriptions = new CompositeDisposable();

	@Inject public ProfileStore accountProvider;

	public String customerId;

	@Inject public ApiClient apiClient;

	/**
	 * Returns true for ACTIVE, INACTIVE and DELAYED_ACTIVATION; tickets with these statuses can't
	 * be selected in action mode.
	 */
	public static boolean isActiveStatus(TicketContract.Status status)
	{
		return status.equals(TicketContract.Status.ACTIVE) ||
				status.equals(TicketContract.Status.INACTIVE) ||
				status.equals(TicketContract.Status.DELAYED_ACTIVATION);
	}

	@Override
	public void finishActionMode()
	{
		// Guard so the method can be called when no selection mode is running.
		if (null != actionMode)
		{
			actionMode.finish();
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		String selection;

		// Only loader id 1 is built; any other id falls through to null.
		switch (id)
		{
			case 1:
				// The group_concat column joins the count_name values with a space and exposes
				// them under the alias description.
				String[] projection = {
						"_id",
						"orderId",
						"productGroup",
						"group_concat(count_name,' ') AS description",
						"status",
						"fromStopName",
						"fromStopId",
						"toStopName",
						"toStopId",
						"fromZoneName",
						"fromZoneId",
						"toZoneName",
						"toZoneId",
						TicketContract.TicketsColumns.LIST_STATUS_ORDER,
						TicketContract.TicketsColumns.VALID_FROM,
						TicketContract.TicketsColumns.INVALID_STATUS_TIME,
						"paymentMethodId"
				};

				// Only show tickets with relevant status.
				selection = "status=? OR status=? OR status=? OR status=? OR status=? OR status=? OR (status=? AND paymentMethodId=? )";

				// Rows sort by listStatusOrder highest first, then by earliest invalidStatusTime,
				// then by newest validFrom.
				final String sortOrder = "listStatusOrder DESC,invalidStatusTime ASC,validFrom DESC";

				Uri uri = TicketContract.TicketsColumns.buildUri("no.welvador.android.provider");

				// The selection arguments bind to the placeholders in order: seven status names,
				// then the payment id as a string. For example, a NOT_DOWNLOADED row is listed
				// only when its paymentMethodId equals the PREMIUM_SMS id, while an EXPIRED row is
				// listed whatever its payment method.
				return new CursorLoader(getActivity(), uri, projection,
						selection, new String[]{
						// Expired tickets
						TicketContract.Status.EXPIRED.name(),
						// Expired tickets from delayed activation
						TicketContract.Status.DELAYED_ACTIVATION_EXPIRED.name(),
						// Active tickets
						TicketContract.Status.ACTIVE.name(),
						// Refunded tickets
						TicketContract.Status.REFUNDED.name(),
						// Inactive tickets
						TicketContract.Status.INACTIVE.name(),
						// Inactive but delayed activation
						TicketContract.Status.DELAYED_ACTIVATION.name(),
						// Ticket paid with SMS that is not downloaded
						TicketContract.Status.NOT_DOWNLOADED.name(),
						// Only not downloaded tickets paid with premium SMS
						PaymentType.PREMIUM_SMS.id + ""
				}, sortOrder);
		}

		return null;
	}

	@Override
	public void onLoadFinished(@NonNull Loader<Cursor> loader, Cursor cursor)
	{
		// The adapter gets the cursor before the loop below moves through its rows.
		adapter.setCursor(cursor);
		// The travel-card button shows once a ticket with an active status is listed.
		for (boolean row = cursor.moveToFirst(); row; row = cursor.moveToNext())
		{
			// valueOf throws IllegalArgumentException if a stored status is not a constant of
			// TicketContract.Status.
			new ActionCallback(2, this).accept(TicketContract.Status.valueOf(cursor.getString(cursor.getColumnIndexOrThrow("status"))));
		}

		final View view = getView();

		// getView returns null once the view is gone; the list setup is then skipped, but the
		// adapter still holds the new cursor.
		if (null != view)
		{
			final ListView listView = getListView();
			listView.setEmptyView(view.findViewById(android.R.id.empty));
			listView.setOnItemClickListener(this);
			listView.setOnItemLongClickListener(this);
			listView.setItemsCanFocus(false);
			// Multiple choice mode lets several rows stay checked; the action-mode listeners read
			// them back with getCheckedItemPositions.
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			listView.setAdapter(adapter);
		}
	}

	@Override
	public void onAttach(Context activity)
	{
		// Injection runs before super.onAttach, so the injected fields are set before onCreateView
		// passes them to the adapter.
		AndroidSupportInjection.inject(this);
		super.onAttach(activity);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_tickets, menu);
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		super.onCreateView(inflater, container, savedInstanceState);

		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		View view = inflater.inflate(R.layout.fragment_tickets, container, false);
		travelCardFab = view.findViewById(R.id.fab);

		// The adapter is built here because customerId, apiClient and ticketProvider must
		// already be set. The loader started next delivers its cursor to this adapter.
		adapter = new TicketsAdapter(getActivity(), customerId, apiClient,
				ticketProvider);
		// Without this call onCreateOptionsMenu and onOptionsItemSelected are not invoked for this
		// fragment.
		setHasOptionsMenu(true);

		// Id 1 matches the only case in onCreateLoader; initLoader reuses an existing loader with
		// that id instead of creating a new one.
		getLoaderManager().initLoader(1, null, this);

		return view;
	}

	@Override
	public void onDestroy()
	{
		// Disposing cancels the profile load if it is still pending, so its callback can't touch
		// the adapter after destruction.
		subscriptions.dispose();
		super.onDestroy();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View listView, int position, long id)
	{
		if (actionMode == null)
		{
			Intent ticketIntent = new Intent(getActivity(), TicketsActivity.class);
			Cursor cursor = (Cursor) adapter.getItem(position);
			// The row's orderId is what the details activity receives, under the extra key
			// QRTicketID.
			String ticketId = cursor.getString(cursor.getColumnIndex("orderId"));
			ticketIntent.putExtra("QRTicketID", ticketId);
			startActivity(ticketIntent);

			// Do not show the long-click as clicked after selected.
			getListView().setItemChecked(position, false);
		}
		else
		{
			Cursor cursor = (Cursor) adapter.getItem(position);
			String statusString =
					cursor.getString(cursor.getColumnIndex("status"));
			// In selection mode the list toggles the tapped row; a row with an active status is
			// unchecked again right away, so it can never stay selected.
			TicketContract.Status status = TicketContract.Status.valueOf(statusString);

			// Do not allow users to select tickets that cannot be deleted or resent.
			if (isActiveStatus(status))
			{
				getListView().setItemChecked(position, false);
			}

			final int checkedItemCount = getListView().getCheckedItemCount();
			// Unchecking the last selected row ends selection mode.
			if (checkedItemCount == 0)
			{
				finishActionMode();
			}
		}
	}

	@Override
	public boolean onItemLongClick(
			AdapterView<?> parent, View view, int position, long verticalOffset)
	{
		boolean handled = false;

		// While a mode is already running, the long-click returns false and is not consumed.
		if (actionMode == null)
		{
			Cursor cursor = (Cursor) adapter.getItem(position);
			String statusString =
					cursor.getString(cursor.getColumnIndex("status"));
			TicketContract.Status status = TicketContract.Status.valueOf(statusString);

			// Only tickets that are not active can be selected for deleting or
			// resending the receipt.
			if (!isActiveStatus(status))
			{
				AppCompatActivity activity = (AppCompatActivity) getActivity();
				actionMode = activity.startSupportActionMode(actionModeCallback);
				getListView().setItemChecked(position, true);
			}

			// true is returned even for an active ticket, so its long-click is consumed without
			// starting selection.
			handled = true;
		}

		return handled;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
			case R.id.action_delete_expired_tickets:
				AlertDialog dialog = DialogFactory.createConfirmDialog(
						this.getActivity(),
						this.getActivity().getString(R.string.menu_delete_expired_tickets),
						this.getActivity()
								.getString(R.string.dialog_delete_expired_tickets_confirmation),
						new DialogInterface.OnClickListener()
						{
							/**
							 * Callback when button is clicked.
							 * @param dialog The dialog.
							 * @param which The button.
							 */
							public void onClick(DialogInterface dialog, int which)
							{
								// Only the positive button deletes; the dialog is dismissed either
								// way.
								if (which == DialogInterface.BUTTON_POSITIVE)
								{
									// Expired and delayed-activation-expired rows are deleted
									// through the content provider rather than through the
									// adapter's cursor.
									ContentResolver contentResolver = adapter.context.getContentResolver();
									contentResolver.delete(
											TicketContract.TicketsColumns.buildUri("no.welvador.android.provider"),
											"status=? OR status=?",
											new String[]{
													// Expired tickets
													TicketContract.Status.EXPIRED.name(),
													// Expired delayed activation tickets
													TicketContract.Status.DELAYED_ACTIVATION_EXPIRED.name()
											});
								}

								dialog.dismiss();
							}
						});
				dialog.show();

				return true;
		}

		// If we got here, the user's action was not recognized.
		// Invoke the superclass to handle it.
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onStart()
	{
		super.onStart();

		// A loaded profile triggers notifyDataSetChanged so the rows redraw; errors are swallowed
		// and leave the list as it was.
		ConsumerSingleObserver<MobileProfile> observer = new ConsumerSingleObserver<>(
				result -> adapter.notifyDataSetChanged(),
				error -> { });
		accountProvider.load()
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(observer);
		// Each onStart adds a new observer; all of them are disposed together in onDestroy.
		subscriptions.add(observer);

		// Sends the monitor broadcast each time the fragment starts.
		DatabaseMonitorReceiver.sendMonitorBroadcast(requireContext());
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// With an accent lightness above 160 the button gets the black icon; for example, 200
		// switches to black, while 100 keeps the icon from the layout.
		double primaryColorLightness =
				Colors.lightness(getResources().getColor(R.color.colorAccent));
		final double lightnessThreshold = 160.0;
		if (primaryColorLightness > lightnessThreshold)
		{
			travelCardFab.setImageResource(R.drawable.ic_travel_card_24dp_black);
		}
		travelCardFab.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				startActivity(new Intent(getActivity(), TravelCardActivity.class));
			}
		});
	}

	@Override
	public void onLoaderReset(@NonNull Loader<Cursor> loader)
	{
		adapter.setCursor(null);
	}

	/**
	 * Implementation of the action mode callback.
	 */
	private final class ActionModeCallback implements ActionMode.Callback
	{
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu)
		{
			// Titles the contextual bar and inflates the per-ticket actions into it.
			mode.setTitle(
					TicketsFragment.this.getString(
							R.string.menu_select_tickets));

			MenuInflater inflater = TicketsFragment.this.getActivity().getMenuInflater();
			inflater.inflate(R.menu.item_ticket, menu);

			return true;
		}

		@Override
		public boolean onPrepareActionMode(
				ActionMode mode, Menu menu)
		{
			// Returning false tells the framework the menu was not changed.
			return false;
		}

		@Override
		public boolean onActionItemClicked(
				final ActionMode mode, MenuItem item)
		{
			boolean handled = false;

			if (item.getItemId() == R.id.action_delete_ticket)
			{
				// The dialog receives the current checked-row count for its message.
				AlertDialog dialog = DialogFactory.createDeleteTicketsDialog(TicketsFragment.this.getActivity(),
						new DeleteConfirmListener(mode),
						TicketsFragment.this.getListView().getCheckedItemCount());
				dialog.show();

				handled = true;
			}
			else if (item.getItemId() == R.id.action_send_receipt_for_ticket)
			{
				// The profile is null until the load in onStart has delivered it; in that case no
				// dialog opens, but the click still counts as handled.
				MobileProfile customerInfo = accountProvider.profile;

				if (customerInfo != null)
				{
					AlertDialog dialog = DialogFactory.createSendReceiptDialog(
							TicketsFragment.this.getActivity(),
							new SendReceiptListener(mode),
							customerInfo.email);
					dialog.show();
				}

				handled = true;
			}

			return handled;
		}

		@Override
		public void onDestroyActionMode(ActionMode mode)
		{
			// Unchecks every row and clears actionMode, so the next tap opens ticket details
			// again.
			ListView listView = TicketsFragment.this.getListView();
			for (int position = 0; position < listView.getCount(); position++)
			{
				listView.setItemChecked(position, false);
			}

			actionMode = null;
		}

		/**
		 * Callback for when user confirms the delete of the selected tickets.
		 */
		final class DeleteConfirmListener implements DialogInterface.OnClickListener
		{
			private final ActionMode mode;

			DeleteConfirmListener(ActionMode mode)
			{
				this.mode = mode;
			}

			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// The checked positions are read before the button is checked; they are used only
				// when the positive button was pressed.
				SparseBooleanArray positions = getListView().getCheckedItemPositions();

				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					// Every list position is tested; SparseBooleanArray.get returns false for a
					// position that was never checked.
					for (int position = 0; position < getListView().getCount(); position++)
					{
						if (positions.get(position))
						{
							Cursor cursor = adapter.cursor;

							TicketsAdapter.deleteTicket(adapter.context, cursor, position);
						}
					}

					// Finishing the mode runs onDestroyActionMode, which clears the checks.
					mode.finish();
				}

				// The dialog closes whether or not anything was deleted.
				dialog.dismiss();
			}
		}

		/**
		 * Callback for when user confirms resending the receipt for the selected tickets.
		 */
		final class SendReceiptListener implements DialogInterface.OnClickListener
		{
			private final ActionMode mode;

			SendReceiptListener(ActionMode mode)
			{
				this.mode = mode;
			}

			@Override
			public void onClick(DialogInterface dialogInterface, int which)
			{
				AlertDialog dialog = ((AlertDialog) dialogInterface);
				AutoCompleteTextView emailTextView =
						(AutoCompleteTextView) dialog.findViewById(R.id.de_autocomplete_email);
				String email = emailTextView.getText().toString();
				SparseBooleanArray positions = getListView().getCheckedItemPositions();

				// Nothing is sent, and the mode stays open, unless the positive button was pressed
				// and the email field holds text.
				if (which == DialogInterface.BUTTON_POSITIVE && ! email.isEmpty())
				{
					for (int position = 0; position < getListView().getCount(); position++)
					{
						if (positions.get(position))
						{
							// Each checked row gets its own request: the cursor moves to that row
							// to read orderId, and a separate progress dialog is shown. With three
							// rows checked, three requests are sent and three dialogs appear.
							String userId = accountProvider.getUserId();
							Cursor cursor = adapter.cursor;
							cursor.moveToPosition(position);
							String orderId = cursor.getString(cursor.getColumnIndexOrThrow("orderId"));
							Context context = adapter.context;
							ProgressDialog progressDialog = new ProgressDialog(context);
							progressDialog.setMessage(context.getString(R.string.dialog_send_receipt_progress));
							progressDialog.show();
							// The account id comes from the PtaSyncManager singleton, separately
							// from the user id taken from the profile store.
							String accountId = PtaSyncManager.getInstance().ptaId;
							TicketsAdapter.ReceiptCallback callback =
									new TicketsAdapter.ReceiptCallback(context, progressDialog, userId);
							adapter.apiClient.sendReceiptEmail(accountId, orderId, email, callback);
						}
					}

					mode.finish();
				}
			}
		}
	}
}
