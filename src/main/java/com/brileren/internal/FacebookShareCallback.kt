/*
 * Turns a Facebook share result into OnPostFacebookListener calls. Success reports "Success",
 * cancel reports the error "cancel", and an exception is passed on as error text. With a null
 * listener, every callback does nothing.
 */
package com.brileren.internal

import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.valraren.gamesdk.callback.OnPostFacebookListener

class FacebookShareCallback(private val onPostFacebookListener: OnPostFacebookListener?) :
    FacebookCallback<Sharer.Result> {

    override fun onSuccess(sharerResult: Sharer.Result) {
        sharerResult?.apply { onPostFacebookListener?.onSuccess("Success") }
    }

    override fun onCancel() {
        onPostFacebookListener?.apply {
            onError("cancel")
        }
    }

    override fun onError(facebookException: FacebookException) {
        onPostFacebookListener?.apply { onError("FacebookException $facebookException") }
    }
}
