// Stand-in for the kotlin-android-extensions plugin, which no Kotlin 2.x runs: the view properties it
// would synthesize for res/layout/activity_change_email.xml, so ChangeEmailActivity compiles unchanged.
@file:Suppress("PackageDirectoryMismatch")
package kotlinx.android.synthetic.main.activity_change_email

import android.app.Activity
import android.widget.Button
import android.widget.ImageView
import com.galtavik.paction.R
import com.galtavik.paction.customview.GravityTextInputLayout
import com.google.android.material.textfield.TextInputEditText

val Activity.iv_back: ImageView get() = findViewById(R.id.iv_back)
val Activity.button_continue: Button get() = findViewById(R.id.button_continue)
val Activity.current_email_input: TextInputEditText get() = findViewById(R.id.current_email_input)
val Activity.new_email_input: TextInputEditText get() = findViewById(R.id.new_email_input)
val Activity.new_email_confirm_input: TextInputEditText get() = findViewById(R.id.new_email_confirm_input)
val Activity.new_email: GravityTextInputLayout get() = findViewById(R.id.new_email)
val Activity.new_email_confirm: GravityTextInputLayout get() = findViewById(R.id.new_email_confirm)
