/*
 * Screen states of the login flow: Initial, Loading, Success with the user data, NotRegistered for
 * an unknown user, and Error with an Int message.
 */
package com.dordevex.ahmedmarzoukapp.presentation.login

import com.dordevex.ahmedmarzoukapp.entities.UserResponse

sealed class LoginStates {
    internal class  Error           ( val message: Int  ): LoginStates()
    internal class  Success         ( val userData: UserResponse )    : LoginStates()
    internal object Loading                                           : LoginStates()
    internal object Initial                                           : LoginStates()
    internal object NotRegistered                                     : LoginStates()
}
