/*
 * Extends TextInputLayout to keep the hint from animating and to right-align error text. Each
 * constructor turns off hint animation and uses reflection to look up the declared
 * collapseHint(boolean) method of TextInputLayout. invalidate then calls that method after every
 * redraw request. When errors are switched on, setErrorEnabled moves the error view and its parent
 * frame to the end edge. Any reflection or layout lookup that fails is caught and printed, and the
 * widget carries on with the stock behaviour.
 */
package com.galtavik.paction.customview

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.galtavik.paction.R
import com.google.android.material.textfield.TextInputLayout
import java.lang.reflect.Method

class GravityTextInputLayout : TextInputLayout {
    /**
     * Holds null when the lookup failed, so the safe call in invalidate does nothing.
     */
    private var collapseHintMethod: Method? = null

    constructor(context: Context?) : super(context) {
        isHintAnimationEnabled = false
        try {
            // getDeclaredMethod searches TextInputLayout only, not its superclasses.
            // javaPrimitiveType asks for the primitive boolean parameter, so the signature matches
            // collapseHint(boolean) rather than a boxed Boolean.
            collapseHintMethod =
                TextInputLayout::class.java.getDeclaredMethod(
                    "collapseHint",
                    Boolean::class.javaPrimitiveType
                )
            // Without this, invoking a non-public method throws IllegalAccessException.
            collapseHintMethod?.isAccessible = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        isHintAnimationEnabled = false
        try {
            collapseHintMethod =
                TextInputLayout::class.java.getDeclaredMethod(
                    "collapseHint",
                    Boolean::class.javaPrimitiveType
                )
            collapseHintMethod?.isAccessible = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        isHintAnimationEnabled = false
        try {
            collapseHintMethod =
                TextInputLayout::class.java.getDeclaredMethod(
                    "collapseHint",
                    Boolean::class.javaPrimitiveType
                )
            collapseHintMethod?.isAccessible = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun setErrorEnabled(enabled: Boolean) {
        super.setErrorEnabled(enabled)

        // Turning errors off returns early, so the end alignment set earlier stays on the frame.
        if (!enabled) {
            return
        }

        try {
            // If no view has this id, assigning the null result to a non-null TextView throws, and
            // the catch below handles it.
            val errorView: TextView = findViewById(R.id.textinput_error)
            val layout = errorView.parent as FrameLayout
            // The frame gets LinearLayout params because its parent is treated as a LinearLayout;
            // a different parent type would ignore the gravity.
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            params.gravity = Gravity.END
            layout.layoutParams = params
            errorView.gravity = Gravity.END
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun invalidate() {
        super.invalidate()
        try {
            // Runs after every invalidate, passing false as its single argument.
            collapseHintMethod?.invoke(this, false)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
