/*
 * Sealed set of account-creation screen states; Failed carries an Int message, such as a string
 * resource ID.
 */
package com.dordevex.ahmedmarzoukapp.presentation.create_account

sealed class CreateAccountStates {
    internal object Loading                                  : CreateAccountStates()
    internal object Success                                  : CreateAccountStates()
    internal class  Failed ( val errorMessage: Int         ) : CreateAccountStates()
}
