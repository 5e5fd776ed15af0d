package com.syrevan.BalanceClub.library.tokenObserver;

/**
 * The Integer is 1 after a new token is stored and 0 otherwise.
 */
public interface TokenObserver {
    //method to update the observer, used by subject.
    void onTokenChange(Integer i);
}
