/*
 * Lazily creates one shared LoginManagerImpl and hands it out as ILogin. The lock on getInstance
 * ensures concurrent first calls build only one instance.
 */
package com.eltevel.service.login;

public abstract class LoginManager implements ILogin {
    private static LoginManagerImpl instance;

    public final static synchronized ILogin getInstance() {
        if (instance == null)
            instance = new LoginManagerImpl();
        return instance;
    }

}
