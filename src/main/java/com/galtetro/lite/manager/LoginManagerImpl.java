package com.galtetro.lite.manager;

public class LoginManagerImpl implements ILoginManager {

    private static LoginManagerImpl sInstance = null;

    // Session id used against the API
    public static final Long SESSION = 0L;

    private LoginManagerImpl() {
        // Do nothing, just to avoid be created
    }

    /**
     * Create the instance only one time
     */
    private static void createInstance() {
        // The outer check skips locking once the instance exists. The inner check stops two
        // threads that both passed the outer check from creating two instances.
        if (sInstance == null) {
            synchronized (LoginManagerImpl.class) {
                if (sInstance == null) {
                    sInstance = new LoginManagerImpl();
                }
            }
        }
    }

    public static ILoginManager getInstance() {
        createInstance();
        return sInstance;
    }

    @Override
    public long getSessionId() {
        // Always returns the SESSION constant, unboxed from Long.
        return SESSION;
    }
}
