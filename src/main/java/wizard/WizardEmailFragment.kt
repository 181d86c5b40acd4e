/*
 * Collects the wizard's email address and receipt preference, then syncs them to the profile
 * before moving on. A text watcher keeps Next and the receipt checkbox in step with validation. A
 * focus listener prefills the field from the stored profile or, failing that, from the first
 * device account email. onNext pushes the email and receipt flag through SyncProfileCallable on
 * the injected schedulers, stores the result in shared preferences and navigates. Failures show
 * tagged dialogs, and dismissing one finishes the activity; those events arrive over the bus only
 * between onStart and onStop. All subscriptions go into disposables, which are released in
 * onDestroy.
 */
package wizard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.preference.PreferenceManager
import android.text.Editable
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AutoCompleteTextView
import android.widget.CheckBox

import alerts.AlertDialogFragment
import dialogs.DialogFactory
import util.Preconditions
import profile.MobileProfile
import app.sync.SyncProfileCallable
import app.util.AccountEmailReader
import app.util.EmailInputFilter
import app.util.EmailValidator
import app.util.FirstAccountEmail
import ui.SimpleTextWatcher

import io.reactivex.Scheduler
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.internal.observers.ConsumerSingleObserver
import io.reactivex.observers.DisposableSingleObserver

import javax.inject.Inject
import javax.inject.Named

import org.slf4j.LoggerFactory

import com.google.android.gms.auth.api.credentials.Credential

import no.welvador.android.R

class WizardEmailFragment : WizardFragment()
{

  lateinit var emailField: AutoCompleteTextView

  lateinit var receiptCheckBox: CheckBox

  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
  {
    super.onCreateView(inflater, container, savedInstanceState)
    val v = inflater.inflate(R.layout.fragment_wizard_email_adress, container, false)
    emailField = v.findViewById(R.id.fwea_email)
    receiptCheckBox = v.findViewById(R.id.fwea_checkBox_send_receipt)

    // Set initial state 'next'
    setNextEnabled(true)

    // The checkbox starts unchecked and disabled; only the text watcher enables it, after a valid
    // non-empty address.
    receiptCheckBox.isChecked = false
    receiptCheckBox.isEnabled = false

    // Set the emailfield's input type equal to email and ime option to NEXT
    emailField.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    emailField.imeOptions = EditorInfo.IME_ACTION_NEXT

    // Define and capture the action for DONE on the emailfield keyboard.
    emailField.setOnEditorActionListener { _, actionId, _ ->
      var handled = false
      // Only DONE is handled and returns true; any other action is reported as unhandled, so
      // default behaviour applies.
      when (actionId)
      {
        // Keyboard: DONE
        EditorInfo.IME_ACTION_DONE ->
        {
          handled = true
          // Validate and save state if correct
          if (emailField.validator.isValid(emailField.text.toString()))
          {
            // State is saved only for a valid address; an invalid one leaves any earlier saved
            // email in place.
            savedState.putString(WIZARD_SAVED_STATE_EMAIL, emailField.text.toString())
            savedState.putBoolean(WIZARD_SAVED_STATE_SEND_RECEIPT, receiptCheckBox.isChecked)
          }

          // This runs on every DONE, valid or not, so any saved password is dropped.
          savedState.remove(WIZARD_SAVED_STATE_PASSWORD)
        }
      }
      handled
    }
    // Assigning filters replaces any filters from the layout with the single EmailInputFilter.
    emailField.filters = arrayOf(EmailInputFilter())
    // Set own validator to the email box
    emailField.validator = EmailValidator(true)
    // Add listener to the emailfield. Sets 'next' and the receipt checkbox when the emailfield content is changed
    emailField.addTextChangedListener(object : SimpleTextWatcher()
    {
      override fun afterTextChanged(s: Editable)
      {
        // Validate email
        if (emailField.validator.isValid(s.toString()))
        {
          setNextEnabled(true)
          // A value the validator accepts can still be empty; then Next stays enabled but the
          // checkbox is disabled.
          if (emailField.text.isNotEmpty())
          {
            receiptCheckBox.isEnabled = true
          }
          else
          {
            receiptCheckBox.isEnabled = false
          }
        }
        else
        {
          setNextEnabled(false)
          // Disabling does not uncheck the box; onNext ignores a checked but disabled box, so no
          // receipt is requested.
          receiptCheckBox.isEnabled = false
        }
      }
    })

    // Prefill the email when emailField is focused
    emailField.onFocusChangeListener = EmailFocusListener()

    return v
  }

  /**
   * Each time the field gains focus, its text is replaced, first from the stored profile and
   * otherwise from device accounts; losing focus does nothing.
   */
  inner class EmailFocusListener : View.OnFocusChangeListener
  {
    override fun onFocusChange(v: View, hasFocus: Boolean)
    {
      if (hasFocus)
      {
        val profile = profileStore.current()
        val storedEmail = profile?.email
        val emailPair =
          if (profile != null && storedEmail != null && "null" != storedEmail && storedEmail.isNotEmpty())
            Pair(storedEmail, profile.sendReceipt)
          else
            null
        // If an email was found in the stored profile
        if (emailPair != null)
        {
          // setText fires the text watcher, so Next and the checkbox state follow from the
          // prefilled value.
          emailField.setText(emailPair.first)
          receiptCheckBox.isChecked = emailPair.second
        }
        else
        {
          // Otherwise look up an email among the device accounts
          val emails = AccountEmailReader().read(requireContext())
          // The account lookup runs on the io scheduler and delivers on main, so setText touches
          // the view on the main thread.
          val firstEmail = emails.map(FirstAccountEmail).subscribeOn(subscribeScheduler).observeOn(observeScheduler)
          val emailObserver = ConsumerSingleObserver<String>(
            { address ->
              emailField.setText(address)
            },
            { e ->
              LOG.error("Unable to fetch account emails: " + e.message)
            })
          firstEmail.subscribe(emailObserver)
          // It is tracked so that onDestroy cancels a lookup still in flight.
          disposables.add(emailObserver)
        }
      }
    }
  }

  override fun onNext()
  {

    // The focus listener is removed before focus is cleared, so no later focus change refills the
    // field while the sync runs.
    emailField.onFocusChangeListener = null
    emailField.clearFocus()
    showProgress()

    val profile = profileStore.current()
    // Without a current profile, the wizard navigates as unsuccessful and no sync is attempted.
    if (profile == null)
    {
      LOG.error("Encountered a problem completing the wizard due to missing data!")
      navigate(false)
      dismissProgress()
      return
    }

    val email = emailField.text.toString()
    val sendReceipt = receiptCheckBox.isEnabled && receiptCheckBox.isChecked

    val sync = profileRepository.loadProfile().flatMap(SyncProfileCallable(profileRepository, sendReceipt, email))
      .subscribeOn(subscribeScheduler)
      .observeOn(observeScheduler)
    val observer = object : DisposableSingleObserver<MobileProfile>()
    {
      override fun onError(e: Throwable)
      {
        dismissProgress()
        // NOT_FOUND gets a dialog naming the support contact; every other error gets the generic
        // exception dialog. Dismissing either one finishes the activity.
        if (Preconditions.hasErrorCode("NOT_FOUND", e))
        {
          DialogFactory.error(arrayOf(profileStore.getSupportContact()), R.string.wizard_profile_not_found)
            .show(childFragmentManager, "ef_dialog_profile_not_found")
        }
        else
        {
          DialogFactory.forException(e).show(childFragmentManager, "ef_dialog_unknown_exception")
        }
      }

      override fun onSuccess(result: MobileProfile)
      {
        // The stored values come from the synced profile result rather than from the field, and
        // apply writes them asynchronously.
        PreferenceManager.getDefaultSharedPreferences(activity)
          .edit()
          .putString(getString(R.string.pref_email_email), result.email)
          .putBoolean(getString(R.string.pref_email_bool), result.sendReceipt)
          .apply()

        setKeyboardVisible(emailField, false)
        navigate(true)
        dismissProgress()
      }
    }
    sync.subscribe(observer)
    disposables.add(observer)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
  {
    super.onActivityResult(requestCode, resultCode, data)
    // Only a successful result for this request code is read; the credential extra is then
    // required, and the !! throws if it is absent.
    if ((requestCode == 8) && (resultCode == Activity.RESULT_OK))
    {
      val credential: Credential = data!!.getParcelableExtra("com.google.android.gms.credentials.Credential")!!
      // This trims leading and trailing characters up to and including space, which covers spaces
      // and control characters.
      val email: String = credential.id.trim { it <= ' ' }
      emailField.setText(email)
    }
  }

  /**
   * Holds every subscription the fragment starts; once it is disposed in onDestroy, anything added
   * later is disposed at once.
   */
  val disposables = CompositeDisposable()

  /**
   * Both schedulers must be injected before a focus lookup or onNext runs, or the lateinit access
   * throws.
   */
  @set:Inject @setparam:Named("io")
  lateinit var subscribeScheduler: Scheduler

  @set:Inject @setparam:Named("main")
  lateinit var observeScheduler: Scheduler

  override fun onDestroy()
  {
    disposables.dispose()
    super.onDestroy()
  }

  override fun onStart()
  {
    super.onStart()
    bus.register(this)
  }

  override fun onStop()
  {
    bus.unregister(this)
    super.onStop()
  }

  @com.squareup.otto.Subscribe
  fun onDialogDismissed(event: AlertDialogFragment.DialogResult)
  {
    val tag = event.dialog
      .tag
    // Dialogs without a tag are ignored, and tags not listed below fall through with no action.
    if (tag == null)
    {
      return
    }

    when (tag)
    {
      "ef_dialog_unknown_exception",
      -> requireActivity().finish()
      "ef_dialog_profile_not_found",
      -> requireActivity().finish()
    }
  }

  companion object
  {
    val LOG = LoggerFactory.getLogger(WizardEmailFragment::class.java)
  }
}
