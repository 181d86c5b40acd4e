/*
 * Lists the user's payment methods as a ListPreference whose entries come from a cursor.
 * PreferenceQueryHandler delivers the query result to populateMethods. That method fills entries
 * and values and counts the selectable ones, and the count gates both enabling and
 * callChangeListener. It then falls back to the first entry when the stored value is not listed.
 * If a one-shot PaymentMethodListener is set, it also opens a single-choice dialog over the same
 * entries. Clicking the preference first notifies observers of the payment-method content URI and
 * then opens the list.
 */
package no.ralmelin.android.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.preference.ListPreference;


import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import data.QueryHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import payment.PaymentType;

import app.main.BaseApplication;

import app.main2.CreditCardAdapter;

import model.PaymentMethod;

public class PreferredPaymentMethodPreference extends ListPreference {

  public static final Logger logger =
      LoggerFactory.getLogger(PreferredPaymentMethodPreference.class);

  /**
   * -1 means the column indices are not yet resolved; populateMethods looks them up from the first
   * cursor and reuses them for later cursors.
   */
  public int nameColumn = -1;

  public int idColumn = -1;

  public int idChildColumn = -1;

  /**
   * Number of entries from the last populateMethods call; zero disables the preference and blocks
   * value changes.
   */
  public int selectableCount = 0;

  /**
   * One-shot: populateMethods clears it after use, so its dialog appears at most once per
   * assignment.
   */
  public PaymentMethodListener listener;

  /**
   * Takes its attributes from the app's preferences XML resource, for creation in code.
   */
  public PreferredPaymentMethodPreference(Context context) {
    this(context,
        Xml.asAttributeSet(context.getResources().getXml(no.welvador.android.R.xml.preferences)));
  }

  public PreferredPaymentMethodPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * The super call's result is not used: the change is accepted whenever at least one method is
   * selectable, and refused when the list is empty.
   */
  @Override
  public final boolean callChangeListener(Object value) {

    boolean changed = false;

    // only accept a change when there is something to select
    if (selectableCount != 0) {
      super.callChangeListener(value);
      changed = true;
    }

    return changed;
  }

  @Override
  protected final void onClick() {

    // Dependencies are initialised and observers of the payment-method URI are notified before the
    // list opens.
    final ContentResolver contentResolver = getContext().getContentResolver();
    BaseApplication.instance.initDependencies();
    contentResolver.notifyChange(PaymentMethod.Contract.contentUri("no.welvador.android.provider"),
        null);

    super.onClick();
  }

  public final void populateMethods(Cursor cursor) {

    if (nameColumn == -1) {
      nameColumn = cursor.getColumnIndexOrThrow("name");
      idColumn = cursor.getColumnIndexOrThrow("id");
      idChildColumn = cursor.getColumnIndexOrThrow("idChild");
    }

    List<CharSequence> methodNames = new ArrayList<CharSequence>();
    List<CharSequence> paymentIds = new ArrayList<CharSequence>();

    // An empty cursor makes moveToFirst false, so the loop is skipped and zero entries result.
    for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {

      String name = cursor.getString(nameColumn);
      int id = cursor.getInt(idColumn);

      // Mobile credit-card rows without a child id are left out. Kept mobile-card rows use their
      // name as the value, and all other rows use the id as a decimal string, e.g. id 3 becomes
      // "3".
      if (id != PaymentType.CREDIT_CARD_MOBILE.id || !cursor.isNull(idChildColumn)) {

        methodNames.add(name);

        if (id == PaymentType.CREDIT_CARD_MOBILE.id) {
          paymentIds.add(name);
        } else {
          paymentIds.add(Integer.toString(id));
        }

        cursor.isNull(idChildColumn);
      }
    }

    setEntries(methodNames.toArray(new String[methodNames.size()]));
    setEntryValues(paymentIds.toArray(new String[paymentIds.size()]));

    selectableCount = paymentIds.size();

    // With nothing selectable, the preference is disabled and the summary explains why.
    if (selectableCount == 0) {
      if (isEnabled()) {
        setEnabled(false);
      }

      // no selectable methods, show message
      CharSequence text = getContext().getString(no.welvador.android.R.string.fs_no_selectable_method);
      setSummary(text);

    } else {
      if (!isEnabled()) {
        setEnabled(true);
      }

      // findIndexOfValue returns -1 when the stored value is not among the new values, for example
      // after that method was removed.
      if (findIndexOfValue(getValue()) == -1 && getEntryValues() != null) {
        // default to first entry
        setValue(getEntryValues()[0].toString());
      }
    }

    // Refreshes the displayed preference after entries, value or enabled state changed.
    notifyChanged();

    if (listener != null) {

      // The dialog gets the adapter's context and payment store; the first item starts checked,
      // and choiceListener receives the choice, cancel and dismiss.
      CreditCardAdapter adapter = (CreditCardAdapter) listener.getAdapter();

      if (selectableCount > 0) {
        CharSequence[] values = getEntryValues();
        CharSequence[] entries = getEntries();
        CreditCardAdapter.PaymentMethodDialog choiceListener =
            new CreditCardAdapter.PaymentMethodDialog(adapter.context, adapter.paymentStore, values);
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setTitle(
            adapter.context.getString(no.welvador.android.R.string.settings_payment_method));
        builder.setSingleChoiceItems(entries, 0, choiceListener);
        builder.setOnCancelListener(choiceListener);
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(choiceListener);
        dialog.show();
      }

      // Cleared even when nothing was selectable, so no dialog appears on a later population.
      listener = null;
    }
  }

  /**
   * Holds the preference only through a WeakReference, so a pending query does not keep it alive.
   */
  public static final class PreferenceQueryHandler extends QueryHandler {

    public final WeakReference<PreferredPaymentMethodPreference> preferenceRef;

    public PreferenceQueryHandler(PreferredPaymentMethodPreference preference) {
      super(preference.getContext().getContentResolver());
      preferenceRef = new WeakReference<PreferredPaymentMethodPreference>(preference);
    }

    @Override
    public final void onQueryComplete(int token, Object cookie, Cursor cursor) {
      PreferredPaymentMethodPreference preference = preferenceRef.get();

      // A collected preference or a null cursor skips population, but the super call still runs.
      if (preference != null && cursor != null) {
        preference.populateMethods(cursor);
      }

      super.onQueryComplete(token, cookie, cursor);
    }
  }

  /** Asks, once the methods are read, which one is preferred now (after a card was deleted in the adapter). */
  public interface PaymentMethodListener {
    Object getAdapter();
  }
}
