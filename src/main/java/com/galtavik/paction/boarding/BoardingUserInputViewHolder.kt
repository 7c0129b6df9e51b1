/*
 * Drives the onboarding page that gathers a first name, an activity level, a gender, an age and a
 * postal code. The init block wires every widget: a horizontal snapping age picker, an eight-step
 * seek bar, a gender list dialog, an explanation dialog and the next button. Widget listeners
 * store the user's choices in the mutable fields. When next is pressed, verifyUserInput checks
 * those fields in a fixed order. On success, getUserModel packs them into a UserInputModel for
 * callback.validateUserInput.
 */
package com.galtavik.paction.boarding

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Paint
import android.view.View
import android.view.Window
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.galtavik.paction.R
import com.galtavik.paction.Utils
import com.galtavik.paction.customview.numberpicker.PickerLayoutManager
import com.galtavik.paction.customview.slideselector.BubbleSeekBar

class BoardingUserInputViewHolder(
    itemView: View,
    private val ageList: List<String>,
    private val gendersList: Array<String>,
    private val callback: BoardingItemsCallback
) : RecyclerView.ViewHolder(itemView) {

    private val context: Context = itemView.context

    private val button: TextView? = itemView.findViewById(R.id.boarding_custom_next_btn)
    private val why_are_we: TextView? = itemView.findViewById(R.id.boarding_postal_why_we_ask)
    private val activity_user_desc: TextView? = itemView.findViewById(R.id.boarding_activity_desc)
    private val firstname: AppCompatEditText? = itemView.findViewById(R.id.boarding_custom_firstname)
    private val postal: AppCompatEditText? = itemView.findViewById(R.id.boarding_custom_postal)
    private val gender: TextView? = itemView.findViewById(R.id.boarding_custom_gender_text)
    private val genderPicker: ConstraintLayout? = itemView.findViewById(R.id.boarding_custom_gender_picker)
    private val bubbleSeekBar: BubbleSeekBar? = itemView.findViewById(R.id.seek_bar)
    private val rv: RecyclerView? = itemView.findViewById(R.id.boarding_custom_age_rv)

    private var pickerAdapter: PickerAdapter
    /**
     * Zero means no age has been picked yet. The value changes only when the age list stops
     * scrolling, and verifyUserInput rejects any value of zero or below.
     */
    private var currentSelectedAge: Int = 0
    /**
     * Holds the last final seek bar value. The init block sets it to 1 to match the bar's starting
     * progress.
     */
    private var currentSelectedActivityLevel: Int = 0
    /**
     * Becomes true only in onProgressChanged. verifyUserInput requires it, so the starting level
     * alone does not pass validation.
     */
    private var isUserChooseActivity: Boolean = false

    /**
     * Maps the seek bar step to a frequency label, so progress 4 shows twice_per_week. Values
     * outside 1..8 fall back to the same label as 1.
     */
    private fun updateUserProgressText(context: Context, progress: Int) {
        if (activity_user_desc != null) {
            val resource = when (progress) {
                1 -> R.string.never
                2 -> R.string.rarely
                3 -> R.string.once_per_week
                4 -> R.string.twice_per_week
                5 -> R.string.every_other_day
                6 -> R.string.every_single_day
                7 -> R.string.multiple_times_day
                8 -> R.string.never_stop
                else -> R.string.never
            }
            activity_user_desc.text = context.getString(resource)
        }
    }

    /**
     * Picking row which copies gendersList[which] into the gender text. Cancel leaves the text
     * unchanged, so an unchosen gender still fails validation.
     */
    private fun onClickGender() {
        // getButton is called on the dialog returned by show(), because the negative button exists
        // only after the dialog is shown.
        AlertDialog.Builder(context)
            .setItems(gendersList) { _, which ->
                gender?.text = gendersList[which]
            }
            .setNegativeButton(context.getString(R.string.cancel), null)
            .show()
            .getButton(DialogInterface.BUTTON_NEGATIVE)
            .setTextColor(context.getColor(R.color.purple1))
    }

    init {
        // The adapter receives rv even when it is null, and it is created before the layout
        // manager is attached.
        pickerAdapter = PickerAdapter(itemView.context, ageList, rv, true)
        currentSelectedActivityLevel = 1

        rv?.adapter = pickerAdapter

        val layoutManager = PickerLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
        layoutManager.setChangeAlpha(true)
        layoutManager.setScaleDownBy(0.6f)
        layoutManager.setScaleDownDistance(0.9f)

        val snapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(rv)
        rv?.layoutManager = layoutManager

        // The centred item's text is parsed as an Int, so every ageList entry must be an integer
        // string or toInt throws.
        layoutManager.setOnScrollStopListener { view ->
            currentSelectedAge = (view as TextView).text.toString().toInt()
        }

        why_are_we?.paintFlags = Paint.UNDERLINE_TEXT_FLAG
        why_are_we?.setOnClickListener {
            showWhyWeAskDialog()
        }

        // A range of 1 to 8 with 7 sections gives one mark per level, which matches the eight
        // cases in updateUserProgressText.
        bubbleSeekBar?.configBuilder
            ?.min(1f)
            ?.max(8f)
            ?.progress(1f)
            ?.sectionCount(7)
            ?.trackColor(ContextCompat.getColor(itemView.context, R.color.white))
            ?.secondTrackColor(ContextCompat.getColor(itemView.context, R.color.white))
            ?.thumbColor(ContextCompat.getColor(itemView.context, R.color.purple))
            ?.hideBubble()
            ?.touchToSeek()
            ?.seekBySection()
            ?.autoAdjustSectionMark()
            ?.build()

        genderPicker?.setOnClickListener {
            onClickGender()
        }

        // callback.validateUserInput is reached only after every check in verifyUserInput passes.
        button?.setOnClickListener {
            if (verifyUserInput()) {
                callback.validateUserInput(getUserModel())
            }
        }

        bubbleSeekBar?.setOnProgressChangedListener(object : BubbleSeekBar.OnProgressChangedListener {
            // Fires while the value changes and only updates the label text and the chosen flag.
            // The stored level is set in getProgressOnFinally.
            override fun onProgressChanged(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
                isUserChooseActivity = true
                updateUserProgressText(itemView.context, progress)
            }

            override fun getProgressOnFinally(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float, fromUser: Boolean) {
                currentSelectedActivityLevel = progress
            }

            override fun getProgressOnActionUp(bubbleSeekBar: BubbleSeekBar, progress: Int, progressFloat: Float) {}
        })

        // Pre-fills the name from the callback. An empty saved name leaves the field as it is.
        val savedFirstName = callback.getUserName()
        if (savedFirstName.isNotEmpty()) {
            firstname?.setText(savedFirstName)
        }
    }

    /**
     * Checks run in order and only the first failure is shown. For example, an empty name with no
     * gender shows just the name message and returns false. A gender text equal to the select
     * string counts as unchosen.
     */
    private fun verifyUserInput(): Boolean {
        val isFirstNameNotEmpty = firstname?.text.toString().isNotEmpty()
        when {
            !isFirstNameNotEmpty -> showDialog(context.getString(R.string.sign_up_failed), context.getString(R.string.first_name_is_required))
            !isUserChooseActivity -> showDialog("", context.getString(R.string.please_select_your_activity_level))
            gender?.text == context.getString(R.string.select) ->
                showDialog("", context.getString(R.string.please_select_your_gender))
            currentSelectedAge <= 0 -> showDialog("", context.getString(R.string.please_select_your_age))
            !Utils.isValidPostalCode(postal?.text.toString()) -> showDialog("", context.getString(R.string.enter_valid_postal_code))
            else -> return true
        }
        return false
    }

    private fun showDialog(title: String, body: String) {
        val builder = AlertDialog.Builder(itemView.context)
        builder.setTitle(title)
        builder.setMessage(body)
        builder.setPositiveButton(android.R.string.ok, null)
        builder.show()
    }

    /**
     * The dialog has no title, a transparent window and cannot be cancelled, so only the continue
     * button closes it.
     */
    private fun showWhyWeAskDialog() {
        val dialog = Dialog(itemView.context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
        dialog.setContentView(R.layout.dialog_why_we_ask)

        dialog.findViewById<TextView>(R.id.button_continue).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                dialog.dismiss()
            }
        })

        dialog.show()
    }

    /**
     * Copies the current text fields and stored selections into an immutable model at the moment
     * of the call.
     */
    private fun getUserModel() = UserInputModel(
        firstname?.text.toString(),
        currentSelectedActivityLevel,
        gender?.text.toString(),
        currentSelectedAge,
        postal?.text.toString()
    )
}
