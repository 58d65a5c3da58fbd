/*
 * Sends a create-user request and reports its progress as CreateAccountStates through the
 * screenStates LiveData. createAccount posts Loading, subscribes to apis.addUser on the IO
 * scheduler and maps each HTTP response to Success or Failed. Errors raised by the stream go to
 * onError, which turns them into a Failed state with an AppError code. Subscriptions are collected
 * in a CompositeDisposable and cleared in onCleared, so results that arrive after the ViewModel
 * ends are dropped. postValue is used throughout because results arrive on a background thread.
 */
package com.dordevex.ahmedmarzoukapp.presentation.create_account

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.dordevex.ahmedmarzoukapp.R
import com.dordevex.ahmedmarzoukapp.domain.ApiGateway
import com.dordevex.ahmedmarzoukapp.domain.LocalCache
import com.dordevex.ahmedmarzoukapp.domain.disposeBy
import com.dordevex.ahmedmarzoukapp.domain.toAppError
import com.dordevex.ahmedmarzoukapp.entities.CreateUserRequest
import com.dordevex.ahmedmarzoukapp.frameworks.retrofit
import com.dordevex.ahmedmarzoukapp.presentation.create_account.CreateAccountStates.Failed
import com.dordevex.ahmedmarzoukapp.presentation.create_account.CreateAccountStates.Loading
import com.dordevex.ahmedmarzoukapp.presentation.create_account.CreateAccountStates.Success

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import retrofit2.Response

internal class CreateAccountViewModel  (
                                               private val localCache: LocalCache,
                                               private val apis: ApiGateway = retrofit.create(ApiGateway::class.java)
                           ):  ViewModel() {

    private val disposables by lazy { CompositeDisposable () }
    internal val screenStates by lazy { MutableLiveData<CreateAccountStates>() }


    internal fun createAccount (request: CreateUserRequest) {
        screenStates.postValue(Loading)
        // doOnError records the stream error in Crashlytics before the subscribe error handler
        // sees it.
        val disposable = apis.addUser(request)
                             .doOnError { Firebase.crashlytics.recordException(it) }
                             .map  { response -> createAccountResponseToScreenState(response) }
                             .subscribeOn(Schedulers.io())
                             .subscribe( { onStateChanged(it) } , { onError(it) } )
        disposable.disposeBy(disposables)
    }




    private fun onStateChanged (state: CreateAccountStates) {
        screenStates.postValue(state)
    }

    /**
     * The Failed state holds the code of the AppError that toAppError returns.
     */
    private fun onError (throwable: Throwable) {
        val e = throwable.toAppError()
        screenStates.postValue(Failed(e.code))
    }

    private fun createAccountResponseToScreenState (response: Response<Unit>): CreateAccountStates {
        // Only status 200 counts as success, so a 201 or 204, although isSuccessful is true, still
        // yields Failed(create_account_failed).
        return if (response.code() == 200)
            Success
        else {
            // The string is logged as a Crashlytics breadcrumb rather than recorded as an
            // exception, since no Throwable exists here.
            val error = "{code: ${response.code()}, isSuccessful: ${response.isSuccessful()}, Body: ${response.body()}, message: ${response.message()}, errorBody: ${response.errorBody()}, headers: ${response.headers()}}"
            Firebase.crashlytics.log("Error in response : response is: $error")
            Failed(R.string.create_account_failed)
        }
    }

    override fun onCleared() {
        // clear disposes every pending request but keeps the container usable.
        disposables.clear()
        super.onCleared()
    }
}
