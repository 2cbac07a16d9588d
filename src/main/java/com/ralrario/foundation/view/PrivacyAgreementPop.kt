/*
 * Shows the agreement list in a full-screen popup with commit and cancel buttons, passing each tap
 * to an IPop along with the popup itself, so the handler decides whether to dismiss it. onCreate
 * runs initView, initListener and initData in that order, because the lateinit views must be found
 * before listeners or text are set. The AgreementView gets fixed title and end strings from
 * resources, a hidden check box and the given list. The button labels default to resource strings.
 */
package com.ralrario.foundation.view

import android.content.Context
import android.widget.TextView

import com.meldara.xpopup.impl.FullScreenPopupView
import com.ralrario.foundation.R
import com.ralrario.foundation.ext.BindingExt
import com.ralrario.foundation.utils.safeOnClickListener

import java.util.ArrayList

class PrivacyAgreementPop(
    context: Context,
    val agreement: ArrayList<AgreementView.Agreement>,
    val commit: String = with(BindingExt) { R.string.c0012.getString() },
    val cancel: String = with(BindingExt) { R.string.c0013.getString() }
) : FullScreenPopupView(context) {

    // Set by setICheckPop; taps do nothing while it is null.
    private var mIPop: IPop? = null

    private lateinit var mTvCommit: TextView
    private lateinit var mTvCancel: TextView
    private lateinit var mAvView: AgreementView

    // Returns this so it can be chained before showing.
    fun setICheckPop(iPop: IPop): PrivacyAgreementPop {
        mIPop = iPop
        return this
    }

    override fun onCreate() {
        super.onCreate()
        initView()
        initListener()
        initData()
    }

    override fun getImplLayoutId(): Int {
        return R.layout.mg_pop_privacy_agreement
    }

    private fun initView() {
        // !! throws if the layout lacks any of these ids.
        mTvCommit = findViewById<TextView>(R.id.tv_commit)!!
        mTvCancel = findViewById<TextView>(R.id.tv_cancel)!!
        mAvView = findViewById<AgreementView>(R.id.av_view)!!
    }

    private fun initListener() {
        mTvCommit.safeOnClickListener {
            mIPop?.commit(this)
        }
        mTvCancel.safeOnClickListener {
            mIPop?.cancel(this)
        }
    }

    private fun initData() {
        mAvView.putTitle(resources.getString(R.string.c0032))
            .showCheckBox(false)
            .putData(agreement)
            .putEnd(resources.getString(R.string.c0033))
            .generate()
        mTvCommit.text = commit
        mTvCancel.text = cancel
    }


    interface IPop {
        fun commit(dialog: PrivacyAgreementPop)
        fun cancel(dialog: PrivacyAgreementPop)
    }
}
