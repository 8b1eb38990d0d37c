package com.brivitor.global.widget;

/**
 * A lock a screen holds while its UI must not be used; BackHandledFragment releases a lock still
 * held when it is destroyed. No screen of the app takes the lock, so it starts and stays unlocked.
 */
public class BaseUILocker {

    private boolean locked;

    public boolean isLocked() {
        return locked;
    }

    public void Unlock() {
        locked = false;
    }
}
