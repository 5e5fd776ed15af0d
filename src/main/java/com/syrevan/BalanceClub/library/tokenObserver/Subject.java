package com.syrevan.BalanceClub.library.tokenObserver;

/**
 * Subject side of the token observer pattern; arg carries the result code.
 */
public interface Subject {
    //method to register observers.
    void registerObserver(TokenObserver ob);
    //method to remove observers.
    void removeObserver(TokenObserver ob);
    //method to notify observers of change.
    void notifyObservers(Integer arg);
}
