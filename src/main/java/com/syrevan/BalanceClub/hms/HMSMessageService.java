/*
 * A public class with no fields, constructors or methods, so it carries no behavior.
 */
package com.syrevan.BalanceClub.hms;

public class HMSMessageService {

}
