// Stand-in for Stripe's result callback (Stripe's SDK charges cards through Stripe's servers, which
// the host can't reach; see Stripe.kt).
package com.stripe.android

interface ApiResultCallback<in ResultType> {
    fun onSuccess(result: ResultType)

    fun onError(e: Exception)
}
