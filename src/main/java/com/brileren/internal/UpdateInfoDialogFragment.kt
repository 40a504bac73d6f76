/*
 * Decides what the back key does for each step shown inside the dialog. On TermsFragment or
 * UpdateInfoOtpFragment it pops the child back stack and keeps the dialog open; on
 * UpdateInfoSuccessFragment it dismisses the dialog and finishes the host activity with RESULT_OK.
 * On any other step it does the same unless SessionManager's forceUpdate is 1, which shows an
 * error toast instead. The shared SessionManager is created on demand before that check.
 */
package com.brileren.internal

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.DialogFragment
import com.valraren.splay.R

/**
 * Dialog hosting the update-info steps in a child container, starting with TermsFragment.
 */
class UpdateInfoDialogFragment : DialogFragment() {

    @JvmField
    val tag: String = UpdateInfoDialogFragment::class.java.simpleName

    private lateinit var rootView : View

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Passing the activity as lifecycle owner ties the callback's removal to the activity's
        // destruction.
        requireActivity().onBackPressedDispatcher.addCallback(requireActivity(), BackPressHandler(this))
    }


    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Only BACK on ACTION_UP is handled; returning true consumes the key, false leaves it to
        // the dialog's own handling.
        dialog.setOnKeyListener { dialog, keyCode, event ->
            if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.action == KeyEvent.ACTION_UP)) {
                // The current step is whichever child fragment occupies frag_dialog_info.
                val currentStep = childFragmentManager.findFragmentById(R.id.frag_dialog_info)
                if (currentStep !is TermsFragment && currentStep !is UpdateInfoOtpFragment) {
                    if(currentStep is UpdateInfoSuccessFragment){
                        this.dismiss()
                        // RESULT_OK is set before finish so the launching activity receives it.
                        requireActivity().setResult(Activity.RESULT_OK)
                        requireActivity().finish()
                        return@setOnKeyListener false
                    }
                    else{
                        val activity = requireActivity()
                        // lazily create the shared session instance
                        if (SessionManager.instance == null) {
                            synchronized(SessionManager::class.java) {
                                if (SessionManager.instance == null) {
                                    val manager = SessionManager()
                                    if (manager.prefs == null) {
                                        manager.prefs = EncryptedPreferences(activity)
                                    }
                                    if (manager.editor == null) {
                                        manager.editor = EncryptingEditor()
                                    }
                                    // Published only once prefs and editor are set.
                                    SessionManager.instance = manager
                                }
                            }
                        }
                        // forceUpdate 1 keeps the user on this step: a toast shows and the key is
                        // consumed so the dialog stays.
                        if(SessionManager.instance!!.forceUpdate == 1){
                            Toast.makeText(context, requireActivity().getText(R.string.title_update_info_error), Toast.LENGTH_SHORT).show()
                            return@setOnKeyListener true
                        }
                        else{
                            this.dismiss()
                            requireActivity().setResult(Activity.RESULT_OK)
                            requireActivity().finish()
                            return@setOnKeyListener false
                        }
                    }
                } else {
                    // Pops synchronously, so the previous step is already showing when the key is
                    // consumed.
                    childFragmentManager.popBackStackImmediate()
                    return@setOnKeyListener true
                }
            }
            return@setOnKeyListener false
        }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.dialog_info, container, false)


        childFragmentManager.run {
            val transaction = beginTransaction()

            // Not added to the back stack, so TermsFragment stays the bottom step under tag
            // FragmentUpdateInfoS1.
            transaction.replace(R.id.frag_dialog_info, TermsFragment(), "FragmentUpdateInfoS1")
            transaction.commit()

        }

        return rootView
    }

    override fun getTheme(): Int {
        return R.style.DialogTheme
    }
}
