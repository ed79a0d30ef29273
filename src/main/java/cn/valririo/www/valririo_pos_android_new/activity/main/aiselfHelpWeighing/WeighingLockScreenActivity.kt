/*
 * A full-screen lock page for self-service weighing. It starts on a prompt view. Tapping the
 * prompt shows a password form for the logged-in cashier, and the back key or the title bar
 * returns to the prompt. `formVisible` records which of the two views is showing, so late keyboard
 * callbacks and submit attempts are ignored once the form is hidden. A password that matches
 * notifies the application, returns `RESULT_OK` and finishes the page.
 */
package cn.valririo.www.valririo_pos_android_new.activity.main.aiselfHelpWeighing

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import cn.valririo.www.valririo_pos_android_new.aiselfHelpWeighing.R
import cn.valririo.www.app.ManagerApp as ValririoApp
import cn.valririo.www.valririo_pos_android_new.base.BaseActivity
import cn.valririo.www.valririo_pos_android_new.databinding.ActivityWeighingLockScreenBinding
import cn.valririo.www.valririo_pos_android_new.databinding.DialogAuthBinding
import cn.valririo.www.util.ClickGuard
import cn.valririo.www.util.WindowInsetsUtil
import cn.valririo.www.app.AppState

/**
 * 自助称重锁屏页。
 *
 * <p>点击锁屏提示后显示收银员密码表单，密码校验成功后结束本页。</p>
 */
class WeighingLockScreenActivity : BaseActivity() {

    private lateinit var binding: ActivityWeighingLockScreenBinding
    private lateinit var authBinding: DialogAuthBinding
    /**
     * True only between `openPasswordForm` and the next `showLockPrompt`. `verifyPassword` and the
     * posted keyboard request both read it.
     */
    private var formVisible = false

    override fun getContentView(): View {
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val decor = window.decorView
        // Immersive sticky mode hides the status and navigation bars. A swipe shows them only
        // briefly, so the user cannot easily leave the lock page.
        decor.systemUiVisibility = (View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        return decor
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityWeighingLockScreenBinding.inflate(layoutInflater)
        // Binds the included auth layout inside the already inflated root, so it must come after
        // `inflate`.
        authBinding = DialogAuthBinding.bind(binding.dialogAuth)
        setContentView(binding.root)
        setFinishOnTouchOutside(false)
        WindowInsetsUtil.bindInsets(window, object : WindowInsetsUtil.InsetsListener {
            override fun onInsetsChanged(bottomInset: Int) {
                // Pads the form's bottom by the reported inset, so the password field and button
                // stay above whatever occupies the bottom of the window.
                binding.unlockForm.setPadding(0, 0, 0, bottomInset)
            }
        })

        binding.unlockPrompt.setOnClickListener { openPasswordForm() }

        authBinding.titleBar.setTitleName(R.string.input_cashier_password)
        authBinding.titleBar.setOnClickListener { resetToLockPrompt() }
        authBinding.authModeContainer.visibility = View.GONE

        val currentJobNumber = AppState.cashierData?.loginCashier?.jobNumber
        // The job number comes from the logged-in cashier and is read-only. When there is no
        // cashier it is null, and the field shows empty.
        authBinding.jobNumberTv.setText(currentJobNumber)
        authBinding.jobNumberTv.isEnabled = false
        // Keeps the typed password out of saved instance state, so a recreated page starts with an
        // empty field.
        authBinding.passwordTv.isSaveEnabled = false
        authBinding.passwordTv.imeOptions = EditorInfo.IME_ACTION_DONE
        authBinding.passwordTv.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
            override fun afterTextChanged(s: Editable?) {
                // The OK button is enabled only while at least one character is entered.
                authBinding.okBtn.isEnabled = !s.isNullOrEmpty()
            }
        })
        authBinding.passwordTv.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                verifyPassword()
                true
            } else {
                false
            }
        }
        authBinding.okBtn.setText(R.string.unlock)
        authBinding.okBtn.setOnClickListener { verifyPassword() }

        // Every new page starts on the prompt, with the form hidden and the password cleared.
        showLockPrompt()
    }

    /**
     * `super` is not called, so the back key never closes the page. It only hides the form.
     */
    override fun onBackPressed() {
        showLockPrompt()
    }

    override fun onDestroy() {
        WindowInsetsUtil.unbindInsets(window)
        super.onDestroy()
    }

    private fun resetToLockPrompt() {
        showLockPrompt()
    }

    private fun showLockPrompt() {
        formVisible = false
        ClickGuard.hideKeyboard(authBinding.passwordTv)
        // Clears the entry, so a reopened form never shows a previous attempt.
        authBinding.passwordTv.text?.clear()
        authBinding.okBtn.isEnabled = false
        binding.unlockForm.visibility = View.GONE
        binding.unlockPrompt.visibility = View.VISIBLE
        binding.root.requestFocus()
    }

    private fun openPasswordForm() {
        formVisible = true
        binding.unlockPrompt.visibility = View.GONE
        binding.unlockForm.visibility = View.VISIBLE
        authBinding.passwordTv.requestFocus()
        // The keyboard request is deferred until after layout. It is skipped if the prompt was
        // shown again in the meantime or the page is no longer resumed.
        authBinding.passwordTv.post {
            if (formVisible && lifecycle.currentState.isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED)) {
                val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.showSoftInput(authBinding.passwordTv, InputMethodManager.SHOW_IMPLICIT)
            }
        }
    }

    private fun verifyPassword() {
        // Ignores editor actions or clicks that arrive while the form is hidden.
        if (!formVisible) return
        val password = AppState.cashierData?.loginCashier?.password
        // An empty or missing stored password never matches. For example, with a stored password
        // of "1234", only the exact text "1234" unlocks, and anything else shows a warning and
        // leaves the form open.
        if (!password.isNullOrEmpty() && authBinding.passwordTv.text.toString() == password) {
            ClickGuard.hideKeyboard(authBinding.passwordTv)
            (application as ValririoApp).onPasswordVerified()
            // Tells the launching screen that the page closed through a successful unlock.
            setResult(Activity.RESULT_OK)
            finish()
        } else {
            showWarning(R.string.cashier_password_error)
        }
    }
}
