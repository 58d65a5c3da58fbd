/*
 * Validates a phone number, loads that user's data and publishes LoginStates through screenStates.
 * login either reports an invalid number at once, or posts Loading and calls loadUserData on the
 * IO scheduler, mapping the response to NotRegistered, Error or Success. onLoginResponse saves the
 * user data to localCache before posting Success, so observers of Success can read the cache.
 * Invalid input and stream errors both go through onLoginFailed, which records them to Crashlytics
 * and posts an Error code. Subscriptions are cleared in onCleared.
 */
package com.dordevex.ahmedmarzoukapp.presentation.login

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import com.dordevex.ahmedmarzoukapp.R
import com.dordevex.ahmedmarzoukapp.domain.ApiGateway
import com.dordevex.ahmedmarzoukapp.domain.AppError
import com.dordevex.ahmedmarzoukapp.domain.LocalCache
import com.dordevex.ahmedmarzoukapp.domain.disposeBy
import com.dordevex.ahmedmarzoukapp.domain.isValidPhoneNumber
import com.dordevex.ahmedmarzoukapp.domain.save
import com.dordevex.ahmedmarzoukapp.domain.toAppError
import com.dordevex.ahmedmarzoukapp.entities.UserRequest
import com.dordevex.ahmedmarzoukapp.frameworks.retrofit
import com.dordevex.ahmedmarzoukapp.presentation.login.LoginStates.Error
import com.dordevex.ahmedmarzoukapp.presentation.login.LoginStates.Loading
import com.dordevex.ahmedmarzoukapp.presentation.login.LoginStates.NotRegistered
import com.dordevex.ahmedmarzoukapp.presentation.login.LoginStates.Success

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class LoginViewModel (
                                private val localCache: LocalCache,
                                private val apis : ApiGateway = retrofit.create(ApiGateway::class.java)
): ViewModel() {

    internal val screenStates by lazy { MutableLiveData<LoginStates>() }
    private val disposables by lazy { CompositeDisposable() }


    internal fun login (phoneNumber: String) {
        // takeIf yields null for an invalid number, which sends control to the run block after the
        // elvis.
        phoneNumber.takeIf { it.isValidPhoneNumber() }
                ?.let {
                    screenStates.postValue(Loading)
                    apis.loadUserData(UserRequest(it))
                            .subscribeOn(Schedulers.io())
                            .map { response ->
                                when {
                                    // 404 is checked first; since it is not a successful status,
                                    // it would otherwise fall into the Error branch.
                                    response.code() == 404   ->  NotRegistered
                                    // An error status has no body, so it is an error and not a
                                    // missing user.
                                    response.isSuccessful.not() -> Error(R.string.unexpected_error)
                                    else -> {
                                        // Any other status is treated as success if a body parsed.
                                        response.body()
                                                ?.let { userResponse -> Success(userResponse) }
                                                ?: run {
                                                    Firebase.crashlytics.log("Empty user body the response is ${response.body()?.toString()}")
                                                    // A successful status with no parsed body, such as
                                                    // 204, is reported as NotRegistered.
                                                    NotRegistered
                                                }
                                    }
                                }
                            }
                            .subscribe(
                                { onLoginResponse(it) }, { onLoginFailed(it) }
                            )
                            .disposeBy(disposables)
                }
                // invalid phone number
                ?: run {
                    // The invalid-number error skips Loading and is wrapped in an AppError so it
                    // takes the same path as stream errors.
                    onLoginFailed(AppError(R.string.invlid_phone_number))
                }
    }



    private fun onLoginResponse (state: LoginStates) {
        if (state is Success) {
            // Saving happens before posting, so the cache is filled when observers see Success.
            state.userData.save(localCache)
        }
        screenStates.postValue(state)
    }

    private fun onLoginFailed (throwable: Throwable) {
        val error  = throwable.toAppError()
        // This records validation failures as well as network errors.
        Firebase.crashlytics.recordException(throwable)
        screenStates.postValue(Error(error.code))
    }

    override fun onCleared() {
        // Disposing here stops pending requests from posting to a cleared ViewModel.
        disposables.clear()
        super.onCleared()
    }
}
