/*
 * Declares an empty class with no fields or methods.
 */
package com.syrevan.BalanceClub.library;

public class TreinoFuncional {
}
