/*
 * Shows the signed-in user's name, id and join date from the shared SessionManager, creating that
 * manager on first use. onAttach must run before onCreateView, because hostActivity is only set
 * there and is needed to build EncryptedPreferences.
 */
package com.brileren.internal

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.valraren.splay.R

class UserProfileFragment : Fragment() {
    var rootView: View? = null

    lateinit var hostActivity: FragmentActivity
    var sessionManager: SessionManager? = null

    var nameView: TextView? = null
    var idView: TextView? = null
    var dateView: TextView? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // requireActivity throws if the fragment has no host activity yet.
        hostActivity = requireActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        rootView = inflater.inflate(R.layout.fragment_user, container, false)
        // Same double-checked creation as in EventListFragment, with hostActivity as the context.
        if (SessionManager.instance == null) {
            synchronized(SessionManager::class.java) {
                if (SessionManager.instance == null) {
                    val manager = SessionManager()
                    if (manager.prefs == null) {
                        manager.prefs = EncryptedPreferences(hostActivity)
                    }
                    if (manager.editor == null) {
                        // the editor is only created once the store exists
                        manager.prefs!!
                        manager.editor = EncryptingEditor()
                    }
                    // Published only once prefs and editor are set.
                    SessionManager.instance = manager
                }
            }
        }
        sessionManager = SessionManager.instance

        nameView = rootView!!.findViewById<TextView>(R.id.txtName)
        idView = rootView!!.findViewById<TextView>(R.id.txtId)
        dateView = rootView!!.findViewById<TextView>(R.id.txtDate)

        // Values come straight from the session; views are fetched with !!, so each id must exist
        // in fragment_user.
        nameView!!.text = sessionManager!!.username
        idView!!.text = sessionManager!!.userId

        // The read holds the SessionManager's own lock, so it waits for any other code
        // synchronized on the same instance; a missing key gives an empty date.
        val date = sessionManager!!.let {
            synchronized(it) {
                it.prefs!!.getString("account_joined", "")
            }
        }

        dateView!!.text = date
        return rootView
    }
}
