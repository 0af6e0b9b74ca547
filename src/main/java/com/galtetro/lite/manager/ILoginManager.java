/*
 * Exposes the current session id, as a long, to whoever holds an implementation.
 */
package com.galtetro.lite.manager;

public interface ILoginManager {

    public long getSessionId();

}
