// Stand-in for the QQ connect SDK (com.tencent.tauth): the error a QQ sign-in reports.
package com.tencent.tauth;

/**
 * Holds no code or message, unlike the QQ SDK's UiError (errorCode, errorMessage, errorDetail).
 */
public class UiError {
}
