/*
 * Collects every CasLogin extension at start and serves lookups by type name afterwards. start
 * must run before getCasLogin, otherwise the map is empty and every lookup throws.
 */
package org.fenlario.sso.cas.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.fenlario.core.Platform;
import org.fenlario.core.cloudbus.CloudBus;
import org.fenlario.core.componentloader.PluginRegistry;
import org.fenlario.header.Component;
import org.fenlario.header.errorcode.OperationFailureException;
import org.fenlario.utils.Utils;
import org.fenlario.utils.logging.CLogger;

public class CasClientManagerImpl implements CasClientManager, Component {

    private final static CLogger logger = Utils.getLogger(CasClientManagerImpl.class);

    @Autowired
    private PluginRegistry pluginRegistry;
    @Autowired
    private CloudBus bus;

    /**
     * Keyed by getLoginType().toString(), the same string callers pass to getCasLogin.
     */
    private Map<String, CasLogin> loginTypes = new ConcurrentHashMap<>();

    @Override
    public boolean start() {
        populateExtensions();

        return true;
    }

    private void populateExtensions() {
        for (CasLogin ext : pluginRegistry.getExtensionList(CasLogin.class)) {
            CasLogin old = loginTypes.get(ext.getLoginType().toString());
            // Two extensions with the same type name make start throw, which stops the component
            // from starting rather than letting one handler silently replace the other.
            if (old != null) {
                throw new OperationFailureException(Platform.operr("duplicate casLogin[%s, %s] for type[%s]", ext.getClass().getName(), old.getClass().getName(), ext.getLoginType()));
            }

            loginTypes.put(ext.getLoginType().toString(), ext);
        }
    }

    @Override
    public CasLogin getCasLogin(String type) {
        CasLogin loginType = loginTypes.get(type);
        // An unknown or null type throws instead of returning null.
        if (loginType == null) {
            throw new OperationFailureException(Platform.operr("Cannot find CasLogin for type(%s)", type));
        }
        return loginType;
    }

    @Override
    public boolean stop() {
        return true;
    }
}
