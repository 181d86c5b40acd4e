package no.ralmelin.android.preference;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;
import android.util.Xml;

import androidx.preference.ListPreference;

import b0.AdapterListener;

import cd.Logger;
import cd.LoggerFactory;

import hb.QueryHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import v9.PaymentType;

import app.main.BaseApplication;

import app.main2.CreditCardAdapter;

import model.PaymentMethod;

public class PreferredPaymentMethodPreference extends ListPreference {

  public static final Logger logger =
      LoggerFactory.getLogger(PreferredPaymentMethodPreference.class);

  /**
   * Column indexes are looked up once, on the first cursor, and reused; -1 means not looked up
   * yet.
   */
  public int nameColumn = -1;

  public int idColumn = -1;

  public int idChildColumn = -1;

  /**
   * Number of entries the list holds; zero blocks value changes and disables the preference.
   */
  public int selectableCount = 0;

  public PaymentMethodListener listener;

  public PreferredPaymentMethodPreference(Context context) {
    this(context,
        Xml.asAttributeSet(context.getResources().getXml(no.welvador.android.R.xml.preferences)));
  }

  public PreferredPaymentMethodPreference(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  @Override
  public final boolean a(Object value) {

    boolean changed = false;

    // only accept a change when there is something to select
    if (selectableCount != 0) {
      super.a(value);
      changed = true;
    }

    return changed;
  }

  @Override
  public final void m() {

    final ContentResolver contentResolver = g_4.getContentResolver();
    BaseApplication.instance.initDependencies();
    // Triggers a fresh query of payment methods through the content observer before the default
    // handling runs.
    contentResolver.notifyChange(PaymentMethod.Contract.contentUri("no.welvador.android.provider"),
        null);

    super.m();
  }

  public final void populateMethods(Cursor cursor) {

    if (nameColumn == -1) {
      nameColumn = cursor.getColumnIndexOrThrow("name");
      idColumn = cursor.getColumnIndexOrThrow("id");
      idChildColumn = cursor.getColumnIndexOrThrow("idChild");
    }

    List<CharSequence> methodNames = new ArrayList<CharSequence>();
    List<CharSequence> paymentIds = new ArrayList<CharSequence>();

    for (boolean hasItem = cursor.moveToFirst(); hasItem; hasItem = cursor.moveToNext()) {

      String name = cursor.getString(nameColumn);
      int id = cursor.getInt(idColumn);

      // A mobile credit card entry without a child id is skipped. Mobile credit cards are keyed by
      // name, all other methods by their numeric id as text.
      if (id != PaymentType.CREDIT_CARD_MOBILE.code || !cursor.isNull(idChildColumn)) {

        methodNames.add(name);

        if (id == PaymentType.CREDIT_CARD_MOBILE.code) {
          paymentIds.add(name);
        } else {
          paymentIds.add(Integer.toString(id));
        }

        cursor.isNull(idChildColumn);
      }
    }

    Z = methodNames.toArray(new String[methodNames.size()]);
    a0_3 = paymentIds.toArray(new String[paymentIds.size()]);

    selectableCount = paymentIds.size();

    // The enabled state is flipped only when it actually changes, so dependents are notified once
    // per transition.
    if (selectableCount == 0) {
      if (v) {
        v = false;
        i(x());
        h();
      }

      // no selectable methods, show message
      CharSequence text = g_4.getString(no.welvador.android.R.string.fs_no_selectable_method);
      w(text);

    } else {
      if (!v) {
        v = true;
        i(x());
        h();
      }

      // If the stored value matches no entry, the first entry becomes the value.
      if (A(b0) == -1 && a0_3 != null) {
        // default to first entry
        D(a0_3[0].toString());
      }
    }

    B();

    h();

    // The listener is used for one result only: it opens a chooser dialog when there are methods
    // and is then cleared.
    if (listener != null) {

      CreditCardAdapter adapter = (CreditCardAdapter) ((AdapterListener) listener).adapter;

      if (selectableCount > 0) {
        CharSequence[] values = a0_3;
        CharSequence[] entries = Z;
        CreditCardAdapter.MethodChoiceListener choiceListener =
            new CreditCardAdapter.MethodChoiceListener(adapter.context, adapter.settings, values);
        AlertDialog.Builder builder = new AlertDialog.Builder(adapter.context);
        builder.setTitle(
            adapter.context.getString(no.welvador.android.R.string.settings_payment_method));
        // The dialog preselects index 0, whatever the stored preference is.
        builder.setSingleChoiceItems(entries, 0, choiceListener);
        builder.setOnCancelListener(choiceListener);
        Dialog dialog = builder.create();
        dialog.setOnDismissListener(choiceListener);
        dialog.show();
      }

      listener = null;
    }
  }

  public static final class PreferenceQueryHandler extends QueryHandler {

    /**
     * Held weakly so a slow query cannot keep the preference alive; a result arriving after
     * collection is dropped.
     */
    public final WeakReference<PreferredPaymentMethodPreference> preferenceRef;

    public PreferenceQueryHandler(PreferredPaymentMethodPreference preference) {
      super(preference.g_4.getContentResolver());
      preferenceRef = new WeakReference<PreferredPaymentMethodPreference>(preference);
    }

    @Override
    public final void onQueryComplete(int token, Object cookie, Cursor cursor) {
      PreferredPaymentMethodPreference preference = preferenceRef.get();

      if (preference != null && cursor != null) {
        preference.populateMethods(cursor);
      }

      super.onQueryComplete(token, cookie, cursor);
    }
  }

  public interface PaymentMethodListener {

  }
}
