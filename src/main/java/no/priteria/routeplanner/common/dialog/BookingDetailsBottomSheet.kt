/*
 * Shows a bottom sheet that explains how a Booking can be made, reading the Booking from the
 * fragment arguments that getInstance stores. Once the view is created, onViewCreated picks one of
 * two layouts. A simple booking shows only its note and hides the other rows. An extended booking
 * fills in the booking-time text, the online and phone buttons and the contact-person text, and it
 * sizes the sheet. Every setup method reads booking from the arguments, so the arguments must be
 * set before the view exists, and getInstance does this.
 */
package no.priteria.routeplanner.common.dialog

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import java.text.SimpleDateFormat
import no.priteria.routeplanner.common.R
import no.priteria.routeplanner.common.databinding.BottomSheetBookingDetailsBinding
import no.priteria.routeplanner.common.util.DimensionUtil
import no.priteria.routeplanner.common.util.viewBinding
import no.priteria.routeplanner.model.Booking

class BookingDetailsBottomSheet : BottomSheetDialogFragment() {

    private val binding by viewBinding(BottomSheetBookingDetailsBinding::bind)

    /**
     * Each read deserializes the Booking from the arguments again; the value is not cached in a
     * field.
     */
    val booking: Booking
        get() = arguments?.getSerializable(BOOKING_KEY) as Booking

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ) = inflater.inflate(R.layout.bottom_sheet_booking_details, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // If the booking is neither simple nor extended, no setup runs and only the close button
        // is wired, so the layout shows its default contents.
        if (booking.isValidSimpleBooking) {
            setupSimpleBooking()
        } else if (booking.isValidExtendedBooking) {
            setupBookingTimeText()
            setupOnlineButton()
            setupCallButton()
            setContainerHeight()
            setupPerformerText()
        }

        binding.closeBottomSheet.setOnClickListener {
            dismiss()
        }
    }

    /**
     * The period is split into whole hours and leftover minutes, each with a singular or plural
     * string. For example, 90 gives the one-hour string and the 30-minute string, 120 gives only
     * the two-hour string, and 0 gives "". A null booking or a null period also returns "".
     */
    private fun minimumPeriodFormatted(booking: Booking?): String {
        val minimumBookingPeriod = booking?.minimumPeriod ?: return ""

        val hours = minimumBookingPeriod / 60
        val hoursFormatted = if (hours == 0) {
            ""
        } else if (hours == 1) {
            getString(R.string.booking_details_internal_hour, hours)
        } else {
            getString(R.string.booking_details_internal_hours, hours)
        }

        val minutes = minimumBookingPeriod % 60
        var minutesFormatted = ""
        if (minutes != 0) {
            if (minutes == 1) {
                minutesFormatted = getString(R.string.booking_details_internal_minute, minutes)
            } else {
                minutesFormatted = getString(R.string.booking_details_internal_minutes, minutes)
            }
        }

        // trim drops the joining space when either part is empty.
        return "$hoursFormatted $minutesFormatted".trim()
    }

    /**
     * Caps the stretcher at the screen height minus 48 dp so the content cannot fill the whole
     * screen. It then forces the sheet open with a peek height equal to the laid-out root height.
     */
    private fun setContainerHeight() {
        binding.containerStretcher.updateLayoutParams<ConstraintLayout.LayoutParams> {
            val displayMetrics = DisplayMetrics()
            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)

            val maxHeight = displayMetrics.heightPixels
            val topMargin = DimensionUtil.convertDpToPx(48)
            this.matchConstraintMaxHeight = maxHeight - topMargin
        }

        binding.root.apply rootView@{
            // measuredHeight is only valid after layout. If the root is not laid out yet or a
            // layout is pending, the setup waits for the next layout pass instead.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                // View is already laid out; configure the bottom sheet immediately
                val bottomSheet = (dialog as? BottomSheetDialog)?.findViewById<View>(R.id.design_bottom_sheet)
                bottomSheet?.let {
                    BottomSheetBehavior.from(it)?.apply {
                        state = BottomSheetBehavior.STATE_EXPANDED
                        peekHeight = this@rootView.measuredHeight
                    }
                }
            } else {
                // Wait for layout to complete before configuring the bottom sheet
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        v: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        // Removing the listener first makes the sheet setup run only on the first
                        // layout change, not on every later relayout.
                        v.removeOnLayoutChangeListener(this)
                        val bottomSheet = (dialog as? BottomSheetDialog)?.findViewById<View>(R.id.design_bottom_sheet)
                        bottomSheet?.let {
                            BottomSheetBehavior.from(it)?.apply {
                                state = BottomSheetBehavior.STATE_EXPANDED
                                peekHeight = v.measuredHeight
                            }
                        }
                    }
                })
            }

        }
    }

    private fun setupBookingTimeText() {
        // A null time maps to a blank string, which hides the row further down. Three of the cases
        // add the latest booking time as HH:mm, and one adds the formatted minimum period.
        val bookingTimeFormattedText = when (booking.time) {
            null -> ""
            Booking.Time.DayOfTravelOnly -> getString(
                R.string.booking_details_internal_booking_time_day_of_travel,
                latestTimeFormatted(booking)
            )
            Booking.Time.TimeOfTravelOnly -> getString(R.string.booking_details_internal_booking_time_of_travel)
            Booking.Time.UntilPreviousDay -> getString(
                R.string.booking_details_internal_booking_time_previous_day,
                latestTimeFormatted(booking)
            )
            Booking.Time.AdvanceAndDayOfTravel -> getString(
                R.string.booking_details_internal_booking_time_advence_day_of_travel,
                latestTimeFormatted(booking)
            )
            Booking.Time.MinimumBookingPeriod -> getString(
                R.string.booking_details_internal_booking_time_period,
                minimumPeriodFormatted(booking)
            )
        }
        binding.bookingTimeText.run {
            text = getString(R.string.booking_details_internal_booking_time, bookingTimeFormattedText)
            // Visibility is decided from the inner text, not the wrapped string, so the row never
            // shows the label with an empty value.
            isVisible = bookingTimeFormattedText.isNotBlank()
        }
    }

    private fun setupCallButton() {
        // A null phone stays null, so the button is hidden rather than showing a bare prefix.
        val phoneNumberWithPrefix = booking.phone?.let { "+47 $it" }

        binding.bookPhoneButton.run {
            text = phoneNumberWithPrefix
            isVisible = phoneNumberWithPrefix != null
            setOnClickListener {
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phoneNumberWithPrefix"))
                startActivity(intent)
            }
        }
    }

    private fun setupOnlineButton() {
        val url = booking.url
        binding.bookOnlineButton.run {
            isVisible = url != null
            setOnClickListener {
                // runCatching swallows any exception from parsing the URL or starting the
                // activity, for example when no installed app handles the link, so a tap cannot
                // crash the sheet.
                runCatching {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                }
            }
        }

        // The icon's visibility follows the button's visibility.
        binding.bookOnlineButtonIcon.isVisible = url != null
    }

    /**
     * Formats with a new SimpleDateFormat on each call, using the default locale and time zone,
     * and returns "" when there is no latest time.
     */
    private fun latestTimeFormatted(booking: Booking?): String {
        return booking?.latestTime?.let { dateTime ->
            SimpleDateFormat("HH:mm").format(dateTime)
        } ?: ""
    }

    private fun setupPerformerText() {
        val performerText = booking.contactPerson

        binding.performerText.run {
            text = performerText
            isVisible = performerText != null
        }
    }

    /**
     * isInvisible keeps the hidden rows' space in the layout, while the icon is set gone so that
     * its space collapses.
     */
    private fun setupSimpleBooking() {
        binding.bookOnlineButton.isInvisible = true
        binding.bookPhoneButton.isInvisible = true
        binding.performerText.isInvisible = true
        binding.bookingTimeText.isInvisible = true
        binding.icon.isGone = true

        binding.label.text = booking.note ?: ""
    }

    override fun getTheme(): Int = R.style.AppBottomSheetDialogTheme

    companion object {
        private const val BOOKING_KEY = "BOOKING_KEY"

        /**
         * Stores the booking in the arguments bundle, where the booking getter reads it back with
         * getSerializable, so Booking must be Serializable.
         */
        fun getInstance(
            booking: Booking,
        ): BookingDetailsBottomSheet {
            return BookingDetailsBottomSheet().apply {
                arguments = bundleOf(
                    BOOKING_KEY to booking,
                )
            }
        }
    }
}
