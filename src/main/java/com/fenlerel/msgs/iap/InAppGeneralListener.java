package com.fenlerel.msgs.iap;

public interface InAppGeneralListener 
{
    /**
     * This is called whenever the application needs to update itself because of a in-app
     * purchase handler state change. You should call/re-check the methods for the specific handler
     * you are using in order to determine the exact behavior.
     */
    public void onBillingStatusChanged();
    
    /**
     * Receives exceptions raised by the handler outside a specific purchase or price request.
     */
    public void onException(Exception exception);
}
