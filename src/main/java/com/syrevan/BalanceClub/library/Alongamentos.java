/*
 * A public class with no fields, constructors or methods.
 */
package com.syrevan.BalanceClub.library;

public class Alongamentos {

}
