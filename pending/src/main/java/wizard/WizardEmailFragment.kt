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

import app.alerts.ErrorDialogs
import app.dialog.AlertDialogFragment
import app.errors.Throwables
import app.profile.ProfileResponse
import app.sync.SyncProfileCallable
import app.util.AccountEmailReader
import app.util.EmailInputFilter
import app.util.EmailValidator
import app.util.FirstAccountEmail
import app.util.TextWatcherAdapter

import b7.p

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

    receiptCheckBox.isChecked = false
    receiptCheckBox.isEnabled = false

    // Set the emailfield's input type equal to email and ime option to NEXT
    emailField.inputType = InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    emailField.imeOptions = EditorInfo.IME_ACTION_NEXT

    // Define and capture the action for DONE on the emailfield keyboard.
    emailField.setOnEditorActionListener { _, actionId, _ ->
      var handled = false
      when (actionId)
      {
        // Keyboard: DONE
        EditorInfo.IME_ACTION_DONE ->
        {
          handled = true
          // Validate and save state if correct
          if (emailField.validator.isValid(emailField.text.toString()))
          {
            savedState.putString(WIZARD_SAVED_STATE_EMAIL, emailField.text.toString())
            savedState.putBoolean(WIZARD_SAVED_STATE_SEND_RECEIPT, receiptCheckBox.isChecked)
          }

          // The password is dropped from saved state even when the email is invalid.
          savedState.remove(WIZARD_SAVED_STATE_PASSWORD)
        }
      }
      handled
    }
    emailField.filters = arrayOf(EmailInputFilter())
    // Set own validator to the email box
    emailField.validator = EmailValidator(true)
    // Add listener to the emailfield. Sets 'next' and the receipt checkbox when the emailfield content is changed
    emailField.addTextChangedListener(object : TextWatcherAdapter
    {
      override fun afterTextChanged(s: Editable)
      {
        // Validate email
        if (emailField.validator.isValid(s.toString()))
        {
          setNextEnabled(true)
          // A valid but empty field keeps the receipt box disabled, so no receipt can be requested
          // without an address.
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
          receiptCheckBox.isEnabled = false
        }
      }
    })

    // Prefill the email when emailField is focused
    emailField.onFocusChangeListener = EmailFocusListener()

    return v
  }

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
            b8.g_2(storedEmail, profile.sendsReceipt())
          else
            null
        // If an email was found in the stored profile
        if (emailPair != null)
        {
          emailField.setText(emailPair.g)
          receiptCheckBox.isChecked = emailPair.h
        }
        else
        {
          // Otherwise look up an email among the device accounts
          val emails = AccountEmailReader().read(requireContext())
          // Takes the first device account email off the main thread; failures are only logged,
          // leaving the field as it was.
          val firstEmail = n7.p(emails, FirstAccountEmail).h(subscribeScheduler)
          val emailObserver = i7.f_2<String>(
            { address ->
              emailField.setText(address)
            },
            { e ->
              LOG.a("Unable to fetch account emails: " + e.message)
            })
          firstEmail.a(emailObserver)
          // Tracked so the lookup is disposed in onDestroy and cannot write into a destroyed view.
          disposables.c(emailObserver)
        }
      }
    }
  }

  /**
   * Removes the focus listener first so clearing focus cannot trigger another email prefill.
   */
  override fun onNext()
  {

    emailField.onFocusChangeListener = null
    emailField.clearFocus()
    showProgress()

    val p = profileStore.current()
    if (p == null)
    {
      LOG.a("Encountered a problem completing the wizard due to missing data!")
      // Without a current profile the step cannot sync, so progress is dismissed and navigation
      // does not advance.
      navigate(next = false)
      dismissProgress()
      return
    }

    val email = emailField.text.toString()
    // A checked but disabled box, e.g. left over from an earlier valid email, does not request
    // receipts.
    val sendReceipt = receiptCheckBox.isEnabled && receiptCheckBox.isChecked

    val sync = n7.i_2(profileRepository.loadProfile(), SyncProfileCallable(profileRepository, sendReceipt, email))
      .k(observeScheduler)
      .h(subscribeScheduler)
    val observer = object : u7.c_2<ProfileResponse>()
    {
      override fun onError(e: Throwable)
      {
        dismissProgress()
        // A NOT_FOUND error code gets a dedicated dialog; any other error shows a generic one.
        // Dismissing either finishes the activity.
        if (Throwables.hasErrorCode("NOT_FOUND", e))
        {
          ErrorDialogs.create(arrayOf(emailSource.address()), R.string.wizard_profile_not_found)
            .show(childFragmentManager, "ef_dialog_profile_not_found")
        }
        else
        {
          ErrorDialogs.forThrowable(e).show(childFragmentManager, "ef_dialog_unknown_exception")
        }
      }

      override fun c(result: ProfileResponse)
      {
        // The synced values from the response, not the field contents, are stored in preferences.
        PreferenceManager.getDefaultSharedPreferences(activity)
          .edit()
          .putString(getString(R.string.pref_email_email), result.email())
          .putBoolean(getString(R.string.pref_email_bool), result.sendsReceipt())
          .apply()

        setKeyboardVisible(emailField, false)
        navigate(next = true)
        dismissProgress()
      }
    }
    sync.a(observer)
    subscriptions.c(observer)
  }

  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
  {
    super.onActivityResult(requestCode, resultCode, data)
    // Request code 8 with RESULT_OK is expected to carry a credential extra; missing data throws.
    if ((requestCode == 8) && (resultCode == Activity.RESULT_OK))
    {
      val credential: Credential = data!!.getParcelableExtra("com.google.android.gms.credentials.Credential")!!
      // Trims whitespace and control characters (code points up to space) from both ends of the
      // credential id.
      val email: String = credential.id.trim { it <= ' ' }
      emailField.setText(email)
    }
  }

  val disposables = d7.b_2()

  lateinit var subscribeScheduler: p

  lateinit var observeScheduler: p

  override fun onDestroy()
  {
    disposables.d()
    super.onDestroy()
  }

  override fun onStart()
  {
    super.onStart()
    // Registered only while started, so dialog dismissal events are received between onStart and
    // onStop.
    bus.register(this)
  }

  override fun onStop()
  {
    bus.unregister(this)
    super.onStop()
  }

  @com.squareup.otto.Subscribe
  fun onDialogDismissed(event: AlertDialogFragment.DialogDismissedEvent)
  {
    val tag = event.dialog
      .tag
    // Dialogs without a tag are ignored.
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
    val LOG = cd.c_2.b(WizardEmailFragment::class.java)
  }
}
